/*
 * Core of the emulated machine and its Swing window. Components are registered with addComponent;
 * while enabled, they sit in the dispatch lists chosen by their getInfo mask, and RdMEM, WrMEM,
 * InPORT and OutPORT pass every bus access through those lists in order. Step runs one CPU
 * instruction, converts the T-states spent into emulated microseconds and counts down each
 * periodic component loop. Run starts a Clock thread that calls Step and WaitForRealTime until
 * Stop changes the state. Step and the state accessors are synchronized because the buttons and
 * the Clock call them from different threads.
 */
package org.caltavel.compemu;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.caltavel.msgexchange.MsgManager;

public abstract class Computer extends MsgManager implements KeyListener {
	
	/**
	 * Entry in components for one added component; enable tells whether it is currently in the
	 * dispatch lists and loops.
	 */
	class DataOfComponent {
		ComponentOfComputer component;
		boolean enable;
		long time_of_WrMEM;
		long time_of_RdMEM;
		long time_of_InPORT;
		long time_of_OutPORT;
		public DataOfComponent(ComponentOfComputer component, boolean enable) {
			super();
			this.component = component;
			this.enable = enable;
			time_of_InPORT=0;
			time_of_OutPORT=0;
			time_of_RdMEM=0;
			time_of_WrMEM=0;
		}
		public DataOfComponent(){
		}
	}


    /**
     * Emulated time in microseconds; Run and Reset zero it and Step advances it.
     */
    private long time_of_run=0;
    private long time_of_start_loop=0;
    /**
     * CPU T-state count at the end of the previous Step; Step charges only the difference.
     */
    private int lastTState=0;

    public static final int COMP_STOPPED = 1;
    public static final int COMP_RUNNING = 2;

    
    private Clock clock;
    
    private JTabbedPane ComponentsControls;
    private ComputerListener listener;
    /**
     * Holds a DataOfComponent entry for every added component, enabled or not. The four lists
     * below hold only enabled components, and their order is the order of dispatch.
     */
    private ArrayList components = new ArrayList();
    private ArrayList components_WrMEM = new ArrayList(); 
    private ArrayList components_RdMEM = new ArrayList(); 
    private ArrayList components_OutPORT = new ArrayList(); 
    private ArrayList components_InPORT = new ArrayList();
    
    JTabbedPane getComponentsControls() {
        return ComponentsControls;
    }
    
    /**
     * Returns false when the component was never added or is already disabled. Otherwise the
     * component leaves every list selected by its current getInfo mask, and its LoopInfo is
     * dropped. Its entry stays in components so that enableComponent can bring it back.
     */
    public boolean disableComponent(ComponentOfComputer component) {
        Iterator it=components.iterator();
        DataOfComponent data;
        while(true){
        	if(!it.hasNext()) return false;
            data=(DataOfComponent)it.next();
            if(data.component==component && data.enable) break;
        }
        int i;
        ComponentOfComputer comp;
        int conf=component.getInfo();
        if ((conf & ComponentOfComputer.COF_WRMEM)!=0)
            for (i = 0, it = components_WrMEM.iterator(); it.hasNext() ; i++) {
            	comp =(ComponentOfComputer)it.next();
            	if (comp == component) {
            		// Leaving the loop right after the removal keeps the iterator from being used
            		// on the changed list.
            		components_WrMEM.remove(comp);
            		break;
            	}
            }
        if ((conf & ComponentOfComputer.COF_RDMEM)!=0)
            for (i = 0, it = components_RdMEM.iterator(); it.hasNext() ; i++) {
            	comp =(ComponentOfComputer)it.next();
            	if (comp == component) {
            		components_RdMEM.remove(comp);
            		break;
            	}
            }
        if ((conf & ComponentOfComputer.COF_OUTPORT)!=0)
            for (i = 0, it = components_OutPORT.iterator(); it.hasNext() ; i++) {
            	comp =(ComponentOfComputer)it.next();
            	if (comp == component) {
            		components_OutPORT.remove(comp);
            		break;
            	}
            }
        if ((conf & ComponentOfComputer.COF_INPORT)!=0)
            for (i = 0, it = components_InPORT.iterator(); it.hasNext() ; i++) {
            	comp =(ComponentOfComputer)it.next();
            	if (comp == component) {
            		components_InPORT.remove(comp);
            		break;
            	}
            }
        if(component.getLoopPeriod()!=-1){
        	LoopInfo loop;
            for (i = 0, it = loops.iterator(); it.hasNext() ; i++) {
            	loop =(LoopInfo)it.next();
            	if (loop.component == component) {
            		loops.remove(loop);
            		break;
            	}
            }
        }
        data.enable=false;
		return true;
    }

