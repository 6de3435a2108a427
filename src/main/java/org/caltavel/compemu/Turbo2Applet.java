/*
 * Applet that builds a Turbo2 from a console logger and its code base and resets it in init, then
 * stops it in destroy. run, start and stop do nothing.
 */
package org.caltavel.compemu;

import java.applet.Applet;

import org.caltavel.compemu.turbo2.Turbo2;

public class Turbo2Applet extends Applet implements Runnable
{
    Turbo2 turbo2;

    public void run()
    {
    }

    public void init()
    {
        ConsoleLogger logger = new ConsoleLogger();
        turbo2 = new Turbo2(this, logger, getCodeBase());
        turbo2.Reset();
    }

    public void stop()
    {
    }

    public void destroy()
    {
        turbo2.Stop();
    }

    public void start()
    {
    }
}
