package org.caltavel.compemu;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import static org.junit.Assert.assertEquals;

import org.caltavel.compemu.turbo2.Turbo2;

/** Builds the machines as Turbo2Frame does, on a code base whose roms/ the test fills. */
class Rig {
    // RU2: window 0 = ROM page 3 (turbo2_4.rom), 1 = RAM page 5, 2 = RAM page 2, 3 = the 7FFDh page; then PEN (port 0177h, text mode) and SP
    static final String PROLOGUE = "01 F7 00 3E 3C ED 79 06 40 3E 7A ED 79 06 80 3E 7D ED 79 06 C0 3E FF ED 79 "
            + "01 77 01 3E 06 ED 79 31 00 C0 ";

    /**
     * Roms 1 to 3 are zeros. Rom 4 holds the program, zero-padded or cut to 16384 bytes. sgen
     * defaults to 2048 zero bytes.
     */
    static File codeBase(String program, byte[] sgen) throws Exception {
        File dir = Files.createTempDirectory("compemu").toFile();
        File roms = new File(dir, "roms");
        roms.mkdir();
        for (int i = 1; i <= 4; i++)
            Files.write(new File(roms, "turbo2_" + i + ".rom").toPath(), Arrays.copyOf(i == 4 ? bytes(program) : new byte[0], 16384));
        Files.write(new File(roms, "sgen.rom").toPath(), sgen == null ? new byte[2048] : sgen);
        return dir;
    }

    static Turbo2 turbo2(String program, byte[] sgen) throws Exception {
        JFrame frame = new JFrame("Turbo2 Frame");
        return shown(frame, new Turbo2(frame.getContentPane(), new ConsoleLogger(), pieces(codeBase(program, sgen))));
    }

    /** A code base whose files are read in pieces of at most 256 bytes, as network streams often are. */
    static URL pieces(File dir) throws Exception {
        // Reads return at most 256 bytes, so a loader must loop until its buffer is full.
        return new URL(null, dir.toURI().toString(), new URLStreamHandler() {
            protected URLConnection openConnection(URL u) {
                return new URLConnection(u) {
                    // Nothing is opened up front; each getInputStream opens the file.
                    public void connect() { }
                    public InputStream getInputStream() throws IOException {
                        return new FilterInputStream(new FileInputStream(u.getPath())) {
                            public int read(byte[] b, int off, int len) throws IOException {
                                return super.read(b, off, Math.min(len, 256));
                            }
                        };
                    }
                };
            }
        });
    }

    /** Resets the computer and shows its frame, as Turbo2Frame does. */
    static <C extends Computer> C shown(JFrame frame, C computer) {
        computer.Reset();
        frame.pack();
        frame.setVisible(true);
        return computer;
    }

    static Turbo2 turbo2(String program) throws Exception {
        return turbo2(program, null);
    }

    static byte[] bytes(String hex) {
        String[] parts = hex.trim().split("\\s+");
        byte[] result = new byte[parts.length];
        for (int i = 0; i < parts.length; i++)
            result[i] = (byte) Integer.parseInt(parts[i], 16);
        return result;
    }

    static void steps(Computer computer, int n) {
        for (int i = 0; i < n; i++)
            computer.Step(false);
    }

    /** A register from the CPU's state line, e.g. reg(c, "PC"); T, the T count, is decimal. */
    static int reg(Computer computer, String name) {
        String state = computer.getCPU().toString();
        // The value runs from "NAME=" to the next space or the end of the line.
        int at = state.indexOf(name + "=") + name.length() + 1;
        int end = state.indexOf(' ', at);
        return Integer.parseInt(state.substring(at, end < 0 ? state.length() : end), name.equals("T") ? 10 : 16);
    }

    /** Steps until PC reaches the end of the given part of the program. */
    static void until(Computer computer, String part) {
        // Programs start at address 0, so the part's byte count is the PC just past it. After
        // 2000000 steps the assert fails instead.
        int pc = bytes(part).length;
        for (int i = 0; i < 2000000 && reg(computer, "PC") != pc; i++)
            computer.Step(false);
        assertEquals(pc, reg(computer, "PC"));
    }

    /** Hex string of at least `length` bytes: the program, then zeros. */
    static String pad(String program, int length) {
        StringBuilder s = new StringBuilder(program);
        // Counts bytes, not characters. A longer program is never cut.
        for (int i = bytes(program).length; i < length; i++)
            s.append(" 00");
        return s.toString();
    }

    /** The screen image's width, then the colour index of its first n points, e.g. "640:A111". */
    static String row(Computer computer, int n) {
        Image256 image = computer.getFirstImage();
        StringBuilder s = new StringBuilder(image.getWidth() + ":");
        for (int x = 0; x < n; x++)
            s.append(Integer.toHexString(image.getDataPtr()[x]).toUpperCase());
        return s.toString();
    }

    static int mem(Computer computer, int addr) {
        // Masked to 0..255 so results compare with unsigned literals.
        return computer.RdMEM(addr) & 0xFF;
    }

    static void key(Computer computer, int code, boolean pressed) {
        // The source is the container. The key char is undefined, since the Sinclair keyboard
        // reads only the key code.
        KeyEvent e = new KeyEvent(computer.container, pressed ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
        if (pressed)
            computer.keyPressed(e);
        else
            computer.keyReleased(e);
    }

    static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component c : root.getComponents()) {
            // Depth-first, and the first match wins. With text given, only a button with exactly
            // that label matches.
            if (type.isInstance(c) && (text == null || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))))
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static void click(Container root, String button) throws Exception {
        AbstractButton b = find(root, AbstractButton.class, button);
        // invokeAndWait, so the action has run on return. It would block on a modal dialog, which
        // choose avoids.
        SwingUtilities.invokeAndWait(b::doClick);
    }
}
