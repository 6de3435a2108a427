/*
 * Handles an AWT action by asking the disk controller to load a TRD image into its beta disk,
 * passing 0 as the second argument.
 */
package org.caltavel.compemu.turbo2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

      class LoadTRDListener implements ActionListener {

  private final Turbo2 turbo2;
  private final TURBO2_DiskController disk_controller;

LoadTRDListener(Turbo2 turbo2, TURBO2_DiskController disk_controller) {
    this.turbo2 = turbo2;
    this.disk_controller = disk_controller;
	}

public void actionPerformed(ActionEvent e) {
	disk_controller.LoadTRD(disk_controller.getBetaDisk(), 0);
}
	}
