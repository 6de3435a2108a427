/*
 * A 16K RAM page that stores each write and then passes the page number, offset and byte to a
 * TURBO2 screen so the picture follows video memory.
 */
package org.caltavel.compemu.turbo2;

import org.caltavel.compemu.RAM16;

public class RAMPageCustom extends RAM16 {
    private TURBO2_Screen objScreen;
    private int page_num;

    public RAMPageCustom(TURBO2_Screen screen, int page) {
        objScreen = screen;
        page_num = page;
    }

    public void Write(int Addr, byte Value) {
        super.Write(Addr, Value);
        objScreen.WriteToCustomPage(page_num, Addr, Value);
    }

}
