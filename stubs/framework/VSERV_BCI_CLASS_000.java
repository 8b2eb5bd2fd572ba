package framework;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad service, which shows an ad when the MIDlet starts and ends. It shows none and
 * uses no network: at the start it starts a FrameWorkMidlet, at the end it ends the MIDlet.
 */
public final class VSERV_BCI_CLASS_000 {

	private MIDlet midlet;

	public VSERV_BCI_CLASS_000(MIDlet midlet) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		if (midlet instanceof FrameWorkMidlet)
			((FrameWorkMidlet) midlet).VSERV_BCI_orgApp_Start_001();
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
