/*
 * Thread that steps the computer and paces it against real time until its state stops being
 * running.
 */
package org.caltavel.compemu;

public class Clock extends Thread{
	private Computer computer;
	private ILogger logger;
	
	public void run() {
		while(computer.getState()==Computer.COMP_RUNNING){
			computer.Step(false);
			computer.WaitForRealTime();
		}
	}

	public Clock(String name, Computer comp, ILogger l) {
		super(name);
		computer=comp;
		logger=l;
	}
}
