package framework;

import javax.microedition.lcdui.Graphics;

/**
 * A screen made of a backdrop, a main panel and a command bar. Any of the getters may return null.
 */
public abstract class ScreenBase {

	private EventSink listener; 
	private int state = 0; 

	public abstract void refresh();
	
	public abstract ScrollableList getMainPanel();

	public abstract CommandBar getOverlay();

	public abstract Backdrop getBackdrop(); 

	public final EventSink getListener() {
		return listener;
	}

	protected final void pressContent(int x, int y) {
		if (getMainPanel() != null)
			getMainPanel().handlePress(x, y);
	}

	protected final void dragContent(int x, int y) {
		if (getMainPanel() != null)
			getMainPanel().handleDrag(x, y);
	}

	/**
	 * The command bar gets the pointer first. The main panel sees the click only when the bar is
	 * absent or does not take it.
	 */
	protected final void clickContent(int x, int y) {
		if ((getOverlay() == null)
				|| (!getOverlay().handlePointer(x, y)))
			if (getMainPanel() != null)
			getMainPanel().handleClick(x, y);
	}

	/**
	 * Painted back to front, so the command bar sits on top of the panel.
	 */
	public void paint(Graphics g) { // all-round paint method
		if (getBackdrop() != null)
			getBackdrop().paint(g); // draw the backdrop, if it exists
		if (getMainPanel() != null)
			getMainPanel().render(g); // draw the main panel/window
		if (getOverlay() != null)
			getOverlay().paint(g); // draw the command bar, if it exists
	}

	/**
	 * Only the bar and panel present now receive the listener. Items added to the panel later get
	 * it through add.
	 */
	public final void setListener(EventSink newListener) {
		listener = newListener; // set the listener

		if (getOverlay() != null)
			getOverlay().setListener(listener); // set the listener of the overlay
		
		if (getMainPanel() != null)
			getMainPanel().attachListener(listener); // set the listener of the main panel
	}

	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}

}
