/*
 * Declares an empty package-private class with no fields or methods.
 */
package org.caltavel.compemu.turbo2;

class PORT77Closure {
}
