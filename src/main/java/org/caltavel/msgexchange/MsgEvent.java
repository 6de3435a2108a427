/*
 * Carries two integer parameters with a message in public, mutable fields.
 */
package org.caltavel.msgexchange;

public class MsgEvent
	{
	public int p1;
	public int p2;

	public MsgEvent(int p1, int p2)
		{
		this.p1= p1;
		this.p2= p2;
		}
	}
