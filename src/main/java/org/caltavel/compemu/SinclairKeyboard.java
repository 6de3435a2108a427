/*
 * Emulates the Sinclair key matrix of eight half-rows of five keys each. Key events clear a key's
 * bit (pressed) or set it (released) in that half-row's mask. A read of an even port ANDs the
 * masks of every half-row whose address line A8..A15 is low, so a pressed key reads as 0 in the
 * low five bits.
 */
package org.caltavel.compemu;

import java.awt.event.KeyEvent;

public class SinclairKeyboard extends ComponentOfComputer implements KeyboardOfComputer {
    // half-rows A8..A15, keys from bit 0; codes are the KeyEvent key codes (Shift = CAPS SHIFT, Ctrl = SYMBOL SHIFT)
    private static final String[] rows = {"\u0010ZXCV", "ASDFG", "QWERT", "12345", "09876", "POIUY", "\nLKJH", " \u0011MNB"};
    /**
     * One active-low 5-bit mask per half-row, indexed as in rows; 0x1F means no key down.
     */
    private int[] matrix = new int[8];

    public SinclairKeyboard(Computer c, ILogger l) {
        super(c, l);
        computer.addKeyboardHandler(this);
        Reset();
    }

    public String getName() {
        return "Sinclair keyboard";
    }

    public int getInfo() {
        return COF_INPORT;
    }

    public void Reset() {
        for (int i = 0; i < 8; i++)
            matrix[i] = 0x1F;
    }

    public byte InPORT(int Port, byte previous_value) {
        // Only even ports read the keyboard, so an odd port passes the earlier value on unchanged.
        if ((Port & 1) != 0)
            return previous_value;
        int keys = 0x1F;
        // Several low address lines select several half-rows at once: for port 7EFEh, rows 0 and 7
        // are ANDed.
        for (int i = 0; i < 8; i++)
            if ((Port & (0x100 << i)) == 0)
                keys &= matrix[i];
        // The top three bits keep what other components put there.
        return (byte) ((previous_value & 0xE0) | keys);
    }

    private void setKey(KeyEvent e, boolean pressed) {
        // Alt is mapped to Ctrl, so both act as SYMBOL SHIFT.
        int code = e.getKeyCode() == KeyEvent.VK_ALT ? KeyEvent.VK_CONTROL : e.getKeyCode();
        for (int i = 0; i < 8; i++) {
            // indexOf takes the key code as a char, so its place in the row string is the bit
            // number.
            int bit = rows[i].indexOf(code);
            if (bit >= 0)
                matrix[i] = pressed ? matrix[i] & ~(1 << bit) : matrix[i] | (1 << bit);
        }
    }

    public void keyPressed(KeyEvent e) {
        setKey(e, true);
    }

    public void keyReleased(KeyEvent e) {
        setKey(e, false);
    }

    public void keyTyped(KeyEvent e) {
    }
}
