/*
 * Shows the 48K Spectrum display. Memory writes in 0x4000–0x5AFF are forwarded, rebased to zero,
 * to a SinclairScreen, which Init adds to the Computer's images. Loop runs with a period of 20000,
 * commented as 50 Hz. Each call steps the flash phase, requests a redraw and raises an interrupt
 * with 0x38.
 */
package org.caltavel.compemu;

public class ZX48Screen extends ComponentOfComputer {

    private SinclairScreen scr;
    private int frame_counter;
    private Computer computer;
    private int RedrawImages;
    private int ProcSysEvents;
    private ILogger logger;

    public ZX48Screen(Computer parent, ILogger logger, int x, int y) {
        super(parent, logger);
        computer = parent;
        this.logger = logger;
        scr = new SinclairScreen(x, y);
        frame_counter = 0;

        ProcSysEvents = RegisterSenderOfMessage("ProcessSystemEvents");
        RedrawImages = RegisterSenderOfMessage("RedrawImages");
    }

    public int getInfo() {
        return COF_WRMEM;
    }

    public void WrMEM(int Addr, byte Value) {
        // The range is 0x1B00 = 6912 bytes long; writes outside it never reach the screen.
        if ((Addr >= 0x4000) & (Addr < 0x5B00)) {
            // Changes on screen
            scr.WrMEM(Addr - 0x4000, Value);
        }
    }

    public boolean Init() {
        computer.addImage(scr);
        return true;
    }

    public int getLoopPeriod() {
        return 20000; // 50 Hz
    }

    public void Loop() {
        frame_counter++;
        // The flash phase flips every 18 frames: off at frame 18, then on at frame 36 with the
        // counter reset, so one full cycle takes 36 frames.
        if (frame_counter == 18) scr.flash(false);
        if (frame_counter == 36) {
            scr.flash(true);
            frame_counter = 0;
        }
        SendMessage(RedrawImages);
        computer.Int(0x38);
    }

    public String getName() {
        return "Screen of ZX Spectrum 48 module";
    }
}
