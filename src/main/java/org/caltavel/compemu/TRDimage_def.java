/*
 * Splits a flat image into 80 tracks by 2 heads by 16 sectors of 256 bytes. src needs at least
 * 655360 bytes, or arraycopy throws.
 */
package org.caltavel.compemu;

class TRDimage_def
{
    public TRDimage_def(byte[] src)
    {
        for (int c = 0; c < disk.length; c++)
            for (int h = 0; h < disk[c].length; h++)
                for (int s = 0; s < disk[c][h].length; s++)
                {
                    // Offset c*8192 + h*4096 + s*256; e.g. c 1, h 1, s 2 gives 12800.
                    System.arraycopy(src, c * disk[c].length * disk[c][h].length * disk[c][h][s].length + h * disk[c][h].length * disk[c][h][s].length + s * disk[c][h][s].length, disk[c][h][s], 0, disk[c][h][s].length);
                }
    }

    byte[][][][] disk = new byte[80][2][16][256];
}