    /**
     * Returns false only when the component was never added. An already enabled component is left
     * alone, so no list gets it twice.
     */
    public boolean enableComponent(ComponentOfComputer component) {
        Iterator it=components.iterator();
        DataOfComponent data;
        while(true){
        	if(!it.hasNext()) return false;
            data=(DataOfComponent)it.next();
            if(data.component==component) break;
        }
        if (!data.enable) {
            int conf=component.getInfo();
            if ((conf & ComponentOfComputer.COF_WRMEM)!=0) components_WrMEM.add(component);
            if ((conf & ComponentOfComputer.COF_RDMEM)!=0) components_RdMEM.add(component);
            if ((conf & ComponentOfComputer.COF_OUTPORT)!=0) components_OutPORT.add(component);
            if ((conf & ComponentOfComputer.COF_INPORT)!=0) components_InPORT.add(component);
            int loop_time=component.getLoopPeriod();
            if(loop_time!=-1){
            	LoopInfo l=new LoopInfo(component, loop_time , loop_time);
            	loops.add(l);
            	findSmallestPeriodOfLoop();
            }
            data.enable=true;
            
        }
        return true;
    }


    protected Container container;
    private ScreenOfComputer screen;

    private long realTimeOfStart;
    protected URL url;
    public URL getUrl() {
		return url;
	}
    protected int state;
	private CPU CPU;
    
    /**
     * Runs one instruction. At the default 285 ns tick, an instruction of 11 T-states adds
     * 11*285/1000 = 3 microseconds, with the remainder dropped; 4 T-states add 1140/1000 = 1.
     */
    public synchronized int Step(boolean trace) {
    	time_of_start_loop=time_of_run;
        CPU.Step(trace);
        int Tstates = CPU.getTStates();
        time_of_run+=((Tstates-lastTState)*tick_period)/1000;
        lastTState=Tstates;
        Iterator it; 
        for(it=loops.iterator();it.hasNext();){
        	LoopInfo loop=(LoopInfo)it.next();
        	// Each countdown loses the microseconds this step took. At 0 or below, Loop runs and
        	// the countdown restarts at the full period, so overshoot is not carried: with 2 left
        	// and a 3-microsecond step it goes to -1, Loop runs, and it becomes LoopPeriod.
        	loop.RestBeforeLoop -= time_of_run - time_of_start_loop;
        	if(loop.RestBeforeLoop<=0){
        		loop.component.Loop();
            	loop.RestBeforeLoop=loop.LoopPeriod;
            	findSmallestPeriodOfLoop();
        	}
        }
        return 0;
    }
    
    /**
     * Starts at 0xff and hands each reading component the result so far, in list order, so a later
     * component can override an earlier one. With no reader enabled the bus reads 0xff.
     */
    public byte RdMEM(int Addr) {
        byte result = (byte)0xff;
        ComponentOfComputer component;
        for (Iterator it = components_RdMEM.iterator(); it.hasNext() ;) {
            component = (ComponentOfComputer) it.next();
            result = component.RdMEM(Addr, result);
        }
        return result;
    }
    
    /**
     * Every enabled writing component receives each write, in list order.
     */
    public void WrMEM(int Addr, byte Value) {
        ComponentOfComputer component;
        for (Iterator it = components_WrMEM.iterator(); it.hasNext() ;) {
            component = (ComponentOfComputer) it.next();
            component.WrMEM(Addr, Value);
        }
    }
    
    /**
     * Chains the same way as RdMEM, starting from 0xff.
     */
    public byte InPORT(int Port) {
        byte result = (byte)0xff;
        ComponentOfComputer component;
        for (Iterator it = components_InPORT.iterator(); it.hasNext() ;) {
            component = (ComponentOfComputer) it.next();
            result = component.InPORT(Port, result);
        }
        return result;
    }
    
    public void OutPORT(int Port, byte Value) {
        ComponentOfComputer component;
        for (Iterator it = components_OutPORT.iterator(); it.hasNext() ;) {
            component = (ComponentOfComputer) it.next();
            component.OutPORT(Port, Value);
        }
    }
    
    /**
     * Resets every added component, disabled ones included, after the CPU and the emulated clock.
     */
    public void Reset() {
        CPU.Reset();
        time_of_run=0;
        time_of_start_loop=0;
        DataOfComponent data;
        for (Iterator it = components.iterator(); it.hasNext() ;) {
            data =(DataOfComponent)it.next();
            data.component.Reset();
        }
    }
    
