package org.caltavel.compemu;

import static org.caltavel.compemu.Rig.*;
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.swing.SwingUtilities;

import org.caltavel.compemu.turbo2.Turbo2;
import org.junit.Test;

public class Turbo2Test {

    @Test
    public void buttonsStepRunStopAndReset() throws Exception {
        // LD A,5; INC A x10; JR $
        Turbo2 t = turbo2("3E 05 3C 3C 3C 3C 3C 3C 3C 3C 3C 3C 18 FE");
        click(t.container, "Step");
        // One Step runs LD A,5, leaving PC 2 and A 5.
        assertEquals(0x0002, reg(t, "PC"));
        assertEquals(0x05, reg(t, "AF") >> 8);
        click(t.container, "Step 10");
        // Ten INC A: PC 2 + 10 = 0Ch, and A 5 + 10 = 0Fh.
        assertEquals(0x000C, reg(t, "PC"));
        assertEquals(0x0F, reg(t, "AF") >> 8);
        click(t.container, "Reset");
        assertEquals(0x0000, reg(t, "PC"));
        // The run is measured as a difference from the T count after reset.
        int before = reg(t, "T");
        long start = System.nanoTime();
        long clocks = clocks();
        click(t.container, "Run");
        click(t.container, "Run");
        assertEquals(clocks + 1, clocks()); // one Clock steps the CPU
        Thread.sleep(300);
        click(t.container, "Stop");
        long microseconds = (System.nanoTime() - start) / 1000;
        Thread.sleep(100);
        // After Reset, Run reaches the JR $ loop again with A at 0Fh.
        assertEquals(0x000C, reg(t, "PC"));
        assertEquals(0x0F, reg(t, "AF") >> 8);
        int run = reg(t, "T") - before;
        assertTrue(run > 10000);
        // 3.5 MHz is 3.5 T per microsecond, and twice that allows for scheduling. For example,
        // 300000 us allows under 2100000 T.
        assertTrue(run + " T in " + microseconds + " us", run < 2 * 3.5 * microseconds); // Run keeps the 3.5 MHz clock
    }

    /** Starts the program as the README does, then closes its window as a user does. */
    public static void main(String[] args) throws Exception {
        Turbo2Frame.main(args);
        Frame frame = Frame.getFrames()[0];
        SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        // Exit code 2 reaches the parent only if the window's close left the program running.
        System.exit(2); // the window's close did not end the program
    }

    @Test
    public void closingTheWindowEndsTheProgramWithoutError() throws Exception {
        // Runs in a child JVM in stubs/, so its real exit status is seen. Its output is discarded.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), Turbo2Test.class.getName())
                .directory(new File("stubs")).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, p.waitFor());
    }

    static long clocks() {
        // Counts live threads named Clock.
        return Thread.getAllStackTraces().keySet().stream().filter(c -> c.getName().equals("Clock")).count();
    }

    @Test
    public void memoryPagingThroughRU2And7FFD() throws Exception {
        Turbo2 t = turbo2(PROLOGUE
                + "3E 11 32 00 40 3E 22 32 00 80 3E 33 32 00 C0 " // 4000=11 (page 5), 8000=22 (page 2), C000=33 (page 0)
                + "01 FD 7F 3E 01 ED 79 3E 44 32 00 C0 "          // 7FFD: page 1, C000=44
                + "AF ED 79 3A 00 C0 32 01 40 "                   // 7FFD: page 0, 4001=(C000)
                + "3E 21 ED 79 AF ED 79 "                         // 7FFD: page 1 and lock, then page 0 (locked out)
                + "01 F7 80 3E 7A ED 79 32 34 12 76");            // RU2: window 2 = RAM page 5; write to ROM at 1234h; HALT
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // The ROM-write message goes to System.err. It is restored in finally so later tests print
        // normally.
        System.setErr(new PrintStream(log, true));
        try {
            steps(t, 60);
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString(), log.toString().contains("Tried to write to ROM at 1234. RU2 enabled."));
        assertEquals(0x33, mem(t, 0x4001));
        assertEquals(0x44, mem(t, 0xC000));
        assertEquals(0x11, mem(t, 0x8000));
        t.Reset();
        // After reset, C000h reads turbo2_4.rom offset 0, which is the program's first byte, 01h.
        assertEquals(0x01, mem(t, 0xC000)); // after reset every address reads turbo2_4.rom
    }

    @Test
    public void keyReadByInFEOnItsHalfRow() throws Exception {
        // LD A,FD; IN A,(FE); LD B,A; LD A,FB; IN A,(FE); HALT
        Turbo2 t = turbo2("3E FD DB FE 47 3E FB DB FE 76");
        key(t, KeyEvent.VK_S, true);
        // S sits on half-row FDh at bit 1, giving FDh. Half-row FBh has no key down, giving FFh.
        steps(t, 6);
        assertEquals(0xFD, reg(t, "BC") >> 8);
        assertEquals(0xFF, reg(t, "AF") >> 8);
    }

    @Test
    public void keyboardMatrixRules() throws Exception {
        Turbo2 t = turbo2("76");
        key(t, KeyEvent.VK_SHIFT, true);
        key(t, KeyEvent.VK_ALT, true);
        key(t, KeyEvent.VK_ENTER, true);
        key(t, KeyEvent.VK_0, true);
        assertEquals(0xFE, t.InPORT(0xFEFE) & 0xFF); // CAPS SHIFT
        assertEquals(0xFD, t.InPORT(0x7FFE) & 0xFF); // SYMBOL SHIFT
        assertEquals(0xFC, t.InPORT(0x7EFE) & 0xFF); // two half-rows at once
        assertEquals(0xFE, t.InPORT(0xBFFE) & 0xFF); // ENTER
        assertEquals(0xFE, t.InPORT(0xEFFE) & 0xFF); // 0
        assertEquals(0xFF, t.InPORT(0xFEFD) & 0xFF); // odd port: not the keyboard
        key(t, KeyEvent.VK_ALT, false);
        key(t, KeyEvent.VK_CONTROL, true);
        assertEquals(0xFD, t.InPORT(0x7FFE) & 0xFF);
        key(t, KeyEvent.VK_CONTROL, false);
        assertEquals(0xFF, t.InPORT(0x7FFE) & 0xFF);
    }
}
