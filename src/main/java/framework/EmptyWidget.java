package framework;

import javax.microedition.lcdui.Graphics;

/**
 * Takes part in layout but draws nothing.
 */
public final class EmptyWidget extends Widget {
	
	public final void paint(Graphics g) {
		// do nothing, this is all!
	}

}
