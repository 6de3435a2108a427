/*
 * Renders a 320×200 Image256, shown at scale 2, 2, from writes to RAM pages 1 and 5. Each page has
 * two 0x1F40-byte halves, at offset 0 and at 0x2000, each laid out as 40 bytes per row. Every byte
 * paints two adjacent pixels, so each group of eight pixels in a row is built from four bytes:
 * page 1 low half at +0, page 5 low half at +2, page 1 high half at +4 and page 5 high half at +6.
 */
package org.caltavel.compemu.turbo2;

import org.caltavel.compemu.Image256;

public class TURBO2_320x200_Screen implements TURBO2_Base_Screen {
    Image256 image;

    public TURBO2_320x200_Screen(int x, int y) {
        image = new Image256(x, y, 320, 200);
        image.setScale(2, 2);
    }

    public void flash(boolean flag) {
    }

    private void set2Points(int x, int y, byte value) {
        // Each byte holds two 4-bit colours: c1 uses bit 6 as its bit 3 plus bits 0–2, and c2 uses
        // bit 7 as its bit 3 plus bits 3–5. Example: 0x47 gives c1 = 15 and c2 = 0.
        int c1 = ((value & 0x40) >> 3) + (value & 7);
        int c2 = ((value & 0x80) >> 4) + ((value & 0x38) >> 3);
        image.setPoint(x, y, (byte) (c1 & 0x0F));
        image.setPoint(x + 1, y, (byte) (c2 & 0x0F));
    }

    public void WriteToCustomPage(int page, int Addr, byte Value) {
        switch (page) {
            case 1:
                if (Addr < 0x1F40) {
                    // Example: Addr 41 gives x = 1 × 8 = 8 and y = 1.
                    int x = 0 + (Addr % 40) * 8;
                    int y = Addr / 40;
                    set2Points(x, y, Value);
                } else if ((Addr >= 0x2000) & (Addr < 0x3F40)) {
                    Addr -= 0x2000;
                    // High-half bytes land four pixels to the right of the low-half bytes of the
                    // same page.
                    int x = 4 + (Addr % 40) * 8;
                    int y = Addr / 40;
                    set2Points(x, y, Value);
                }
                break;
            case 5:
                if (Addr < 0x1F40) {
                    int x = 2 + (Addr % 40) * 8;
                    int y = Addr / 40;
                    set2Points(x, y, Value);
                } else if ((Addr >= 0x2000) & (Addr < 0x3F40)) {
                    Addr -= 0x2000;
                    int x = 6 + (Addr % 40) * 8;
                    int y = Addr / 40;
                    set2Points(x, y, Value);
                }
                break;
        }
    }

    public Image256 getImage() {
        return image;
    }
}
