/*
 * Holds one palette colour as separate red, green and blue values.
 */
package org.caltavel.compemu;

public class Image256_RGB {
   public Image256_RGB(int r, int g, int b) {
      R = r;
      G = g;
      B = b;
   }
   int R;
   int G;
   int B;
}