    public int getInstruction(StringBuffer buf, int offset) {
        return 0;
    }
    
    /**
     * Returns at once when already running. The state is set before the thread starts so the
     * Clock's loop condition holds on its first check.
     */
    public int Run() {
        if(getState()==COMP_RUNNING) return 0; // one Clock steps the CPU
        clock=new Clock("Clock",this, logger);
        setState(COMP_RUNNING);
        time_of_run=0;
        realTimeOfStart=(new Date()).getTime();
        clock.start();
        logger.log(1,CPU.toString()+" "+lastTState);
        return 0;
    }
    
    void WaitForRealTime() { // a step of the Clock that puts time_of_run ahead of the real time waits for it
    	// time_of_run/1000 is emulated milliseconds. After 5,000,000 microseconds of emulation and
    	// 4,800 ms of real time it sleeps 200 ms; when emulation is behind, it does not wait.
    	long ahead=time_of_run/1000-((new Date()).getTime()-realTimeOfStart);
    	if(ahead>0) try { Thread.sleep(ahead); } catch(InterruptedException e) { }
    }
    
    public void Stop() {
    	 // The Clock leaves its loop after the step in progress. Speed is emulated ms times 100
    	 // over real ms: 2,000,000 microseconds in 4,000 ms gives 200000/4000 = 50%.
    	 setState(COMP_STOPPED);
         long realTimeOfStop=(new Date()).getTime();
         logger.log(1,"Time of run: "+(realTimeOfStop-realTimeOfStart)+" ms, "+time_of_run+"mks.");
         logger.log(1,"Speed: "+(time_of_run/10)/(realTimeOfStop-realTimeOfStart)+"%");
         logger.log(1,CPU.toString()+" "+lastTState);
    }
    
    /**
     * Each key event goes to every registered keyboard handler in the order they were added.
     */
    public void keyTyped(KeyEvent e){
        Iterator it=keyboards.iterator();
        while(it.hasNext()){
            KeyboardOfComputer kbd=(KeyboardOfComputer)it.next();
            kbd.keyTyped(e);
        }
    }

    public void keyPressed(KeyEvent e){
        Iterator it=keyboards.iterator();
        while(it.hasNext()){
            KeyboardOfComputer kbd=(KeyboardOfComputer)it.next();
            kbd.keyPressed(e);
        }
    }

    public void keyReleased(KeyEvent e){
        Iterator it=keyboards.iterator();
        while(it.hasNext()){
            KeyboardOfComputer kbd=(KeyboardOfComputer)it.next();
            kbd.keyReleased(e);
        }
    }

    /**
     * Fails when the component was never added. Otherwise the component leaves the dispatch lists
     * through disableComponent before its entry and its control tab are dropped.
     */
    public boolean delComponent(ComponentOfComputer component) {
        logger.log(1,String.format("Deleting component <%s> ... ", component.getName()));
        Iterator it=components.iterator();
        DataOfComponent data;
        while(true){
        	if(!it.hasNext()) {
                logger.log(1,"Failure");
                return false;
            }
            data=(DataOfComponent)it.next();
            if(data.component==component) break;
        }
		
        disableComponent(component);
        components.remove(data);
        ComponentsControls.remove(component.getControl_area());
        logger.log(1, "Ok");
        return true; 
    }

    /**
     * The entry starts disabled so that enableComponent's check passes and puts the component in
     * the lists. This happens before Init, and a failed Init is only logged, leaving the component
     * enabled.
     */
    public void addComponent(ComponentOfComputer component){
    	DataOfComponent component_item=new DataOfComponent(component, false);
    	ComponentsControls.addTab(component.getName(), component.getControl_area());
        components.add(component_item);
        enableComponent(component);
        logger.log(1,"Adding component "+component.getName()+"...");
        if(component.Init())
            logger.log(1, "Ok");
        else
            logger.log(1, "Failure");
    }
    
    /**
     * Matches by identity and returns false when the image is not in the list.
     */
    public boolean delImage(Image256 image){
        Iterator it=images.iterator();
        Image256 tmpImage;
        while(true){
        	if(!it.hasNext()) return false;
        	tmpImage=(Image256)it.next();
        	if(tmpImage==image) break;	
        }
        images.remove(image);
        return true;
    }
    public void addImage(Image256 image){
        images.add(image);
    }
    /**
     * Continues the walk begun by getFirstImage over the shared current_image iterator, with null
     * marking the end. Adding or removing images during a walk makes the next call throw
     * ConcurrentModificationException.
     */
    Image256 getNextImage() {
    	if(current_image.hasNext())
    		return (Image256)current_image.next();
    	else return null;
    }
    /**
     * Restarts the walk; returns null when there are no images.
     */
    Image256 getFirstImage() {
    	current_image=images.iterator();
    	Image256 cur_img=current_image.hasNext() ? (Image256)current_image.next() : null;
    	return cur_img;
    }   
    boolean delKeyboardHandler(KeyboardOfComputer kbd) {
        keyboards.remove(kbd);
        return true;
    }
    public void addKeyboardHandler(KeyboardOfComputer kbd) {
        keyboards.add(kbd);
    }
    long getCPUClock(){
    	return frequency;
    }
    void setCPUClock(long frq){
    	frequency=frq;
    }
    
