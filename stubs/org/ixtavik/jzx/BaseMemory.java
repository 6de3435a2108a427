// Stand-in for the JZX emulator library's memory (org.ixtavik.jzx), which no registry serves.
package org.ixtavik.jzx;

public class BaseMemory {
    protected BaseSpectrum m_spectrum;
    protected byte[][] m_page = new byte[12][16384];

    public void init(BaseSpectrum spectrum, ILogger logger) {
        m_spectrum = spectrum;
    }

    public int read8(int address) {
        return m_page[(address >> 14) & 3][address & 0x3FFF] & 0xFF;
    }

    public void write8(int address, int value) {
        if ((address & 0xC000) != 0) // page 0 is ROM
            m_page[(address >> 14) & 3][address & 0x3FFF] = (byte) value;
    }
}
