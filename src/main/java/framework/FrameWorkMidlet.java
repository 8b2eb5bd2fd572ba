package framework;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class FrameWorkMidlet extends MIDlet {

	public abstract void init();

    public static Display getDisplay() {
        return display;
    }

    public static FrameWorkMidlet getInstance() {
        return instance;
    }

	
	public void pauseApp() {
	}

	public void VSERV_BCI_orgApp_Start_000(){
		VservAgent vsmidl1 = new VservAgent(this);
		vsmidl1.showAtStart();
	}
    public void destroyApp(boolean flag) {
        // getDisplay returns null from here on.
        display = null;
        VservAgent vsmidl = new VservAgent(this);
	vsmidl.showAtEnd();

        VSERV_BCI_CLASS_000 noAppJarMidlet = new VSERV_BCI_CLASS_000(this); 
	noAppJarMidlet.showAtEnd();		
		
    }

    /**
     * Display and instance are set before init so that init can use getDisplay and getInstance.
     */
    public final void VSERV_BCI_orgApp_Start_001() {
        display = Display.getDisplay(this);
        display.setCurrent(ScreenManager.getInstance());
        instance = this;
        init();
		
    }
	/**
	 * Only notifies the agents; the framework screen is made current by
	 * VSERV_BCI_orgApp_Start_001.
	 */
	protected void startApp(){
	 VservAgent vsmidl1 = new VservAgent(this);
	 vsmidl1.showAtStart();
		
	 VSERV_BCI_CLASS_000 noAppJarMidlet = new VSERV_BCI_CLASS_000(this); 
	 noAppJarMidlet.showAtStart();	 
	 	
	}
    private static Display display;
    private static FrameWorkMidlet instance;
}
