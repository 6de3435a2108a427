/*
 * Turns writes to ports with low byte 0xFF into ChangePalette messages. Each message carries the
 * last border value as the colour index and the written byte as the colour. Border, dosen and pen2
 * are kept only from received ChangeBorder, ChangeDOSEN and ChangePEN2 messages. Because dosen
 * starts at 0, no palette message goes out until a ChangeDOSEN with value 1 arrives.
 */
package org.caltavel.compemu.turbo2;

import org.caltavel.compemu.ComponentOfComputer;
import org.caltavel.compemu.Computer;
import org.caltavel.compemu.ILogger;
import org.caltavel.msgexchange.MsgEvent;

public class TURBO2_PORT_FF extends ComponentOfComputer {
    public TURBO2_PORT_FF(Computer c, ILogger logger) {
        super(c, logger);
        computer = c;
        ChangeBorder = RegisterHandlerOfMessage("ChangeBorder");
        ChangePEN2 = RegisterHandlerOfMessage("ChangePEN2");
        ChangeDOSEN = RegisterHandlerOfMessage("ChangeDOSEN");
        ChangePalette = RegisterSenderOfMessage("ChangePalette");
    }

    public String getName() {
        return "Port FFh";
    }

    public int getInfo() {
        return COF_OUTPORT | COF_INPORT;
    }

    /**
     * Clears nothing, so border, dosen and pen2 survive a reset.
     */
    public void Reset() {
    }

    public void OutPORT(int Port, byte Value) {
        // Requires all three conditions: port low byte 0xFF, dosen equal to 1 and pen2 equal to 0.
        // Otherwise the write is dropped.
        if (((Port & 0xFF) == 0xFF) & (dosen == 1) & (pen2 == 0))
            SendMessage(ChangePalette, new MsgEvent(border, Value));
    }

    public byte InPORT(int Port, byte PrevValue) {
        return PrevValue;
    }

    /**
     * Only stores the index used by the next palette write.
     */
    private void BorderChanged(int Border, int x) {
        border = Border;
    }

    private void ChangePEN2(int PEN2, int x) {
        pen2 = PEN2;
    }

    private void ChangeDOSEN(int DOSEN, int x) {
        dosen = DOSEN;
    }

    public void listener(int ID, MsgEvent event) {
        if (ID == ChangeBorder) BorderChanged(event.p1, event.p2);
        else if (ID == ChangeDOSEN) ChangeDOSEN(event.p1, event.p2);
        else if (ID == ChangePEN2) ChangePEN2(event.p1, event.p2);
    }

    private Computer computer;
    private int border;
    private int ChangePEN2;
    private int ChangeBorder;
    private int ChangeDOSEN;
    private int ChangePalette;
    private int pen2;
    private int dosen;
}
