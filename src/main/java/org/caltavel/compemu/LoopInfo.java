/*
 * Bundles a component with two integers, a loop period and a rest before the loop, as public
 * mutable fields.
 */
package org.caltavel.compemu;

public class LoopInfo {
    public ComponentOfComputer component;
    public int LoopPeriod;
    public int RestBeforeLoop;

    public LoopInfo(ComponentOfComputer component, int loopPeriod, int restBeforeLoop)
    {
        this.component = component;
        LoopPeriod = loopPeriod;
        RestBeforeLoop = restBeforeLoop;
    }
}
