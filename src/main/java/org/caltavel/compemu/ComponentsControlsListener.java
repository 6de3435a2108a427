/*
 * Prints the selected tab index of the Computer's component tab pane to standard output each time
 * the selection changes.
 */
package org.caltavel.compemu;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ComponentsControlsListener implements ChangeListener {
	private final Computer computer;
    ComponentsControlsListener(Computer computer){
    	this.computer=computer;
    }
	public void stateChanged(ChangeEvent e) {
		System.out.println(""+computer.getComponentsControls().getSelectedIndex());
	}

}
