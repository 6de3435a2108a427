/*
 * Connects a BetaDiskController and its VG93 to the port bus. While dosen is 1, ports are decoded
 * by their low byte only: 0x1F, 0x3F, 0x5F and 0x7F reach the VG93 command or status, track,
 * sector and data registers, and 0xFF reaches the controller's system register. ChangeDOSEN
 * messages set dosen and Reset sets it back to 1, which takes the controller on and off the bus.
 * Loop advances the drives by 30 per call, the same value as its loop period. Buttons for drive 0
 * load a TRD image, or save and load a raw disk image, through file choosers.
 */
package org.caltavel.compemu.turbo2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.caltavel.compemu.BetaDiskController;
import org.caltavel.compemu.ComponentOfComputer;
import org.caltavel.compemu.Computer;
import org.caltavel.compemu.ILogger;
import org.caltavel.compemu.VG93;
import org.caltavel.msgexchange.MsgEvent;

public class TURBO2_DiskController extends ComponentOfComputer {

    private int ChangeDOSEN;
    /**
     * Owns the drives. vg93 is taken from it once in the constructor, so both fields must refer to
     * the same controller.
     */
    private BetaDiskController BetaDisk;
    private VG93 vg93;
    private Computer computer;
    /**
     * The ports respond only while this is 1. It stays 0 until Reset, so accesses before the first
     * Reset are ignored.
     */
    private int dosen;

    public BetaDiskController getBetaDisk() {
        return BetaDisk;
    }

    public TURBO2_DiskController(Computer parent, ILogger logger) {
        super(parent, logger);
        computer = parent;
        BetaDisk = new BetaDiskController(logger);
        vg93 = BetaDisk.getVg93();

        ChangeDOSEN = RegisterHandlerOfMessage("ChangeDOSEN");

        Box DriveA_buttons = Box.createVerticalBox();
        JButton LoadTRD_0 = new JButton("Load TRD");
        // Each listener captures the BetaDisk field and drive 0; no buttons are built for any
        // other drive.
        LoadTRD_0.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LoadTRD(BetaDisk, 0);
            }
        });
        JButton SaveVG93_0 = new JButton("Save VG93");
        SaveVG93_0.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SaveVG93(BetaDisk, 0);
            }
        });
        JButton LoadVG93_0 = new JButton("Load VG93");
        LoadVG93_0.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LoadVG93(BetaDisk, 0);
            }
        });
        DriveA_buttons.add(LoadTRD_0);
        DriveA_buttons.add(SaveVG93_0);
        DriveA_buttons.add(LoadVG93_0);
        control_area.add(DriveA_buttons);
    }

    private void LoadVG93(BetaDiskController controller, int drive) {
        JFileChooser chooser = new JFileChooser(".");
        chooser.setFileFilter(new TURBO2FileFilter("vg93"));
        // If the dialog is cancelled, the method returns and the drive keeps its data.
        int returnVal = chooser.showOpenDialog(control_area);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            try (RandomAccessFile access = new RandomAccessFile(chooser.getSelectedFile().getAbsoluteFile(), "r")) {
                // The buffer has exactly the drive's disk size. A shorter file leaves the rest
                // zero, and a longer one is cut to that size.
                byte[] disk = new byte[controller.getDiskDrive(drive).getSizeOfDisk()];
                access.read(disk);
                // This runs only after the read has succeeded; on an exception the drive keeps its
                // previous image.
                controller.getDiskDrive(drive).setDiskData(disk);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(control_area, e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(control_area, e.getMessage());
            }
        }
    }

    /**
     * Failures only print a stack trace; no dialog is shown, unlike the two load paths.
     */
    private void SaveVG93(BetaDiskController controller, int drive) {
        JFileChooser chooser = new JFileChooser(".");
        chooser.setFileFilter(new TURBO2FileFilter("vg93"));
        int returnVal = chooser.showSaveDialog(control_area);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            try (RandomAccessFile access = new RandomAccessFile(chooser.getSelectedFile().getAbsoluteFile(), "rw")) {
                byte[] disk;
                disk = controller.getDiskDrive(drive).getDiskData();
                access.write(disk);
                // Truncating to the image length means that overwriting a larger existing file
                // leaves no stale tail.
                access.setLength(disk.length);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String getName() {
        return "TURBO2+ Disk Controller";
    }

    public int getLoopPeriod() {
        // The same 30 that Loop passes to SpinDrives.
        return 30;
    }

    public int getInfo() {
        return COF_OUTPORT | COF_INPORT;
    }

    public void OutPORT(int Port, byte Value) {
        if (dosen == 1) {
            // Only the low address byte is decoded, so ports 0x001F and 0xFF1F both reach the
            // command register. Other low bytes are ignored.
            switch (Port & 0xFF) {
                case 0x1F:  // command reg
                    vg93.setCommandReg(Value);
                    break;
                case 0x3F:  // track reg
                    vg93.setTrackReg(Value);
                    break;
                case 0x5F:  // sector reg
                    vg93.setSectorReg(Value);
                    break;
                case 0x7F:  // data reg
                    vg93.setDataReg(Value);
                    break;
                case 0xFF:  // system reg
                    BetaDisk.WriteSystemReg(Value);
                    break;
            }
        }
    }

    public void Loop() {
        BetaDisk.SpinDrives(30);
    }

    public boolean Init() {
        return true;
    }

    public byte InPORT(int Port, byte PrevValue) {
        // Starting from PrevValue lets a value from another component pass through unchanged when
        // dosen is not 1 or the port is not mapped.
        byte result = PrevValue;
        if (dosen == 1) {
            switch (Port & 0xFF) {
                // Reading 0x1F returns the status register, not the command register that writes
                // to this port set.
                case 0x1F:  // state reg
                    result = vg93.getStateReg();
                    break;
                case 0x3F:  // track reg
                    result = vg93.getTrackReg();
                    break;
                case 0x5F:  // sector reg
                    result = vg93.getSectorReg();
                    break;
                case 0x7F:  // data reg
                    result = vg93.getDataReg();
                    break;
                case 0xFF:  // system reg
                    result = BetaDisk.ReadSystemReg();
                    break;
                default:
                    result = PrevValue;
            }
        }
        return result;
    }

    /**
     * Only turns the ports back on; drive and VG93 state are not touched here.
     */
    public void Reset() {
        dosen = 1;
    }

    public void listener(int ID, MsgEvent event) {
        // Only p1 affects the result, because ChangeDOSEN does not use its second argument.
        if (ID == ChangeDOSEN)
            ChangeDOSEN(event.p1, event.p2);
    }

    private void ChangeDOSEN(int DOSEN, int extra) {
        dosen = DOSEN;
    }

    /**
     * Public, unlike the other two loaders. It copies the chosen file into a buffer and passes it
     * to CopyTRDfileToDiskDrive for the given drive; a cancelled dialog changes nothing.
     */
    public void LoadTRD(BetaDiskController controller, int drive) {
        JFileChooser chooser = new JFileChooser(".");
        chooser.setFileFilter(new TURBO2FileFilter("trd"));
        int returnVal = chooser.showOpenDialog(control_area);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            try (RandomAccessFile access = new RandomAccessFile(chooser.getSelectedFile().getAbsoluteFile(), "r")) {
                // 655360 bytes = 640 × 1024. A shorter file leaves the rest of the buffer zero,
                // and a longer one is cut at this length.
                byte[] disk = new byte[655360];
                access.read(disk, 0, disk.length);
                controller.CopyTRDfileToDiskDrive(disk, drive);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(control_area, e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(control_area, e.getMessage());
            }
        }
    }
}
