/*
 * Pairs a component with an enabled flag; the empty constructor leaves them null and false.
 */
package org.caltavel.compemu;

public class DataOfComponent {
	ComponentOfComputer component;
	boolean enable;
	public DataOfComponent(ComponentOfComputer component, boolean enable) {
		super();
		this.component = component;
		this.enable = enable;
	}
	public DataOfComponent(){
	}
}
