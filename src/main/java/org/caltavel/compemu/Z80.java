/*
 * Adapts a library Z80 core to the emulator's CPU interface. The constructor builds a Spectrum
 * helper bound to the Computer. The helper's init creates the core plus memory and I/O adapters
 * that route back to the Computer, and only then is the core initialised with the helper and
 * logger. Each method fetches the core from the helper and delegates to it.
 */
package org.caltavel.compemu;

import org.caltavel.compemu.Z80Helper.Spectrum;

public class Z80 implements CPU {
    private Computer computer;
    private ILogger logger;
    private org.ixtavik.jzx.Z80 razvanZ80;
    private Spectrum razvanSpectrum;

    public Z80(Computer computer, ILogger logger) {
        this.computer = computer;
        this.logger = logger;
        razvanSpectrum = new Spectrum(computer, null, null);
        razvanSpectrum.init();
        razvanSpectrum.getCPU().init(razvanSpectrum, logger);
    }

    public boolean isM1() {
        return razvanSpectrum.getCPU().isM1();
    }

    public int getTStates() {
        return razvanSpectrum.getCPU().getTStates();
    }

    public void Interrupt(int Vector) {
        razvanSpectrum.getCPU().interrupt();
    }

    public void Step(boolean trace) {
        org.ixtavik.jzx.Z80 CPU = razvanSpectrum.getCPU();
        CPU.step();
        // The trace is logged after the instruction has run, so it shows the resulting state.
        if (trace) logger.log(1, CPU.toString());
    }

    public void Reset() {
        razvanSpectrum.getCPU().reset();
    }

    public String toString() {
        return razvanSpectrum.getCPU().toString();
    }
}
