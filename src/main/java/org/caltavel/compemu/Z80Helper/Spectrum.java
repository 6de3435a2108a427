/*
 * Minimal host for the Z80 core. Its init creates a fresh core plus memory and I/O adapters over
 * the Computer, so every access the core makes goes through the Computer; init must run before the
 * core is used.
 */
package org.caltavel.compemu.Z80Helper;

import java.awt.Container;
import java.net.URL;

import org.ixtavik.jzx.BaseSpectrum;
import org.ixtavik.jzx.Z80;
import org.caltavel.compemu.Computer;

public class Spectrum extends BaseSpectrum {

    private Computer computer;

    public Spectrum(Computer computer, Container container, URL codeBase) {
        super(container, codeBase);
        this.computer = computer;
    }

    public void init() {
        m_cpu = new Z80();
        m_memory = new Memory(computer);
        m_io = new IO(computer);
    }

}
