/*
 * Declares the 48K model's RAM by handing the RAM base the address range 0x4000–0xFFFF.
 */
package org.caltavel.compemu.spectrum48;

import org.caltavel.compemu.Computer;
import org.caltavel.compemu.ILogger;
import org.caltavel.compemu.RAM;

public class RAM48 extends RAM {
    public RAM48(Computer parent, ILogger logger) {
        super(parent, logger, 0x4000, 0xFFFF);
    }
}
