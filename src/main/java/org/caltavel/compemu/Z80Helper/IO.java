/*
 * Bridges the Z80 core's port accesses to the Computer: reads are masked to 0–255 and written
 * values are narrowed to a byte.
 */
package org.caltavel.compemu.Z80Helper;

import org.ixtavik.jzx.BaseIO;
import org.caltavel.compemu.Computer;

public class IO extends BaseIO {
    private Computer computer;

    public int in8(int port) {
        return (computer.InPORT(port)) & 0x00FF;
    }

    public void out(int port, int value) {
        computer.OutPORT(port, (byte) value);
    }

    public IO(Computer computer) {
        this.computer = computer;
    }
}
