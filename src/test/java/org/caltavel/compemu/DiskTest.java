package org.caltavel.compemu;

import static org.caltavel.compemu.Rig.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.caltavel.compemu.turbo2.Turbo2;
import org.junit.Test;

public class DiskTest {
    static final int TRACK = 6656; // raw bytes of one side of a track

    /** A .trd image: 80 tracks x 2 sides x 16 sectors x 256 bytes, each sector different. */
    static byte[] trd() {
        // 80 x 2 x 16 x 256 = 655360 bytes in 2560 sectors. Bytes 0 and 1 hold the sector's index,
        // so sector 300 starts 2C 01.
        byte[] image = new byte[655360];
        for (int k = 0; k < 2560; k++)
            for (int j = 0; j < 256; j++)
                image[k * 256 + j] = (byte) (j == 0 ? k : j == 1 ? k >> 8 : j ^ k);
        return image;
    }

    static byte[] sector(byte[] trd, int track, int side, int sector) {
        // Sectors count from 1, and both sides of a track are adjacent: track 5, side 0, sector 3
        // starts at 162 x 256 = 41472.
        int at = ((track * 2 + side) * 16 + sector - 1) * 256;
        return Arrays.copyOfRange(trd, at, at + 256);
    }

    /** Clicks a disk controller button and picks the file in its chooser. */
    static JFileChooser choose(Computer c, String button, File file) throws Exception {
        AbstractButton b = find(c.container, AbstractButton.class, button);
        // invokeLater, because the chooser is modal and doClick would not return until it closes.
        // The loop below waits forever if no chooser appears.
        SwingUtilities.invokeLater(b::doClick);
        JFileChooser chooser = null;
        while (chooser == null) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    chooser = find((JDialog) w, JFileChooser.class, null);
        }
        JFileChooser found = chooser;
        SwingUtilities.invokeAndWait(() -> {
            found.setSelectedFile(file);
            found.approveSelection();
        });
        while (found.isShowing())
            Thread.sleep(20);
        // The click's action resumes after the chooser closes. This empty task waits for it, so
        // the load or save is done on return.
        SwingUtilities.invokeAndWait(() -> { });
        return found;
    }

    static Turbo2 withDisk(String program, byte[] trd) throws Exception {
        Turbo2 t = turbo2(program);
        File file = File.createTempFile("disk", ".trd");
        Files.write(file.toPath(), trd);
        JFileChooser chooser = choose(t, "Load TRD", file);
        assertTrue(chooser.getFileFilter().accept(new File("GAME.TRD")));
        assertFalse(chooser.getFileFilter().accept(new File("game.vg93")));
        return t;
    }

    @Test
    public void loadTRDThenSaveAndLoadVG93() throws Exception {
        byte[] trd = trd();
        Turbo2 t = withDisk("76", trd);
        File saved = File.createTempFile("disk", ".vg93");
        // 83 tracks x 2 sides x 6656 = 1104896 bytes. The extra 100 bytes show that the save
        // truncates the file.
        Files.write(saved.toPath(), new byte[83 * 2 * TRACK + 100]); // saved over a longer file
        choose(t, "Save VG93", saved);
        byte[] raw = Files.readAllBytes(saved.toPath());
        assertEquals(83 * 2 * TRACK, raw.length);
        // track 5, side 0 lies under the drive's head 1 (system register bit 4 set selects side 0)
        String side0 = new String(raw, 11 * TRACK, TRACK, "ISO-8859-1");
        assertTrue(side0.contains(new String(sector(trd, 5, 0, 3), "ISO-8859-1")));
        assertFalse(side0.contains(new String(sector(trd, 5, 1, 3), "ISO-8859-1")));
        // A changed byte must survive a VG93 load and save unchanged.
        raw[11 * TRACK + 500] ^= 0x55;
        Files.write(saved.toPath(), raw);
        choose(t, "Load VG93", saved);
        File again = File.createTempFile("disk", ".vg93");
        choose(t, "Save VG93", again);
        assertArrayEquals(raw, Files.readAllBytes(again.toPath()));
        // The error message is modal but pumps events, so choose returns while it is still
        // showing.
        choose(t, "Load TRD", new File(saved.getParent(), "missing.trd"));
        JOptionPane message = null;
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing())
                message = find((JDialog) w, JOptionPane.class, null);
        assertTrue(((String) message.getMessage()).contains("missing.trd")); // the user is told the load failed
        JOptionPane shown = message;
        SwingUtilities.invokeAndWait(() -> shown.setValue(JOptionPane.OK_OPTION));
    }

    // IN A,(FF); AND C0; JR Z,-6; RET M; then IN A,(7F); LD (HL),A (read) or LD A,(HL); OUT (7F),A (write); INC HL; JR back
    static final String READ = "DB FF E6 C0 28 FA F8 DB 7F 77 23 18 F3", WRITE = "DB FF E6 C0 28 FA F8 7E D3 7F 23 18 F3";

    @Test
    public void programReadsWritesSectorsAndAddress() throws Exception {
        // READ sits at 0100h and WRITE at 0120h, the targets of CD 00 01 and CD 20 01.
        String program = pad(PROLOGUE + "3E 3C D3 FF 3E 08 D3 1F "  // drive A, side 0; restore, motor on
                + "3E 05 D3 7F 3E 18 D3 1F "                           // seek track 5
                + "21 00 82 3E C0 D3 1F CD 00 01 "                     // read address to 8200h
                + "3E 03 D3 5F 21 00 80 3E 80 D3 1F CD 00 01 "         // read sector 3 to 8000h
                + "3E 04 D3 5F 21 00 00 3E A0 D3 1F CD 20 01 "         // write sector 4 from 0000h
                + "21 00 81 3E 80 D3 1F CD 00 01 76", 0x100)           // read it back to 8100h
                + pad(" " + READ, 0x20) + " " + WRITE;
        byte[] trd = trd();
        Turbo2 t = withDisk(program, trd);
        // Runs through the first 76 byte, so no earlier byte of the program may be 76.
        until(t, program.substring(0, program.indexOf(" 76 ") + 3));
        // Sector 4 was written from 0000h, so reading it back must give the ROM's first 256 bytes.
        byte[] rom = Arrays.copyOf(bytes(program), 256);
        for (int j = 0; j < 256; j++) {
            assertEquals(sector(trd, 5, 0, 3)[j] & 0xFF, mem(t, 0x8000 + j));
            assertEquals(rom[j] & 0xFF, mem(t, 0x8100 + j));
        }
        // Read address ID: track 5, side 0, size code 1. Only the sector number may vary.
        assertEquals(5, mem(t, 0x8200));
        assertEquals(0, mem(t, 0x8201));
        assertTrue(mem(t, 0x8202) >= 1 && mem(t, 0x8202) <= 16);
        assertEquals(1, mem(t, 0x8203));
        assertEquals(0, mem(t, 0x8205));
    }

    @Test
    public void multiRecordWriteAndRead() throws Exception {
        String program = pad(PROLOGUE + "3E 3C D3 FF 3E 08 D3 1F 21 00 83 3E C0 D3 1F CD 00 01 " // restore, read address
                + "3E 0F D3 5F 21 00 00 3E B0 D3 1F CD 20 01 DB 1F 32 00 82 " // write sectors 15, 16 from 0000h; status to 8200h
                + "3E 0F D3 5F 21 00 80 3E 90 D3 1F CD 00 01 DB 1F 32 01 82 76", 0x100) // read them to 8000h; status to 8201h
                + pad(" " + READ, 0x20) + " " + WRITE;
        Turbo2 t = withDisk(program, trd());
        until(t, program.substring(0, program.indexOf(" 76 ") + 3));
        // Sectors 15 and 16 were written from 0000h, so 512 ROM bytes come back.
        byte[] rom = Arrays.copyOf(bytes(program), 512);
        for (int j = 0; j < 512; j++)
            assertEquals(rom[j] & 0xFF, mem(t, 0x8000 + j));
        assertEquals(0x10, mem(t, 0x8200) & 0x11); // each ends at sector 17: record not found, not busy
        assertEquals(0x10, mem(t, 0x8201) & 0x11);
    }

    @Test
    public void trackRegisterThroughStepsReadAddressAndReset() throws Exception {
        // in with update, in without, out without, in with, step (in) with, out with; each time the track register to 800Xh
        String steps = "";
        int n = 0;
        // "0" + n forms one byte only while n < 10, so at most ten steps fit.
        for (String step : "58 48 68 58 38 78".split(" "))
            steps += "3E " + step + " D3 1F DB 3F 32 0" + n++ + " 80 ";
        String program = pad(PROLOGUE + "3E 3C D3 FF 3E 08 D3 1F " + steps
                + "21 00 82 3E C0 D3 1F CD 00 01 "                     // read address to 8200h
                + "3E 03 D3 5F 21 00 81 3E 80 D3 1F CD 00 01 "          // read sector 3 to 8100h
                + "3E 07 D3 3F 21 00 83 3E C0 D3 1F CD 00 01 DB 5F 32 07 80 " // track register 7, read address: sector register to 8007h
                + "3E 38 D3 FF 3E 3C D3 FF DB 3F 32 06 80 76", 0x100) + " " + READ; // reset bit off, on: track register to 8006h
        byte[] trd = trd();
        Turbo2 t = withDisk(program, trd);
        until(t, program.substring(0, program.indexOf(" 76 ") + 3));
        // From track 0 the head goes 1, 2, 1, 2, 3, 2. Without update the register stays put,
        // giving 1, 1, 1, 2, 3, 2.
        int[] tracks = {1, 1, 1, 2, 3, 2};
        for (int i = 0; i < tracks.length; i++)
            assertEquals(tracks[i], mem(t, 0x8000 + i));
        // The head ended on track 2, so sector 3 is read from there.
        for (int j = 0; j < 256; j++)
            assertEquals(sector(trd, 2, 0, 3)[j] & 0xFF, mem(t, 0x8100 + j));
        // Turning the reset bit off and on leaves the track register at 0.
        assertEquals(0, mem(t, 0x8006));
        assertEquals(2, mem(t, 0x8007)); // the ID's track
    }

    @Test
    public void recordNotFoundLostDataFormatTimeOutAndForceInterrupt() throws Exception {
        String program = pad(PROLOGUE + "3E 3C D3 FF 3E 08 D3 1F 06 00 10 FE 3E 00 D3 1F " // restore, motor on; a while; restore, motor off
                + "3E F0 D3 1F CD 00 01 DB 1F 32 04 80 3E 08 D3 1F "   // format, no index comes: status to 8004h; motor on
                + "3E 11 D3 5F 3E 80 D3 1F CD 00 01 DB 1F 32 00 80 "   // sector 17: status to 8000h
                + "3E 01 D3 5F 3E 80 D3 1F CD 00 01 DB 1F 32 01 80 "   // sector 1, data not taken: 8001h
                + "3E 11 D3 5F 3E 80 D3 1F 3E D0 D3 1F "               // sector 17, then force interrupt
                + "DB FF 32 02 80 DB 1F 32 03 80 76", 0x100)
                + " DB FF 07 30 FB C9";                                 // wait for INTRQ
        // 0100h here holds only the INTRQ wait, with no READ or WRITE routine.
        Turbo2 t = withDisk(program, trd());
        until(t, program.substring(0, program.indexOf(" 76 ") + 3));
        assertEquals(0x10, mem(t, 0x8000) & 0x11); // record not found, not busy
        assertEquals(0x04, mem(t, 0x8001) & 0x05); // lost data, not busy
        assertEquals(0x80, mem(t, 0x8002) & 0x80); // INTRQ
        assertEquals(0x00, mem(t, 0x8003) & 0x01); // not busy
        assertEquals(0x00, mem(t, 0x8004) & 0x01); // the format timed out: not busy
    }
}
