/*
 * Builds a 48K Spectrum on the generic Computer by giving it a Z80 CPU and adding the Sinclair
 * keyboard, 48K memory and the ZX48 screen as components.
 */
package org.caltavel.compemu.spectrum48;

import java.awt.Container;
import java.net.URL;

import org.caltavel.compemu.Computer;
import org.caltavel.compemu.ILogger;
import org.caltavel.compemu.SinclairKeyboard;
import org.caltavel.compemu.Z80;
import org.caltavel.compemu.ZX48Screen;

public class Spectrum48 extends Computer
{

	public Spectrum48(Container cont, ILogger log, URL codeBase)
	{
		super(cont, log, codeBase);
		setCPU(new Z80(this, log));
		addComponent(new SinclairKeyboard(this, log));
		addComponent(new Sinclair48Memory(this, log));
		addComponent(new ZX48Screen(this, log, 0, 0));
	}

}
