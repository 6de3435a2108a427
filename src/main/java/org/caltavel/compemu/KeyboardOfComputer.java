/*
 * Marks a computer keyboard as an AWT key listener, adding no methods.
 */
package org.caltavel.compemu;

import java.awt.event.KeyListener;

public interface KeyboardOfComputer extends KeyListener
{
}
