/*
 * Emulates the TURBO2+ system port 77h as a component that reacts to port writes. A write whose
 * address matches the decode, made while dosen is 1, sets the low eight bits of a packed register
 * from the data byte and takes three more bits from address lines. The old register is copied
 * first, so messages go out only for fields that changed: SetScrMode, ChangeCPM, ChangePEN,
 * ChangePEN2 and ChangeVE1. A change of z_i is only logged, and any change refreshes the text
 * view. Incoming ChangeDOSEN messages turn the port on or off.
 */
package org.caltavel.compemu.turbo2;

import javax.swing.JTextArea;

import org.caltavel.compemu.ComponentOfComputer;
import org.caltavel.compemu.Computer;
import org.caltavel.compemu.ILogger;
import org.caltavel.msgexchange.MsgEvent;

public class PORT_77 extends ComponentOfComputer {
    /**
     * Keeps the register both packed in value and as decoded per-field copies. setValue refreshes
     * every field, while each single-bit setter updates its field and its bit together so the two
     * views agree.
     */
    private class port77_struct {
        private int value;
        /*
        0-2 - scr_mode
        3 - turbo
        4 - nop1
        5 - z_i
        6,7 - ve1,ve0
        8 - pen
        9 - _cpm
        10 - pen2
        */
        private int scr_mode;
        private int turbo;
        private int nop1;
        private int z_i;
        private int ve1;
        private int ve0;
        private int pen;
        private int _cpm;
        private int pen2;

        public int getValue() {
            return value;
        }

        public void setPen(int pen) {
            this.pen = pen;
            // Clears bit 8 and then ORs in the new bit, so pen must be 0 or 1. Example: value
            // 0x005 with pen 1 gives 0x105.
            value = value & ~0x100 | (pen << 8);
        }

        public void set_cpm(int _cpm) {
            this._cpm = _cpm;
            value = value & ~0x200 | (_cpm << 9);
        }

        public void setPen2(int pen2) {
            this.pen2 = pen2;
            value = value & ~0x400 | (pen2 << 10);
        }

        public void setValue(int value) {
            this.value = value;
            // Example: 0x2B decodes to scr_mode 3, turbo 1, nop1 0, z_i 1 and zero in every other
            // field.
            scr_mode = value & 0x7;
            turbo = (value & 0x8) >> 3;
            nop1 = (value & 0x10) >> 4;
            z_i = (value & 0x20) >> 5;
            ve1 = (value & 0x40) >> 6;
            ve0 = (value & 0x80) >> 7;
            pen = (value & 0x100) >> 8;
            _cpm = (value & 0x200) >> 9;
            pen2 = (value & 0x400) >> 10;
        }

        public int getScr_mode() {
            return scr_mode;
        }

        public int getTurbo() {
            return turbo;
        }

        public int getNop1() {
            return nop1;
        }

        public int getZ_i() {
            return z_i;
        }

        public int getVe1() {
            return ve1;
        }

        public int getVe0() {
            return ve0;
        }

        public int getPen() {
            return pen;
        }

        public int get_cpm() {
            return _cpm;
        }

        public int getPen2() {
            return pen2;
        }
    }

    /**
     * Message ids returned by registration: listener compares incoming ids with ChangeDOSEN, and
     * SendMessage uses the others.
     */
    private port77_struct port77 = new port77_struct();
    private int ChangeCPM;
    private int ChangePEN;
    private int ChangePEN2;
    private int ChangeVE1;
    private int SetScrMode;
    private int ChangeDOSEN;
    /**
     * The port is live only when this is 1. It stays 0 until Reset, so writes before the first
     * Reset are ignored; afterwards it follows ChangeDOSEN messages.
     */
    private int dosen;
    private JTextArea info;

    public PORT_77(Computer parent, ILogger logger) {
        super(parent, logger);

        info = new JTextArea(10, 20);
        control_area.add(info);
        ChangeCPM = RegisterSenderOfMessage("ChangeCPM");
        ChangePEN = RegisterSenderOfMessage("ChangePEN");
        ChangePEN2 = RegisterSenderOfMessage("ChangePEN2");
        ChangeVE1 = RegisterSenderOfMessage("ChangeVE1");
        SetScrMode = RegisterSenderOfMessage("SetScrMode");
        ChangeDOSEN = RegisterHandlerOfMessage("ChangeDOSEN");
    }

