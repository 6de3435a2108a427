/*
 * Message client that redraws the changed parts of the given screen on every message, whatever the
 * ID.
 */
package org.caltavel.compemu;

import org.caltavel.msgexchange.MsgClient;
import org.caltavel.msgexchange.MsgManager;

public class RedrawImagesListener extends MsgClient
{
    private ScreenOfComputer screen;
    public RedrawImagesListener(MsgManager manager, ILogger logger, ScreenOfComputer screen)
    {
        super(manager, logger);
        this.screen = screen;
    }

    public void listener(int ID)
    {
        screen.RedrawImages();
    }
}
