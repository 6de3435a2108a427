/*
 * Wraps a SinclairScreen drawn at double scale. It passes writes from RAM pages 5 and 7 through at
 * the same offset and forwards flash toggles; writes for other pages are dropped.
 */
package org.caltavel.compemu.turbo2;

import org.caltavel.compemu.Image256;
import org.caltavel.compemu.SinclairScreen;

public class TURBO2_Sinclair_Screen implements TURBO2_Base_Screen {
    public TURBO2_Sinclair_Screen(int x, int y) {
        screen = new SinclairScreen(x, y);
        screen.setScale(2, 2);
    }

    public Image256 getImage() {
        return screen;
    }

    public void WriteToCustomPage(int page, int Addr, byte Value) {
        switch (page) {
            case 5:
            case 7:
                screen.WrMEM(Addr, Value);
                break;
            default:
        }
    }

    public void flash(boolean a) {
        screen.flash(a);
    }

    private SinclairScreen screen;
}
