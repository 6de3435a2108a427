/*
 * Maps the whole 64K address space for the 48K model. Addresses below 0x4000 read from the BASIC
 * ROM; the rest read from RAM rebased to zero, so 0x4000 becomes RAM offset 0. Writes below 0x4000
 * are dropped, which leaves the ROM contents unchanged.
 */
package org.caltavel.compemu.spectrum48;

import org.caltavel.compemu.Computer;
import org.caltavel.compemu.ILogger;
import org.caltavel.compemu.MemoryOfComputer;

public class Sinclair48Memory extends MemoryOfComputer {

    private ZX48BasicROM BasicROM;
    private RAM48 ram;

    public Sinclair48Memory(Computer computer, ILogger logger) {
        super(computer, logger, 0x0000, 0xFFFF);
        ram = new RAM48(computer, logger);
        BasicROM = new ZX48BasicROM(computer, logger);
    }

    protected byte Read(int Addr) {
        if (Addr < 0x4000) {
            return BasicROM.Read(Addr);
        } else {
            return ram.Read(Addr - 0x4000);
        }
    }

    protected void Write(int Addr, byte Value) {
        if (Addr < 0x4000) {
            /* ROM area */
            return;
        } else {
            ram.Write(Addr - 0x4000, Value);
        }
    }
}
