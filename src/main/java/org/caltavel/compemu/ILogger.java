/*
 * Package-local logger type that adds nothing to the logger interface it extends.
 */
package org.caltavel.compemu;

public interface ILogger extends org.ixtavik.jzx.ILogger {
   
}
