package org.caltavel.compemu;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ComputerClosure6 implements ChangeListener {
	private final Computer computer;
    ComputerClosure6(Computer computer){
    	this.computer=computer;
    }
	public void stateChanged(ChangeEvent e) {
		System.out.println(""+Computer.access$000(computer).getSelectedIndex());
	}

}
