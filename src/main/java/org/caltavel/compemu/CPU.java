/*
 * Contract Computer drives: reset, single-instruction steps, interrupts, a T-state count and an M1
 * flag.
 */
package org.caltavel.compemu;

public interface CPU {
	public void Reset();
	public void Step(boolean trace);
	public void Interrupt(int vector);
	public int getTStates();
	public boolean isM1();
	}
