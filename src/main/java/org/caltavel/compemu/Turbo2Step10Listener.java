/*
 * Handles each action event by calling Step(true) ten times in a row on the Turbo2 given to its
 * constructor, ignoring the event itself.
 */
package org.caltavel.compemu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.caltavel.compemu.turbo2.Turbo2;

class Turbo2Step10Listener implements ActionListener
{
	private final Turbo2 turbo2;

	Turbo2Step10Listener(Turbo2 turbo2)
	{
		this.turbo2 = turbo2;
	}
	
	public void actionPerformed( ActionEvent e )
	{
		for (int i=0; i<10; i++)
		{
			turbo2.Step(true);
		}
	}
}
