/*
 * Renders an 80×25 text screen into a 640×200 image shown at double height, using an 8×8 character
 * generator read from a URL when the object is built. Page 5 writes supply character codes and
 * page 1 writes supply attributes. Each page is split over two address windows that hold alternate
 * columns. Every accepted write stores its byte and redraws just that cell, using the other byte
 * already stored for it.
 */
package org.caltavel.compemu.turbo2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.caltavel.compemu.Image256;

public class TURBO2_TXT_Screen implements TURBO2_Base_Screen {
    public TURBO2_TXT_Screen(int x, int y, URL url) {
        image = new Image256(x, y, 640, 200);
        image.setScale(1, 2);

        try {
            URLConnection connection = url.openConnection();
            try (InputStream is = connection.getInputStream()) {
                // Reads up to 2048 bytes, and anything the stream lacks stays zero. An IOException
                // becomes a RuntimeException carrying only the message.
                is.readNBytes(sgen, 0, sgen.length);
            }
        } catch (IOException ioe) {
            throw new RuntimeException(ioe.getMessage());
        }
    }

    private void DrawChar(int x, int y, byte sym, byte attr) {
        int fg, bg;

        // Foreground is bits 0–2 plus bit 6 as 8; background is bits 3–5 plus bit 7 as 8. Example:
        // attr 0x47 gives foreground 15 and background 0.
        fg = ((attr & 0x40) >> 3) | (attr & 7);
        bg = ((attr & 0x38) >> 3) | ((attr & 0x80) >> 4);
        for (int line = 0; line < 8; line++)
            for (int pix = 0; pix < 8; pix++) {
                // Shifting the glyph row left by pix and testing bit 7 draws the row's most
                // significant bit as the leftmost pixel.
                image.setPoint(
                        (x * 8 + pix),
                        (y * 8 + line),
                        (128 & ((sgen[(sym & 0xff) * 8 + line]) << pix)) != 0 ? (byte) (fg & 0xff) : (byte) (bg & 0xff));
            }
    }

    public void WriteToCustomPage(int page, int Addr, byte Value) {
        switch (page) {
            case 1:
                // The low window of page 1 holds attributes for odd columns. Offset 0 of each
                // 64-byte row gives x = -1 and is skipped; for example, 0x1C3 gives row 0, column
                // 5. Column tests also drop offsets past 40 in a row.
                if (Addr >= 0x1c0 && Addr < 0x800) {
                    Addr -= 0x1c0;
                    int y = Addr / 0x40;
                    int x = Addr % 0x40 * 2 - 1;
                    if (x < 80 && y < 25) {
                        if (x >= 0) {
                            attrs[x + y * 80] = Value;
                            DrawChar(x, y, syms[x + y * 80], Value);
                        }
                    }
                }
                // The high window of page 1 holds attributes for even columns; for example, 0x2201
                // gives row 1, column 2.
                if (Addr >= 0x21c0 && Addr < 0x2800) {
                    Addr -= 0x21c0;
                    int y = Addr / 0x40;
                    int x = Addr % 0x40 * 2;
                    if (x < 80 && y < 25) {
                        attrs[x + y * 80] = Value;
                        DrawChar(x, y, syms[x + y * 80], Value);
                    }
                }
                break;
            case 5:
                // Page 5 holds character codes for even columns in its low window and for odd
                // columns in its high window, so symbol offset k pairs with attribute offset k + 1
                // in the odd-column windows.
                if (Addr >= 0x1c0 && Addr < 0x800) {
                    Addr -= 0x1c0;
                    int y = Addr / 0x40;
                    int x = Addr % 0x40 * 2;
                    if (x < 80 && y < 25) {
                        syms[x + y * 80] = Value;
                        DrawChar(x, y, Value, attrs[x + y * 80]);
                    }
                }
                if (Addr >= 0x21c0 && Addr < 0x2800) {
                    Addr -= 0x21c0;
                    int y = Addr / 0x40;
                    int x = Addr % 0x40 * 2 + 1;
                    if (x < 80 && y < 25) {
                        syms[x + y * 80] = Value;
                        DrawChar(x, y, Value, attrs[x + y * 80]);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Text mode ignores flash toggles.
     */
    public void flash(boolean a) {
    }

    public Image256 getImage() {
        return image;
    }

    private Image256 image;
    private byte[] sgen = new byte[2048];
    /**
     * There are 2000 cells, one per character position in 80 × 25.
     */
    private byte[] attrs = new byte[2000];
    private byte[] syms = new byte[2000];
}
