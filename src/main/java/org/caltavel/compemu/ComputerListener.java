/*
 * Message client that Computer registers for RedrawImages; listener ignores the message ID and has
 * the screen redraw its images.
 */
package org.caltavel.compemu;

import org.caltavel.msgexchange.MsgClient;
import org.caltavel.msgexchange.MsgManager;

class ComputerListener extends MsgClient {
	private ScreenOfComputer screen;
	public ComputerListener(MsgManager mailer, ILogger logger, ScreenOfComputer screen){
		super(mailer, logger);
		this.screen=screen;
	}
	public void listener(int ID){
		screen.RedrawImages();
	}
}
