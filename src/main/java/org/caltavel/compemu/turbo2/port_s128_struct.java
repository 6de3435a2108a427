/*
 * Decodes a byte register into a page (bits 0 to 2) and the flags scr2, rom2 and lock (bits 3 to
 * 5); bits 6 and 7 are stored but not decoded.
 */
package org.caltavel.compemu.turbo2;

class port_s128_struct
  {

  private byte value;
  private int page;
  private int scr2;
  private int rom2;
  private int lock;

  public port_s128_struct()
    {
    }

  public byte getValue()
    {
    return value;
    }

  public void setValue(byte value)
    {
    // For example, 0x1D gives page 5, scr2 1, rom2 1 and lock 0.
    this.value= value;
    page= value & 7;
    scr2= (value & 8) >> 3;
    rom2= (value & 16) >> 4;
    lock= (value & 32) >> 5;
    }

  public int getPage()
    {
    return page;
    }

  public int getScr2()
    {
    return scr2;
    }

  public int getRom2()
    {
    return rom2;
    }

  public int getLock()
    {
    return lock;
    }
  }
