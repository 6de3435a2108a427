package org.caltavel.compemu;

import static org.caltavel.compemu.Rig.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;

import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.caltavel.compemu.turbo2.PORT_77;
import org.caltavel.compemu.turbo2.Turbo2;
import org.junit.Test;

public class ScreenTest {

    @Test
    public void screenModesThroughPort77AndScr2() throws Exception {
        String text = PROLOGUE + "01 F7 80 3E 7E ED 79 "    // window 2 = RAM page 1
                + "3E 4A 32 C0 A1 3E 41 32 C0 41 ";           // column 0: attribute 4A (page 1), symbol 41 (page 5)
        String mode0 = text + "01 77 01 3E 00 ED 79 3E 4A 32 00 80 3E 07 32 00 40 ";
        String mode2 = mode0 + "01 77 01 3E 02 ED 79 3E 80 32 00 40 ";
        String mode3 = mode2 + "01 77 01 3E 03 ED 79 3E 8A 32 00 58 "; // attribute: flash, paper 1, ink 2
        String scr2 = mode3 + "01 FD 7F 3E 07 ED 79 3E FF 32 00 C0 3E 87 32 00 D8 " // page 7: pixels FF, flash, ink 7
                + "3E 0F ED 79 76";                                              // 7FFD: scr2
        byte[] sgen = new byte[2048];
        // Only the glyph's first line, bits 7 and 0, giving the A at each end of 640:A111111A.
        sgen[0x41 * 8] = (byte) 0x81;
        Turbo2 t = turbo2(scr2, sgen);
        until(t, text);
        assertEquals("640:A111111A", row(t, 8));
        until(t, mode0);
        assertEquals("320:A170", row(t, 4));
        until(t, mode2);
        assertEquals("640:A1111111", row(t, 8));
        until(t, mode3);
        assertEquals("256:12222222", row(t, 8));
        until(t, scr2);
        assertEquals("256:00000000", row(t, 8));
        // With flash set, the points first show paper 0. Up to 40 x 20000 steps allow the phase to
        // swap to ink 7.
        for (int frame = 0; frame < 40 && row(t, 8).equals("256:00000000"); frame++)
            steps(t, 20000);
        assertEquals("256:77777777", row(t, 8));
    }

    @Test
    public void aChangeInOneRowIsDrawn() throws Exception {
        Turbo2 t = turbo2(PROLOGUE + "01 77 01 3E 03 ED 79 3E 07 32 00 58 18 FE"); // Sinclair screen; attribute: ink 7
        steps(t, 20000);
        Robot robot = new Robot();
        // Lets the first frame reach the screen before the change.
        robot.waitForIdle();
        // The top-left point of the Sinclair bitmap. Only this row changes, and it must be
        // repainted on screen, not just in the image.
        t.WrMEM(0x4000, (byte) 0x80); // one point
        steps(t, 20000);
        Image256 image = ((Computer) t).getFirstImage();
        Point at = find(t.container, ScreenOfComputer.class, null).getLocationOnScreen();
        // Image offset times scale maps the first image point to screen coordinates.
        assertEquals(new Color(128, 128, 128), robot.getPixelColor(at.x + image.getX() * image.getScaleX(), at.y + image.getY() * image.getScaleY()));
    }

    @Test
    public void borderAndPaletteReachTheImage() throws Exception {
        Turbo2 t = turbo2(PROLOGUE
                + "3E 02 D3 F6 3E AE D3 FF "      // border 2, bright (A3=0): index 10; palette: blue 170, green 170, red 85
                + "3E 05 D3 FE 3E 5D D3 FF "      // border 5 (A3=1): index 5; red 170, blue 85, green 85
                + "01 77 41 3E 06 ED 79 3E 00 D3 FF 76"); // PEN2=1: palette writes ignored
        steps(t, 40);
        Image256_RGB[] palette = ((Computer) t).getFirstImage().getPalette();
        assertEquals("85,170,170", palette[10].R + "," + palette[10].G + "," + palette[10].B);
        assertEquals("170,85,85", palette[5].R + "," + palette[5].G + "," + palette[5].B);
    }

