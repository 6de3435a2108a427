/*
 * Records whether an area changed, with its two corners; the one-argument constructor leaves the
 * coordinates at 0.
 */
package org.caltavel.compemu;

public class ChangedRegion {
	public boolean changed=false;
	public int x;
	public int y;
	public int x1;
	public int y1;
	
	public ChangedRegion(boolean c, int x, int y, int x1, int y1) {
		this.changed=c;
		this.x=x;
		this.y=y;
		this.x1=x1;
		this.y1=y1;
	}
	public ChangedRegion(boolean c) {
		this.changed=c;
	}
}
