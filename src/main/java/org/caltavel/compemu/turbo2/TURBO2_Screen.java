/*
 * Drives the display: holds one renderer per supported mode and makes one of them the image shown
 * by the computer. Switching modes re-copies the visible RAM pages into that image: pages 1 and 5
 * normally, or 3 and 7 while scr2 is set. Each Loop period advances a flash counter, sends
 * ProcessSystemEvents and RedrawImages, and raises an interrupt. ChangePalette recolours every
 * renderer. RAM pages read by the copy must be bound through bindRAMpage first.
 */
package org.caltavel.compemu.turbo2;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JTextField;

import org.caltavel.compemu.ComponentOfComputer;
import org.caltavel.compemu.Computer;
import org.caltavel.compemu.ILogger;
import org.caltavel.msgexchange.MsgEvent;

public class TURBO2_Screen extends ComponentOfComputer {
    public TURBO2_Screen(Computer c, ILogger logger, URL url) {
        super(c, logger);

        computer = c;

        screen_mode = new JTextField();

        control_area.add(screen_mode);

        // Array slots are the mode numbers accepted by SetScrMode, and other slots stay null.
        screens[3] = new TURBO2_Sinclair_Screen(32, 4);
        screens[0] = new TURBO2_320x200_Screen(0, 0);
        screens[2] = new TURBO2_640x200_Screen(0, 0);
        try {
            // The character generator is resolved relative to url. If the URL is malformed, the
            // trace is printed and screens[6] stays null.
            screens[6] = new TURBO2_TXT_Screen(0, 0, new URL(url, "roms/sgen.rom"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        SetScrMode = RegisterHandlerOfMessage("SetScrMode");
        ChangeSCR2 = RegisterHandlerOfMessage("ChangeSCR2");
        ChangePalette = RegisterHandlerOfMessage("ChangePalette");

        ProcSysEvents = RegisterSenderOfMessage("ProcessSystemEvents");
        RedrawImages = RegisterSenderOfMessage("RedrawImages");

        frame_counter = 0;
    }

    public String getName() {
        return "TURBO2+ Screen";
    }

    private void SetScrMode(int mode, int arg) {
        screen_mode.setText("Screen mode: " + mode);
        switch (mode) {
            case 0:
            case 2:
            case 3:
            case 6:
                // Images are swapped only when the mode changes, but the copy below always runs,
                // so a repeated call still refreshes the picture.
                if (scr_mode != mode) {
                    computer.delImage(current_screen.getImage());
                    scr_mode = mode;
                    current_screen = screens[scr_mode];
                    computer.addImage(current_screen.getImage());
                }
                if (scr2 == 0) {
                    CopyRAMtoScreen(1, scr_mode);
                    CopyRAMtoScreen(5, scr_mode);
                } else {
                    CopyRAMtoScreen(3, scr_mode);
                    CopyRAMtoScreen(7, scr_mode);
                }
                break;
            default:
                logger.log(1, "Screen mode " + mode + " is not implemented");
        }
    }

    public void bindRAMpage(RAMPageCustom page, int page_num) {
        rampage[page_num] = page;
    }

    public int getLoopPeriod() {
        return 20000;
    }

    public void Loop() {
        frame_counter++;
        // A 36-call cycle: flash is switched off at call 18, switched on at call 36, and the
        // counter restarts.
        if (frame_counter == 36 / 2) {
            current_screen.flash(false);
        }

        if (frame_counter == 36) {
            current_screen.flash(true);
            frame_counter = 0;
        }
        SendMessage(ProcSysEvents);
        SendMessage(RedrawImages);

        // One interrupt is raised on every Loop call, after the redraw request.
        computer.Int(0xFFFF);
    }

    /**
     * scr_mode starts at 0, unlike 6, so SetScrMode takes the swap branch. Presetting
     * current_screen to screens[6] gives delImage an image to remove before the same image is
     * added back.
     */
    public boolean Init() {
        scr_mode = 0;
        current_screen = screens[6];
        SetScrMode(6, 0);
        return true;
    }

    /**
     * Only the pages visible under the current scr2 reach the renderer; other writes are dropped.
     */
    public void WriteToCustomPage(int page, int Addr, byte Value) {
        if (scr2 == 0) {
            if (page == 1 || page == 5)
                current_screen.WriteToCustomPage(page, Addr, Value);
        } else {
            if (page == 3 || page == 7)
                current_screen.WriteToCustomPage(page, Addr, Value);
        }
    }

    /**
     * The stored images are not refreshed here. The next SetScrMode or ChangeSCR2 does that.
     */
    public void Reset() {
        scr2 = 0;
    }

    private TURBO2_Base_Screen[] screens = new TURBO2_Base_Screen[8];
    private TURBO2_Base_Screen current_screen;
    private RAMPageCustom[] rampage = new RAMPageCustom[8];
    private JTextField screen_mode;
    private int scr2;
    private int scr_mode;
    private Computer computer;
    private int SetScrMode;
    private int ChangeSCR2;
    private int ChangePalette;
    private int ProcSysEvents;
    private int RedrawImages;

    private int frame_counter;

    /**
     * Copies all 16 KB through WriteToCustomPage, so the same scr2 filter applies to each byte.
     */
    private void CopyRAMtoScreen(int page, int mode) {
        for (int i = 0; i < 0x4000; i++)
            WriteToCustomPage(page, i, rampage[page].Read(i));
    }

    /**
     * Reruns SetScrMode with the same mode so the newly visible pages are copied in.
     */
    private void ChangeSCR2(int SCR2, int x) {
        scr2 = SCR2;
        logger.log(1, "scr2=" + SCR2);
        SetScrMode(scr_mode, 0);
    }

    private void ChangePalette(int Index, int Value) {
        int r = 0, g = 0, b = 0;
        // Colour bits arrive inverted. Example: a written byte 0xFC becomes 0x03, giving b=170,
        // r=170, g=0. Each channel reaches at most 255.
        Value ^= 0xffffffff;

        if ((Value & 1) != 0)
            b += 170;
        if ((Value & 2) != 0)
            r += 170;
        if ((Value & 0x10) != 0)
            g += 170;
        if ((Value & 0x20) != 0)
            b += 85;
        if ((Value & 0x40) != 0)
            r += 85;
        if ((Value & 0x80) != 0)
            g += 85;

        // Every built renderer gets the colour, not only the active one.
        for (int i = 0; i < 8; i++)
            if (screens[i] != null)
                screens[i].getImage().setColor(Index, r, g, b);
    }

    public void listener(int ID, MsgEvent event) {
        if (ID == SetScrMode) SetScrMode(event.p1, event.p2);
        else if (ID == ChangeSCR2) ChangeSCR2(event.p1, event.p2);
        else if (ID == ChangePalette) ChangePalette(event.p1, event.p2);
    }
}
