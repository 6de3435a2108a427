/*
 * Panel for a component's controls; before each paint it calls updateControlArea so the component
 * can refresh them first.
 */
package org.caltavel.compemu;

import java.awt.Graphics;

import javax.swing.JPanel;

class ControlAreaOfComponent extends JPanel {
	private ComponentOfComputer component;
	
    public ControlAreaOfComponent(ComponentOfComputer component) {
		super();
		this.component=component;
	}


	protected void paintComponent(Graphics g) {
		component.updateControlArea();
		super.paintComponent(g);
	}
}
