/*
 * Image256 of 256×192 pixels that turns writes to a 6912-byte screen memory into indexed pixels.
 * Offsets below 6144 are bitmap bytes. Each is stored in pixels in plain row order and expanded to
 * eight pixels in its attribute cell's colours. Offsets 6144 to 6911 are 768 attribute bytes, and
 * each one redraws its 8×8 cell. flash swaps foreground and paper in flashing cells when its state
 * changes.
 */
package org.caltavel.compemu;

public class SinclairScreen extends Image256
{
   private static final int Height = 192;
   private static final int Width = 256;
   private static final int TV_Height = 312;
   private static final int TV_Width = 416;
   private static final int TV_TopMatrix = 60;
   private static final int TV_BottomMatrix = TV_TopMatrix + Height;
   private static final int TV_LeftMatrix = 80;
   private static final int TV_RightMatrix = TV_LeftMatrix + Width;

   public SinclairScreen(int x, int y)
   {
      super(x, y, Width, Height);
      inversion = true;
   }
   public void WrMEM(int Addr, byte Value){
      int newAddr;
      if (Addr < 6144)
      {
         int Nsym = (Addr & 0xE0) >> 5;
         int Nlin = (Addr & 0x700) >> 8;
         int Nreg = (Addr & 0x1800) >> 11;
         // pixels keeps 32 bytes per line in plain order, so drawAttrib fetches a cell's eight
         // bytes at steps of 32.
         newAddr = Nsym * 256 + Nlin * 32 + Nreg * 2048 + (Addr & 0x1F);
         pixels[newAddr] = Value;
         int nline = Nreg * 64 + Nsym * 8 + Nlin;
         int npix = (Addr & 0x1F) * 8;
         newAddr = nline * 256 + npix;
         // The attribute cell is row Nreg*8 + Nsym and column Addr & 0x1F, with 32 cells per row.
         byte Attr = Attrib[(Nsym * 32) + (Nreg * 8 * 32) + (Addr & 0x1F)];
         // flash is 8 when bit 7 is set, and bright is 8 when bit 6 is set. bright is added to
         // both colours, picking entries 8–15; e.g. attribute 0x47 gives paper 8 and foreground
         // 15.
         int flash = (Attr & 0x80) >> 4;
         int bright = (Attr & 0x40) >> 3;
         int paper = (((Attr & 0x38) >> 3) + bright);
         int inc = ((Attr & 7) + bright);
         int m, i;
         m = 0x80;
         i = 0;
         // Walks bits 7 to 0, left to right: set bits take the foreground and clear bits take
         // paper, swapped while a flashing cell is inverted.
         while (m != 0) {
            if ((flash != 0) && inversion)
               if ((Value & m) != 0)
                  setData(newAddr + i, (byte) paper);
               else
                  setData(newAddr + i, (byte) inc);
            else
            if ((Value & m)!=0)
               setData(newAddr+i,(byte)inc);
            else
               setData(newAddr+i, (byte) paper);
            m = m >> 1;
            i++;
         }
      }
      // Offsets from 6912 up are ignored.
      if (Addr >= 6144)
         if (Addr < 6912) {
         int AttrAddr = Addr - 6144;
         Attrib[AttrAddr] = Value;
         drawAttrib(AttrAddr);
      }
   }

   /**
    * Acts only on a change of state, then redraws just the cells whose attribute has bit 7 set, so
    * repeating the same value does nothing.
    */
   public void flash(boolean state){
      if(state != inversion){
         inversion = state;
         for(int i=0; i<768; i++)
            if( (Attrib[i] & 0x80)!=0){
               drawAttrib(i);
            }
      }
   }
   
   private byte[] Attrib = new byte[768];
   private byte[] pixels = new byte[6144];
   private boolean inversion;
   private void drawAttrib (int AttrAddr)
   { 
      int m, i, j, newAddr, newAddrPix;
      byte bits;
      byte Attr;
      Attr = Attrib[AttrAddr];
      int flash = (Attr & 0x80) >> 4;
      int bright = (Attr & 0x40) >> 3;
      int paper = (((Attr & 0x38) >> 3) + bright);
      int inc = ((Attr & 7) + bright);
      int nline = (AttrAddr >> 5) * 8;
      int npix = (AttrAddr & 0x1F) * 8;
      newAddrPix = (AttrAddr >> 5) * 256 + (AttrAddr & 0x1F);
      newAddr = nline * 256 + npix;
      for (j = 0; j < 8; j++)
      {
         bits = pixels[newAddrPix + j * 32];
         m = 128;
         i = 0;
         while (m != 0)
         {
            if (flash != 0 && inversion)
               if ((bits & m) != 0)
                  setData(newAddr + j * 256 + i, (byte)paper);
               else
                  setData(newAddr + j * 256 + i, (byte)inc);
            else
            if ((bits & m)!=0)
               setData(newAddr + j * 256 + i, (byte)inc);
            else
               setData(newAddr + j * 256 + i, (byte)paper);
            m = m >> 1;
            i++;
         }
      }
   }
}
