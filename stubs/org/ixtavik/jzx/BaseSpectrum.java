// Stand-in for the JZX emulator library's machine (org.ixtavik.jzx), which no registry serves.
package org.ixtavik.jzx;

import java.awt.Container;
import java.net.URL;

public class BaseSpectrum {
    protected Z80 m_cpu;
    protected BaseMemory m_memory;
    protected BaseIO m_io;
    protected URL m_codeBase;

    public BaseSpectrum(Container container, URL codeBase) {
        m_codeBase = codeBase;
    }

    public void init() {
        m_cpu = new Z80();
        m_memory = new BaseMemory();
        m_io = new BaseIO();
    }

    public Z80 getCPU() {
        return m_cpu;
    }

    public URL getURL() {
        return m_codeBase;
    }
}
