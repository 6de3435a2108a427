/*
 * Fixed 16384-byte store indexed directly, so an address outside 0 to 16383 throws.
 */
package org.caltavel.compemu;

public class RAM16
{
    protected byte[] data;

    public RAM16()
    {
      data = new byte[16384];
   }

   public void Write(int Addr, byte val)
   {
      data[Addr] = val;
   }
   public byte Read(int Addr)
   {
      return data[Addr];
   }
}
