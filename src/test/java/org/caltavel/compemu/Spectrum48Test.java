package org.caltavel.compemu;

import static org.caltavel.compemu.Rig.*;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;

import org.caltavel.compemu.spectrum48.Spectrum48;
import org.ixtavik.jzx.BaseSpectrum;
import org.ixtavik.jzx.v48.Memory;
import org.junit.Test;

public class Spectrum48Test {

    /** A text row of the screen, each cell matched against the ROM's own character set (CHARS). */
    static String screenRow(Computer c, int row) {
        // CHARS points 256 bytes below the font, so chars + ch*8 lands on character ch from 32 up.
        int chars = mem(c, 0x5C36) | (mem(c, 0x5C37) << 8);
        StringBuilder s = new StringBuilder();
        for (int col = 0; col < 32; col++) {
            char found = '?';
            for (int ch = 32; ch < 128 && found == '?'; ch++) {
                boolean same = true;
                for (int line = 0; line < 8 && same; line++)
                    same = mem(c, 0x4000 | ((row & 0x18) << 8) | ((row & 7) << 5) | (line << 8) | col) == mem(c, chars + ch * 8 + line);
                if (same)
                    found = (char) ch;
            }
            s.append(found);
        }
        return s.toString();
    }

    /**
     * '+' is typed as SYMBOL SHIFT with K. Each key is held for 50000 steps and then released for
     * 50000, so the ROM's scan sees both the press and the release.
     */
    static void type(Computer c, int... keys) {
        for (int code : keys) {
            if (code == '+')
                key(c, KeyEvent.VK_CONTROL, true);
            key(c, code == '+' ? KeyEvent.VK_K : code, true);
            steps(c, 50000);
            key(c, code == '+' ? KeyEvent.VK_K : code, false);
            key(c, KeyEvent.VK_CONTROL, false);
            steps(c, 50000);
        }
    }

    @Test
    public void bootsToBasicAndRunsAPrintLine() throws Exception {
        JFrame frame = new JFrame("Turbo2 Frame");
        Spectrum48 spectrum = shown(frame, new Spectrum48(frame.getContentPane(), new ConsoleLogger(), pieces(new File("stubs"))));
        // Waits up to 200 rounds of 100000 steps for the boot message on the bottom line.
        for (int n = 0; n < 200 && !screenRow(spectrum, 23).contains("Nine Tiles"); n++)
            steps(spectrum, 100000);
        assertTrue(screenRow(spectrum, 23), screenRow(spectrum, 23).contains("1981 Nine Tiles Networks Ltd"));
        type(spectrum, 'P', 'R', 'I', 'N', 'T', ' ', '2', '+', '2', '\n');
        steps(spectrum, 200000);
        // Cells matching no character read '?', so they are blanked before the trim.
        assertEquals("4", screenRow(spectrum, 0).replace('?', ' ').trim());
    }

    @Test
    public void jzxMemoryReadsTheWholeRom() throws Exception {
        byte[] rom = Files.readAllBytes(new File("stubs/roms/48.ROM").toPath());
        File dir = codeBase("76", null);
        Files.write(new File(dir, "roms/spectrum.rom").toPath(), rom);
        Memory memory = new Memory();
        memory.init(new BaseSpectrum(null, pieces(dir)), null);
        for (int addr = 0; addr < 0x4000; addr++)
            assertEquals(rom[addr] & 0xFF, memory.read8(addr));
    }
}
