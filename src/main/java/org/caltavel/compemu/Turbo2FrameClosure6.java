package org.caltavel.compemu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.caltavel.compemu.turbo2.Turbo2;

class Turbo2FrameClosure6 implements ActionListener
{
	private final Turbo2 turbo2;

	Turbo2FrameClosure6(Turbo2 turbo2)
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
