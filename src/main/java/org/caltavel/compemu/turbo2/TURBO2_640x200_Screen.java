/*
 * Renders a 640×200 Image256, shown at scale 1, 2, with two colours per 8-pixel run. Page 5
 * supplies pixel bytes and page 1 attribute bytes at the same offsets. Both are cached, so
 * whichever byte arrives second redraws the run together with its partner. The low half of a page,
 * below 0x1F40, fills the left eight pixels of each 16-pixel column and the high half at 0x2000
 * the right eight: x = (offset mod 40) × 16, plus 8 for the high half, and y = offset / 40.
 */
package org.caltavel.compemu.turbo2;

import org.caltavel.compemu.Image256;

public class TURBO2_640x200_Screen implements TURBO2_Base_Screen {
    private static final int WIDTH = 640;
    private static final int HEIGHT = 200;
    private byte[] pixels;
    private byte[] attrs;
    private Image256 image;

    public TURBO2_640x200_Screen(int x, int y) {
        // Sized 0x4000 and indexed by the raw page offset, so high-half entries sit at 0x2000 and
        // above.
        pixels = new byte[0x4000];
        attrs = new byte[0x4000];
        image = new Image256(x, y, WIDTH, HEIGHT);
        image.setScale(1, 2);
    }

    public void flash(boolean flag) {
    }

    public void WriteToCustomPage(int page, int Addr, byte Value) {
        int x;
        int y;
        switch (page) {
            case 1:
                if (Addr < 0x1F40) {
                    attrs[Addr] = Value;
                    x = (Addr % 40) * 16;
                    y = Addr / 40;
                    // Redraws with the cached pixel byte, so an attribute write recolours pixels
                    // that are already drawn.
                    drawpixels(x, y, pixels[Addr], Value);
                } else if ((Addr >= 0x2000) & (Addr < 0x3F40)) {
                    attrs[Addr] = Value;
                    // The byte is stored before rebasing, so the arrays keep raw offsets; the
                    // partner lookup adds 0x2000 back.
                    Addr -= 0x2000;
                    x = (Addr % 40) * 16 + 8;
                    y = Addr / 40;
                    drawpixels(x, y, pixels[Addr + 0x2000], Value);
                }
                break;
            case 5:
                if (Addr < 0x1F40) {
                    pixels[Addr] = Value;
                    x = (Addr % 40) * 16;
                    y = Addr / 40;
                    drawpixels(x, y, Value, attrs[Addr]);
                } else if ((Addr >= 0x2000) & (Addr < 0x3F40)) {
                    pixels[Addr] = Value;
                    Addr -= 0x2000;
                    x = (Addr % 40) * 16 + 8;
                    y = Addr / 40;
                    drawpixels(x, y, Value, attrs[Addr + 0x2000]);
                }
                break;
        }
    }

    private void drawpixels(int x, int y, byte pixel, byte attr) {
        // The set colour is bit 6 (as bit 3) plus bits 0–2; the unset colour is bit 7 plus bits
        // 3–5. Example: attr 0x0F gives set 7 and unset 1.
        int set = ((attr & 0x40) >> 3) + (attr & 7);
        int unset = ((attr & 0x80) >> 4) + ((attr & 0b00111000) >> 3);
        // Bit 7 of the pixel byte is the leftmost pixel, and the mask moves one bit right per
        // pixel.
        for (int i = 0, m = 0x80; i < 8; i++, m >>= 1)
            if ((pixel & m) != 0) {
                image.setPoint(x + i, y, (byte) set);
            } else {
                image.setPoint(x + i, y, (byte) unset);
            }
    }

    public Image256 getImage() {
        return image;
    }
}
