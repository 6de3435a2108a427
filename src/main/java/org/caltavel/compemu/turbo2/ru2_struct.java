/*
 * Splits a byte into a page (0 to 63) and the flags _ram (bit 6) and mx (bit 7).
 */
package org.caltavel.compemu.turbo2;

class ru2_struct  {
  private byte value;
  private int page;
  private int _ram;
  private int mx;

  public byte getValue() {
    return value;
  }

  public void setValue(byte value) {
    this.value= value;
    page= value & 63;
	_ram= (value & 64) >> 6;
	// A negative byte still sets mx to 1, since the sign extension keeps bit 7.
	mx= (value & 128) >> 7;
    }

  public int getPage() {
    return page;
    }

  public int get_ram() {
    return _ram;
    }

  public int getMx() {
	return mx;
  }
}