    public void Int(int Vector) {
        CPU.Interrupt(Vector);
    }
    
    public CPU getCPU() {
    	return CPU;
    }
    
    public void setCPU(CPU cpu) {
        CPU = cpu;
    }
    
   
    
     public synchronized int getState() {
    	 return state; 
    }
    /**
     * Synchronized with getState, so a state written by Stop on the event thread is seen by the
     * Clock thread.
     */
    public synchronized void setState(int newstate) {
    	 state=newstate;
    }
    
    private ArrayList images = new ArrayList();
    private ArrayList keyboards = new ArrayList();
	private Iterator current_image; //for getNextImage method
    private ArrayList loops = new ArrayList();
    private int smallest_loop;
    private long frequency,tick_period;
    private ILogger logger;
    
    /**
     * Takes the first element without a check, so loops must be non-empty. Its callers invoke it
     * only right after a loop is added or while iterating over loops.
     */
    private void findSmallestPeriodOfLoop(){
    	Iterator it = loops.iterator();
    	LoopInfo loop=(LoopInfo)it.next();
    	smallest_loop=loop.RestBeforeLoop;
		while(it.hasNext()){
			loop=(LoopInfo)it.next();
			if(loop.RestBeforeLoop<smallest_loop) smallest_loop=loop.RestBeforeLoop;
		}
    }
    /**
     * Builds a tab pane with tabs on the left side. The Screen tab holds the screen and the run
     * buttons, and the Controls tab holds one tab per component; key events from the screen come
     * to this object.
     */
    public Computer(Container container, ILogger logger, URL url ) {
    	
        this.logger=logger;
        this.container=container;
        this.url=url;
        container.setLayout(new FlowLayout());
        JTabbedPane controls =new JTabbedPane(JTabbedPane.LEFT);
        JPanel screen_panel = new JPanel(new BorderLayout() );
        JPanel controls_panel=new JPanel();
        screen=new ScreenOfComputer(this,logger);
        screen_panel.add("North", screen);
        ComponentsControls=new JTabbedPane();
        ComponentsControls.addChangeListener(new ComponentsControlsListener(this));
        controls_panel.add(ComponentsControls);
        controls.addTab("Screen", screen_panel);
        
        controls.addTab("Controls", controls_panel);
        container.add(controls);
        JButton StepButton = new JButton("Step");
        JButton RunButton = new JButton("Run");
        JButton StopButton = new JButton("Stop");
        JButton ResetButton = new JButton("Reset");
        JButton Step10Button = new JButton("Step 10");
        
        // Following 5 event registrations might be placed in the same handler,
        // as Computer and its' control elements do one and the same. However, the idea contradicts inner classes.
        StepButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { Step(true);}});
        RunButton.addActionListener(new ActionListener() { public void actionPerformed( ActionEvent e) { Run();}});
        StopButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { Stop();}});
        ResetButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { Reset();}});
        // Runs ten traced Steps in a row on the event thread; because Step is synchronized, none
        // of them overlaps a step of a running Clock.
        Step10Button.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            for(int i = 0; i < 10; i++) Step(true); }});
        
        Box screen_buttons = Box.createHorizontalBox(); // buttons for STEp, RUN and so on.
        screen_buttons.add(StepButton);
        screen_buttons.add(RunButton);
        screen_buttons.add(StopButton);
        screen_buttons.add(ResetButton);
        screen_buttons.add(Step10Button);
        screen_panel.add("South", screen_buttons);
        // screen handles the keyboard input.
        screen.addKeyListener(this);
        listener=new ComputerListener(this, logger, screen);
        RegisterHandlerOfMessage(listener,"RedrawImages");
        smallest_loop = 20000;
        frequency=3500000; // 3.5 MHz
        // Integer division turns 1000000000/3500000 into 285, not 285.7.
        tick_period=1000000000/frequency; // in ns
        time_of_run=0;
        time_of_start_loop=0;
        current_image=images.iterator();
    }
}
