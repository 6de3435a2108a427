/*
 * Screen-mode contract: take page writes, expose the image and accept the flash phase.
 */
package org.caltavel.compemu.turbo2;

import org.caltavel.compemu.Image256;

public interface TURBO2_Base_Screen {
    void WriteToCustomPage(int page, int Addr, byte Value);

    Image256 getImage();

    void flash(boolean flag);
}
