/*
 * Read-only memory window filled through CopyROMdata. Writes in range reach the inherited empty
 * Write and are ignored. Offsets past the size are logged in hex and read as -1.
 */
package org.caltavel.compemu;

public class ROM extends MemoryOfComputer
{
    public ROM(Computer parent, ILogger logger, int begin_addr, int end_addr)
    {
        super(parent, logger, begin_addr, end_addr);
        computer = parent;
        this.logger = logger;
        size = end_addr - begin_addr + 1;
        ROMdata = new byte[size];
    }

    private Computer computer;
    protected int size;
    protected byte[] ROMdata;
    private ILogger logger;

    /**
     * Copies size bytes from the start of data to offset start. A copy that would run past the end
     * is skipped whole, not truncated; e.g. with a 32768-byte ROM, start 16384 and size 16384 fit
     * exactly.
     */
    protected void CopyROMdata(byte[] data, int start, int size)
    {
        if (start + size <= this.size)
            System.arraycopy(data, 0, ROMdata, start, size);
    }

    public byte Read(int Addr)
    {
        if (ROMdata != null && Addr < size)
        {
            return ROMdata[Addr];
        }
        else
        {
            logger.log(1, String.format("Error read from ROM. Addr = %04X\n",
                    Addr));
            return -1;
        }
    }
}