    public String getName() {
        return "System port (77h) of TURBO2+";
    }

    public int getInfo() {
        return COF_OUTPORT;
    }

    /**
     * Screen mode 0 is announced even if it was already 0, so listeners start from a known mode.
     */
    public void Reset() {
        port77.setValue(0);
        SendMessage(SetScrMode, new MsgEvent(port77.getScr_mode(), 0));
        dosen = 1;
    }

    public void OutPORT(int Port, byte Value) {
        // Matches when port bits 0, 1, 2 and 4 are set and bits 3 and 7 are clear. 0x77 passes
        // (0x77 & 0x17 = 0x17, 0x77 & 0x88 = 0) and 0xF7 fails on bit 7. 0x57 also passes because
        // bits 5 and 6 are not tested.
        if (((Port & 0x17) == 0x17) & ((Port & 0x88) == 0) & (dosen == 1)) {
            // Copy of the previous register, compared below so that messages go out only for
            // fields that changed.
            port77_struct tmp = new port77_struct();
            tmp.setValue(port77.getValue());
            port77.setValue(Value); // set for all bits
            // Bits 8–10 come from address lines A8, A9 and A14 and overwrite whatever the data
            // byte put there. Example: port 0x4377 with data 0x02 gives value 0x702, which is
            // scr_mode 2, pen 1, _cpm 1 and pen2 1.
            port77.setPen((Port & 0x100) >> 8);
            port77.set_cpm((Port & 0x200) >> 9);
            port77.setPen2((Port & 0x4000) >> 14);
            if (port77.getScr_mode() != tmp.getScr_mode()) SendMessage(SetScrMode, new MsgEvent(port77.getScr_mode(), 0));
            if (port77.get_cpm() != tmp.get_cpm()) SendMessage(ChangeCPM, new MsgEvent(port77.get_cpm(), 0));
            if (port77.getPen() != tmp.getPen()) SendMessage(ChangePEN, new MsgEvent(port77.getPen(), 0));
            if (port77.getPen2() != tmp.getPen2()) SendMessage(ChangePEN2, new MsgEvent(port77.getPen2(), 0));
            // A change of z_i is only logged. Changes of turbo, nop1 or ve0 send nothing, but they
            // still trigger the view refresh below.
            if (port77.getZ_i() != tmp.getZ_i())
                logger.log(1, "z_i = " + port77.getZ_i());
            if (port77.getVe1() != tmp.getVe1()) SendMessage(ChangeVE1, new MsgEvent(port77.getVe1(), 0));
            // Compares the whole packed value, so a change in any bit refreshes the view.
            if (port77.getValue() != tmp.getValue())
                updateControlArea();
        }
    }

    public void updateControlArea() {
        // A hidden view is skipped. Refresh happens only when the register changes, so the text
        // can stay out of date until the next change made while the view is visible.
        if (this.isVisible()) {
            String str = "scr_mode=" + port77.getScr_mode() + "\n" +
                    "turbo=" + port77.getTurbo() + "\n" +
                    "z_i=" + port77.getZ_i() + "\n" +
                    "ve1=" + port77.getVe1() + "\n" +
                    "ve0=" + port77.getVe0() + "\n" +
                    "pen=" + port77.getPen() + "\n" +
                    "_cpm=" + port77.get_cpm() + "\n" +
                    "pen2=" + port77.getPen2();
            // Selecting all and then replacing the selection swaps the whole text in one step.
            info.selectAll();
            info.replaceSelection(str);
        }
    }

    public void listener(int ID, MsgEvent event) {
        // Other message ids are ignored, and only p1 is read.
        if (ID == ChangeDOSEN)
            ChangeDOSEN(event.p1);
    }

    private void ChangeDOSEN(int DOSEN) {
        dosen = DOSEN;
    }

}
