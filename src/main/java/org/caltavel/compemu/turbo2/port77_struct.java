/*
 * Keeps an int register value and its unpacked bit fields in step. setValue splits bits 0 to 10
 * into fields. setPen, set_cpm and setPen2 each update one field and patch only that bit in value.
 */
package org.caltavel.compemu.turbo2;

class port77_struct
  {

  private int value;
  private int scr_mode;
  private int turbo;
  private int nop1;
  private int z_i;
  private int ve1;
  private int ve0;
  private int pen;
  private int _cpm;
  private int pen2;

  public int getValue()
    {
    return value;
    }

  /**
   * This expects 0 or 1, since pen << 8 is ORed in without masking; a value of 3 would also set
   * bit 9.
   */
  public void setPen(int pen)
    {
    this.pen= pen;
    value= (value & ~0x100) | (pen << 8);
    }

  public void set_cpm(int _cpm)
    {
    this._cpm= _cpm;
    value= (value & ~0x200) | (_cpm << 9);
    }

  public void setPen2(int pen2)
    {
    this.pen2= pen2;
    value= (value & ~0x400) | (pen2 << 10);
    }

  /**
   * For example, 0x10B gives scr_mode 3, turbo 1, nop1 0 and pen 1.
   */
  public void setValue(int value)
    {
    this.value= value;
    // scr_mode takes three bits, so it ranges from 0 to 7.
    scr_mode= value & 7;
    turbo= (value & 8) >> 3;
    nop1= (value & 16) >> 4;
    z_i= (value & 32) >> 5;
    ve1= (value & 64) >> 6;
    ve0= (value & 128) >> 7;
    pen= (value & 0x100) >> 8;
    _cpm= (value & 0x200) >> 9;
    pen2= (value & 0x400) >> 10;
    }

  public int getScr_mode()
    {
    return scr_mode;
    }

  public int getTurbo()
    {
    return turbo;
    }

  public int getNop1()
    {
    return nop1;
    }

  public int getZ_i()
    {
    return z_i;
    }

  public int getVe1()
    {
    return ve1;
    }

  public int getVe0()
    {
    return ve0;
    }

  public int getPen()
    {
    return pen;
    }

  public int get_cpm()
    {
    return _cpm;
    }

  public int getPen2()
    {
    return pen2;
    }
  }
