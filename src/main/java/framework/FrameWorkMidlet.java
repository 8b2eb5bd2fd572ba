/*
 * Base MIDlet that keeps the Display and the running instance in statics.
 * VSERV_BCI_orgApp_Start_001 must run before getDisplay or getInstance return anything but null;
 * it shows the ScreenManager and then hands over to the subclass's init.
 */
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
		new VservAgent(this).showAtStart();
	}
    public void destroyApp(boolean flag) {
        // After destroy, getDisplay returns null; the end notifications are sent after that.
        display = null;
        new VservAgent(this).showAtEnd();
        new VSERV_BCI_CLASS_000(this).showAtEnd();
		
    }

    public final void VSERV_BCI_orgApp_Start_001() {
        display = Display.getDisplay(this);
        display.setCurrent(ScreenManager.getInstance());
        // instance is set before init, so init may already call getInstance.
        instance = this;
        init();
		
    }
	protected void startApp(){
	 new VservAgent(this).showAtStart();
	 new VSERV_BCI_CLASS_000(this).showAtStart();
	 	
	}
    private static Display display;
    private static FrameWorkMidlet instance;
}
