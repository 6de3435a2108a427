/*
 * AWT canvas that draws the computer's Image256 buffers, walking them through getFirstImage and
 * getNextImage. For each image it converts the changed box, or the whole image when hardDraw is
 * set, into a scaled BufferedImage using the 16-colour palette. It draws that at the image's
 * scaled position and then clears the image's change flags. paint forces a full pass, and hardDraw
 * resets after every pass, so it lasts for one pass only.
 */
package org.caltavel.compemu;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

public class ScreenOfComputer extends Canvas
{
    public ScreenOfComputer(Computer computer, ILogger logger)
    {
        this.logger = logger;
        this.computer = computer;
    }

    private ILogger logger;
    private Computer computer;

    public boolean isHardDraw() {
        return hardDraw;
    }

    public void setHardDraw(boolean hardDraw) {
        this.hardDraw = hardDraw;
    }

    private boolean hardDraw = false;

    public Dimension getPreferredSize()
    {
        return new Dimension(640, 400);
    }

    public Dimension getMinimumSize()
    {
        return new Dimension(640, 400);
    }

    public void paint(Graphics g)
    {
        // A system repaint means the canvas content may be lost, so every image is redrawn in full
        // rather than only its dirty box.
        hardDraw = true;
        RedrawImages();
    }
    /**
     * Calling paint directly skips AWT's default background clear, so the canvas is not blanked
     * before drawing.
     */
    public void update(Graphics g)
    {
        paint(g);
    }

    public void RedrawImages()
    {
        // A fresh graphics context is taken here and disposed after the loop.
        Graphics g = getGraphics();
        for(Image256 image = computer.getFirstImage(); image!=null; image = computer.getNextImage()){
            int x_max = image.getWidth();
            int y_max = image.getHeight();
            int scale_x = image.getScaleX();
            int scale_y = image.getScaleY();
            byte[] ZXdata = image.getDataPtr();

            ChangedRegion region = image.getChangedRegion();
            // The full box is used even for images whose own change flag is clear.
            if(hardDraw){
                region.x = 0;
                region.y = 0;
                region.x1 = x_max - 1;
                region.y1 = y_max - 1;
            }

            // Draws only a non-empty box, one whose end coordinates are not below its start.
            if ((hardDraw || image.getChangeStatus()) && (region.y1 - region.y >= 0) && (region.x1 - region.x >= 0))
            {
                BufferedImage buf = (BufferedImage) createImage((region.x1 - region.x + 1)* scale_x, (region.y1 - region.y + 1)* scale_y);
                Image256_RGB[] palette = image.getPalette();
                int[] rgb = new int[16];
                for (int index = 0; index < 16; index++)
                {
                    // Packs each entry as 0xRRGGBB; e.g. (255, 255, 0) gives 0xFFFF00.
                    rgb[index] = (palette[index].R << 16) + (palette[index].G << 8) + palette[index].B;
                }
                for (int i = 0; i < region.y1 - region.y + 1; i++)
                {
                    for (int j = 0; j < region.x1 - region.x + 1; j++)
                    {
                        for (int s_y = 0; s_y < scale_y; s_y++)
                        {
                            for (int s_x = 0; s_x < scale_x; s_x++)
                            {
                                // Only the first sub-row of each scaled pixel gets the colour, and
                                // the other scale_y - 1 rows get 0; with scale 2, pixel row i
                                // fills buffer row 2i in colour and row 2i+1 with 0.
                                if (s_y == 0)
                                {
                                    buf.setRGB(j*scale_x + s_x,
                                            i*scale_y + s_y,
                                            rgb[ZXdata[(region.y * x_max) + (region.x) + (i * x_max) + j]]);
                                }
                                else
                                {
                                    buf.setRGB(j*scale_x + s_x, i*scale_y + s_y, 0);
                                }
                            }
                        }
                    }
                }

                // Position is the image origin plus the box start, both scaled; e.g. image x 0,
                // region.x 10 and scale 2 draw at x 20.
                g.drawImage(buf,
                        image.getX()*scale_x + region.x * scale_x,
                        image.getY()*scale_y + region.y * scale_y,
                        this);
                image.RegionRedrawed();
            }
        }
        if (g != null) g.dispose();
        // Cleared so later calls from the message listener draw only dirty boxes.
        hardDraw = false;
    }

}
