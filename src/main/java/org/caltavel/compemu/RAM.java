/*
 * Backs a memory window with a byte array sized to the inclusive window. Offsets at or past that
 * size are logged; such writes are dropped and such reads yield -1.
 */
package org.caltavel.compemu;

public class RAM extends MemoryOfComputer
{
    protected int size;

    public RAM(
            Computer parent,
            ILogger logger,
            int begin_addr,
            int end_addr)
    {
        super(parent, logger, begin_addr, end_addr);
        this.logger = logger;
        // Bounds are inclusive, so begin 0x4000 and end 0xFFFF give 0xC000, that is 49152 bytes.
        size = end_addr - begin_addr + 1;
        RAMdata = new byte[size];
    }

    protected byte[] RAMdata;
    private ILogger logger;
    public void Write(int Addr, byte Value)
    {
        if (RAMdata != null && Addr < size)
        {
            RAMdata[Addr] = Value;
        }
        else
        {
            logger.log(1, "Error of write to RAM. Addr = " + Addr);
        }
    }

    public byte Read(int Addr)
    {
        if (RAMdata != null && Addr < size)
        {
            return RAMdata[Addr];
        }
        else
        {
            logger.log(1, "Error read from RAM. Addr = " + Addr);
            return -1;
        }
    }
    public String getName(){
        return "RAM Module";
    }
}
