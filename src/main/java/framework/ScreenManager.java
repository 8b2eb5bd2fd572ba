package framework;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The app's one canvas. It shows one screen at a time, passes keys and pointer events to it, keeps
 * the drag deltas, and paints the screen and the busy state.
 */
public final class ScreenManager extends Canvas {

	private static ScreenManager instance;
	private ScreenBase current;
	private boolean busy;
	private int lastX;
	private int lastY;
	private int dragDeltaX;
	private int dragDeltaY;
	/**
	 * The list that takes the keys of an open selection, if any.
	 */
	public ScrollableList focusList;

	private ScreenManager() {
		setFullScreenMode(true);
		PlatformKeys.init(this);
	}

	public static synchronized ScreenManager getInstance() {
		if (instance == null)
			instance = new ScreenManager();
		return instance;
	}

	public final ScreenBase getCurrentScreen() {
		return current;
	}

	/**
	 * Makes the screen current. Its main panel is laid out afresh, so the first focusable item
	 * takes the focus.
	 */
	public final void show(ScreenBase screen) {
		if (current != null && current.getMainPanel() != null) {
			current.getMainPanel().setFocused(false);
			current.getMainPanel().stop();
		}
		current = screen;
		ScrollableList panel = screen.getMainPanel();
		if (panel != null) {
			panel.start();
			panel.setFocused(true);
		}
		refresh();
	}

	public final void showBusy() {
		busy = true;
		refresh();
	}

	public final void hideBusy() {
		busy = false;
		refresh();
	}

	public final void refresh() {
		repaint();
	}

	public final int getDragDeltaX() {
		return dragDeltaX;
	}

	public final int getDragDeltaY() {
		return dragDeltaY;
	}

	protected final void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		ScreenBase screen = current;
		if (screen != null)
			screen.paint(g);
		if (busy) {
			int size = getWidth() >> 3;
			int left = (getWidth() - size * 3) >> 1;
			int top = (getHeight() - size) >> 1;
			g.setColor(0xFFFFFF);
			g.fillRect(left - size, top - size, size * 5, size * 3);
			g.setColor(0x000000);
			for (int i = 0; i < 3; i++)
				g.fillArc(left + i * size + (size >> 2), top + (size >> 2), size >> 1, size >> 1, 0, 360);
		}
	}

	/**
	 * The command bar takes its soft keys first; every other key goes to the main panel.
	 */
	protected final void keyPressed(int keyCode) {
		ScreenBase screen = current;
		if (screen == null || isModal(screen))
			return;
		if (screen.getOverlay() == null || !screen.getOverlay().handleKey(keyCode))
			if (screen.getMainPanel() != null)
				screen.getMainPanel().handleKey(keyCode, getGameAction(keyCode));
		refresh();
	}

	protected final void keyRepeated(int keyCode) {
		ScreenBase screen = current;
		if (screen != null && !isModal(screen) && screen.getMainPanel() != null)
			screen.getMainPanel().handleKeyRepeat(keyCode, getGameAction(keyCode));
		refresh();
	}

	private static boolean isModal(ScreenBase screen) {
		return screen instanceof PopupPanel && ((PopupPanel) screen).modal;
	}

	protected final void pointerPressed(int x, int y) {
		lastX = x;
		lastY = y;
		dragDeltaX = 0;
		dragDeltaY = 0;
		if (current != null && !isModal(current))
			current.pressContent(x, y);
		refresh();
	}

	protected final void pointerDragged(int x, int y) {
		dragDeltaX = x - lastX;
		dragDeltaY = y - lastY;
		lastX = x;
		lastY = y;
		if (current != null && !isModal(current))
			current.dragContent(x, y);
		refresh();
	}

	protected final void pointerReleased(int x, int y) {
		if (current != null && !isModal(current))
			current.clickContent(x, y);
		refresh();
	}
}
