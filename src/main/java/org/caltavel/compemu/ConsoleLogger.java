/*
 * Logs text with its channel to standard error, and logs exceptions with their channel and stack
 * trace to standard output.
 */
package org.caltavel.compemu;

public class ConsoleLogger implements ILogger {

	public void log(int channel, String message) {
		System.err.println("Channel: "+channel+", "+message);
		
	}

	public void log(int channel, Throwable exception) {
		System.out.println("Channel: "+channel);
		exception.printStackTrace(System.out);
	}

}
