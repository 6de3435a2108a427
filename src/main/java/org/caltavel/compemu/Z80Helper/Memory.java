/*
 * Bridges the Z80 core's memory accesses to the Computer, masking each read to 0–255 and narrowing
 * writes to a byte; reset does nothing.
 */
package org.caltavel.compemu.Z80Helper;

import org.ixtavik.jzx.BaseMemory;
import org.caltavel.compemu.Computer;

public class Memory extends BaseMemory {
    private Computer computer;

    public int read8(int address) {
        return (computer.RdMEM(address)) & 0x00FF;
    }

    public void write8(int address, int value) {
        computer.WrMEM(address, (byte) value);
    }

    public void reset() {
    }

    public Memory(Computer computer) {
        this.computer = computer;
    }
}
