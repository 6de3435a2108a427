/*
 * Keeps a 4-bit border colour from writes to ports whose low three bits equal 6, and broadcasts
 * ChangeBorder whenever the value changes. Reads return the bus value unchanged.
 */
package org.caltavel.compemu.turbo2;

import org.caltavel.compemu.ComponentOfComputer;
import org.caltavel.compemu.Computer;
import org.caltavel.compemu.ILogger;
import org.caltavel.msgexchange.MsgEvent;

public class TURBO2_PORT_FE extends ComponentOfComputer {
    public TURBO2_PORT_FE(Computer c, ILogger logger) {
        super(c, logger);
        computer = c;
        ChangeBorder = RegisterSenderOfMessage("ChangeBorder");
    }

    /**
     * Always sends ChangeBorder, even if border was already 0.
     */
    public void Reset() {
        border = 0;
        SendMessage(ChangeBorder, new MsgEvent(border, 0));
    }

    public String getName() {
        return "Port FEh";
    }

    public int getInfo() {
        return COF_OUTPORT | COF_INPORT;
    }

    public byte InPORT(int Port, byte PrevValue) {
        return PrevValue;
    }

    public void OutPORT(int Port, byte Value) {
        if ((Port & 0x7) == 6) {
            int prev = border;
            border = Value & 7;
            // Port bit 3 clear adds 8. For example, Value 5 written to port 0xFE gives 5, and
            // written to port 0xF6 gives 13.
            border |= (Port & 8) != 0 ? 0 : 8;
            if (border != prev) SendMessage(ChangeBorder, new MsgEvent(border, 0));
        }
    }

    private Computer computer;
    private int border;
    private int ChangeBorder;
}
