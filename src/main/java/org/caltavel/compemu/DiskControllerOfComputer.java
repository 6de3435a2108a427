/*
 * Lets callers fetch a disk drive by number and spin the drives.
 */
package org.caltavel.compemu;

public interface DiskControllerOfComputer
{
   DiskDrive getDiskDrive(int DriveNumber);
   void SpinDrives(int k);
}
