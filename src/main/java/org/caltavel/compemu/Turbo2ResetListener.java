/*
 * Forwards each action event to Reset on the Turbo2 given to its constructor, ignoring the event's
 * own details.
 */
package org.caltavel.compemu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.caltavel.compemu.turbo2.Turbo2;

class Turbo2ResetListener implements ActionListener
{
	private final Turbo2 turbo2;

	Turbo2ResetListener(Turbo2 turbo2)
	{
		this.turbo2 = turbo2;
	}
	
	public void actionPerformed( ActionEvent e )
	{
		turbo2.Reset();
	}
}