    @Test
    public void fiftyHertzInterruptInIM1AndIM2() throws Exception {
        // HL=8000; IM 1; EI; HALT; JR -3 -- at 0038h: INC (HL); EI; RET
        Turbo2 t = turbo2(pad(PROLOGUE + "21 00 80 ED 56 FB 76 18 FD", 0x38) + " 34 FB C9");
        // Instruction lengths vary, so the count is checked against a range rather than an exact
        // value.
        steps(t, 100000);
        int count = mem(t, 0x8000);
        assertTrue("interrupts: " + count, count >= 3 && count <= 6);
        // I=1; IM 2; the vector at 01FFh points to 0040h
        t = turbo2(pad(pad(PROLOGUE + "21 00 80 3E 01 ED 47 ED 5E FB 76 18 FD", 0x40) + " 34 FB C9", 0x1FF) + " 40 00");
        steps(t, 100000);
        count = mem(t, 0x8000);
        assertTrue("interrupts: " + count, count >= 3 && count <= 6);
    }

    @Test
    public void controlAreasShowWrittenValues() throws Exception {
        String part = PROLOGUE + "01 77 01 3E 03 ED 79 ";
        Turbo2 t = turbo2(part + "01 FD 7F 3E 0B ED 79 76");
        JTabbedPane components = ((Computer) t).getComponentsControls();
        // Outer tab 1 is Controls. The component tab must be selected so its text area is the
        // selected component.
        SwingUtilities.invokeAndWait(() -> {
            ((JTabbedPane) components.getParent().getParent()).setSelectedIndex(1);
            components.setSelectedIndex(components.indexOfTab("System port (77h) of TURBO2+"));
        });
        SwingUtilities.invokeAndWait(() -> until(t, part)); // on the event thread, as Step runs, so no paint of the area comes between
        JTextArea port77 = find((java.awt.Container) components.getSelectedComponent(), JTextArea.class, null);
        assertTrue(port77.getText(), port77.getText().contains("scr_mode=3\n") && port77.getText().contains("pen=1\n"));
        SwingUtilities.invokeAndWait(() -> components.setSelectedIndex(components.indexOfTab("TURBO2+ Memory Manager")));
        // Three steps carry out the 7FFDh write before the area is read.
        SwingUtilities.invokeAndWait(() -> steps(t, 3));
        JTextArea ru2 = find((java.awt.Container) components.getSelectedComponent(), JTextArea.class, null);
        assertTrue(ru2.getText(), ru2.getText().contains("RU2[1]=5,0,1\n") && ru2.getText().contains("7FFD:page=3,scr2=1"));
        // A second PORT_77, added and then removed. delComponent must report success.
        PORT_77 extra = new PORT_77(t, new ConsoleLogger());
        t.addComponent(extra);
        assertTrue(t.delComponent(extra));
        assertEquals(-1, components.indexOfComponent(extra.getControl_area())); // its tab goes with it
    }

    @Test
    public void portDecodingAndModeRules() throws Exception {
        Turbo2 t = turbo2(PROLOGUE + "3E 11 32 00 40 3E 33 32 00 C0 " // 4000 (page 5) = 11, C000 (page 0) = 33
                + "01 FD FF 3E 01 ED 79 01 FD 7D 3E 01 ED 79 "       // FFFDh (A15=1), 7DFDh (A9=0): not 7FFDh
                + "01 FF 80 3E 7A ED 79 "                            // 80FFh (A3=1): not RU2
                + "01 77 01 3E 01 ED 79 76");                        // mode 1 is not implemented
        assertEquals("320:0", row(t, 1)); // after reset the screen shows port 77h's mode 0
        steps(t, 60);
        assertEquals(0x33, mem(t, 0xC000));
        // 8000h stays 0, because the write to 80FFh did not remap window 2.
        assertEquals(0x00, mem(t, 0x8000));
        assertEquals("640:0", row(t, 1));
        // _cpm=1 (A9): code run from RAM turns DOS off, and port 77h no longer answers
        t = turbo2(pad(PROLOGUE + "01 77 03 3E 06 ED 79 21 00 01 11 00 80 01 08 00 ED B0 C3 00 80", 0x100)
                + " 01 77 01 3E 00 ED 79 76");
        steps(t, 100);
        // The copied code is 8 bytes at 8000h. PC 8008h means its HALT ran there, not at 0100h.
        assertEquals(0x8008, reg(t, "PC"));
        // Still 640 wide, because the mode 0 write to port 77h was ignored.
        assertEquals("640:0", row(t, 1));
    }
}
