/*
 * Base class for emulated devices attached to a Computer. A subclass returns an OR of the COF_
 * masks from getInfo, and Computer then calls its matching memory or port hooks. The default hooks
 * do nothing and pass the previous value through. A getLoopPeriod other than -1 makes Computer
 * call Loop periodically. The constructor creates a ControlAreaOfComponent, whose painting calls
 * updateControlArea.
 */
package org.caltavel.compemu;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.caltavel.msgexchange.MsgClient;

public abstract class ComponentOfComputer extends MsgClient {
	public static final int COF_NONE=0; //mask
	public static final int COF_WRMEM=1; //mask
	public static final int COF_RDMEM=2; //mask
	public static final int COF_OUTPORT=4;//mask
	public static final int COF_INPORT=8;//mask
	
	protected Computer computer;
	protected ILogger logger;
	
	public ComponentOfComputer(Computer c, ILogger l){
		super(c, l);
		computer=c;
		logger=l;
		control_area=new ControlAreaOfComponent(this);
	}
	protected String strName="No name module";
	protected JPanel control_area;
	
	public JComponent getControl_area() {
		return control_area;
	}
	
	public int getInfo()
    {
        return 0;
    }
	
    public void WrMEM(int Addr, byte value) {
    }
    public byte RdMEM(int Addr, byte previous_value) {
        return previous_value;
    }
    public void OutPORT(int Addr, byte value) {
    }
    
    public byte InPORT(int Port, byte previous_value) {
        return previous_value;
    }
    
    public String getName() {
    	return strName;
    	}
    public boolean Init(){
    	return true;
    }
    public void Reset(){
    }
    public int getLoopPeriod()
    {
        return -1;
    }
    public void Loop() {
    }
    protected boolean isVisible(){
    	// visible only if both the enclosing container and the control area are visible
    	if ((((control_area.getParent().getParent()).isVisible())==true)&&(control_area.isVisible()==true))
    		return true;
    	else return false;
    }
    public void updateControlArea(){
    }
}
