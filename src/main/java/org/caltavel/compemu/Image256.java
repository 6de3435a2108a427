/*
 * Holds an indexed-colour picture, one byte per pixel in row-major order, with a screen position,
 * a scale factor and a 16-entry palette. Writes through setPoint or setData store the byte and
 * mark its column and row as changed. A drawer calls getChangedRegion for the bounding box of
 * those marks, paints that box, then calls RegionRedrawed to clear them.
 */
package org.caltavel.compemu;

public class Image256{
   private int x, y;
   public int getY(){
      return y;
   }

   public int getX(){
      return x;
   }
  

   private int width;
   private int height;
   int scale_x, scale_y;
   public int getScaleY() {
      return scale_y;
   }

   public int getScaleX() {
      return scale_x;
   }
   public void setScale(int x, int y) {
      scale_x = x;
      scale_y = y;
   }
   /**
    * A palette change alters every pixel of that colour, so all columns and rows are marked and
    * the next redraw covers the whole image.
    */
   public void setColor(int color, int R, int G, int B){
      palette[color].R = R;
      palette[color].G = G;
      palette[color].B = B;
      changed=true;
      for (int i = 0; i<width; i++)
         changed_x[i] = true;
      for (int i = 0; i<height; i++)
         changed_y[i] = true;
   }

   public Image256_RGB[] getPalette()
   {
      return palette;
   }

   /**
    * Entries 0–7 use channel level 128 and entries 8–15 repeat the same channel pattern at 255.
    * getPalette hands out this array itself, so edits made through it set no change flags.
    */
   private Image256_RGB[] palette = new Image256_RGB[]{
      new Image256_RGB(0, 0, 0),
      new Image256_RGB(0, 0, 128),
      new Image256_RGB(128, 0, 0),
      new Image256_RGB(128, 0, 128),
      new Image256_RGB(0, 128, 0),
      new Image256_RGB(0, 128, 128),
      new Image256_RGB(128, 128, 0),
      new Image256_RGB(128, 128, 128),
      new Image256_RGB(0, 0, 0),
      new Image256_RGB(0, 0, 255),
      new Image256_RGB(255, 0, 0),
      new Image256_RGB(255, 0, 255),
      new Image256_RGB(0, 255, 0),
      new Image256_RGB(0, 255, 255),
      new Image256_RGB(255, 255, 0),
      new Image256_RGB(255, 255, 255)
   };
   private byte[] data;
   private boolean changed;
   /**
    * One flag per column and one per row, not per pixel, so two far-apart points yield one box
    * spanning both.
    */
   private boolean[] changed_x, changed_y;
   public Image256(int x, int y, int width, int height)
   {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      data = new byte[width * height];
      changed_x = new boolean[width];
      changed_y = new boolean[height];
      scale_y = 1;
      scale_x = 1;
   }
    int getHeight()
    {
        return height;
    }
    int getWidth()
    {
        return width;
    }
    byte[] getDataPtr()
    {
        return data;
    }
    boolean getChangeStatus()
    {
        return changed;
    }
    public void setPoint(int x, int y, byte val)
    {
        data[y * width + x] = val;
        changed_y[y] = changed_x[x] = changed = true;
    }
    void setData(int Addr, byte val)
    {
        data[Addr] = val;
        // The linear address splits into row Addr / width and column Addr % width; e.g. width 256
        // and Addr 1000 give row 3, column 232.
        changed_y[Addr / width] = changed_x[Addr % width] = changed = true;
    }
    /**
     * Clears every flag, so the next getChangedRegion reports only writes made after this call.
     */
    void RegionRedrawed()
    {
        changed = false;
        for (int i = 0; i < width; i++)
            changed_x[i] = false;
        for (int i = 0; i < height; i++)
            changed_y[i] = false;
    }
    /**
     * Returns the inclusive box from the first to the last marked column and row; e.g. points set
     * at (5,2) and (9,7) give x=5, x1=9, y=2, y1=7. With nothing changed it skips the scan and
     * returns a region built with false.
     */
    ChangedRegion getChangedRegion()
    {
        if (!changed)
            return new ChangedRegion(false);
        ChangedRegion region = new ChangedRegion(true);
        // search region for draw! =)
        {
            for (int i = 0; i < width; i++)
            {
                if (changed_x[i])
                {
                    region.x = i;
                    break;
                }
            }
            for (int i = width -1; i >= 0; i--)
            {
                if (changed_x[i])
                {
                    region.x1 = i;
                    break;
                }
            }

            for (int i = 0; i < height; i++)
            {
                if (changed_y[i])
                {
                    region.y = i;
                    break;
                }
            }
            for (int i = height -1; i >= 0; i--)
            {
                if (changed_y[i])
                {
                    region.y1 = i;
                    break;
                }
            }
        }
        return region;
    }
}
