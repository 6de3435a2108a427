/*
 * Routes reads and writes in the inclusive range begin to end to the subclass Read and Write,
 * passing the offset from begin. Out-of-range reads return the caller's PrevValue, so one value
 * can pass through several modules unchanged.
 */
package org.caltavel.compemu;

public class MemoryOfComputer extends ComponentOfComputer
{
    public MemoryOfComputer(Computer parent, ILogger logger, int begin_addr, int end_addr)
    {
        super(parent, logger);
        begin = begin_addr;
        end = end_addr;
    }
    protected byte Read(int Addr)
    {
        return -1;
    }
    protected void Write(int Addr, byte Value)
    {
    }

    private int end;
    private int begin;
   /**
    * E.g. begin 0x4000, end 0x7FFF: Addr 0x4001 reads offset 1, while Addr 0x8000 returns
    * PrevValue.
    */
   public byte RdMEM(int Addr, byte PrevValue)
    {
        byte result;
        result = PrevValue;
        if (Addr >= begin && Addr <= end)
            result = Read(Addr - begin);
        return result;
    }
    public void WrMEM(int Addr, byte Value)
    {
        if (Addr >= begin&& Addr <= end)
            Write(Addr - begin, Value);
    }
    public int getInfo(){return COF_WRMEM | COF_RDMEM; }
}
