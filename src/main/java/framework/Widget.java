package framework;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of every item placed on a panel. Positions are relative to the parent. render draws the
 * background, the subclass's paint and the border at the widget's place. Activating a widget (FIRE
 * or a tap) sends event 0 with the widget as source.
 */
public abstract class Widget {

	protected int x;
	protected int y;
	protected int width;
	protected int height;
	protected boolean visible = true;
	protected boolean focusable = true;
	/**
	 * A tap on a focus-locked item does not move the list's focus.
	 */
	protected boolean focusLocked = false;
	protected boolean focused = false;

	private Widget parent;
	private EventSink listener;
	private int backgroundColor = -1;
	/**
	 * Fill colour while focused; -1 takes the parent's, and the background colour when neither is
	 * set.
	 */
	private int foregroundColor = -1;
	/**
	 * Frame colour while focused; -1 draws no frame.
	 */
	private int borderColor = -1;
	/**
	 * Drawn while focused, and always when there is no icon image.
	 */
	private Image backgroundImage;
	/**
	 * Drawn instead of the background image while not focused.
	 */
	private Image iconImage;

	public abstract void paint(Graphics g);

	public final void render(Graphics g) {
		if (!visible)
			return;
		g.translate(x, y);
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.clipRect(0, 0, width, height);
		int highlight = foregroundColor != -1 || parent == null ? foregroundColor : parent.foregroundColor;
		int fill = focused && highlight != -1 ? highlight : backgroundColor;
		if (fill != -1) {
			g.setColor(fill);
			g.fillRect(0, 0, width, height);
		}
		Image image = !focused && iconImage != null ? iconImage : backgroundImage;
		if (image != null)
			g.drawImage(image, 0, 0, 0);
		paint(g);
		if (focused && borderColor != -1) {
			g.setColor(borderColor);
			g.drawRect(0, 0, width - 1, height - 1);
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		g.translate(-x, -y);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * The top edge in the parent's coordinates, which pointer handlers subtract to get local
	 * coordinates.
	 */
	public final int getTopOffset() {
		return y;
	}

	public final void setParent(Widget parent) {
		this.parent = parent;
	}

	public final Widget getParent() {
		return parent;
	}

	public void attachListener(EventSink listener) {
		this.listener = listener;
	}

	public final EventSink getListener() {
		return listener;
	}

	/**
	 * A disabled widget never takes the focus.
	 */
	public final void setEnabled(boolean enabled) {
		focusable = enabled;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	/**
	 * Lays the widget out as it comes on screen.
	 */
	public void start() {
		layout();
	}

	/**
	 * Marks the widget for a new layout when it comes back.
	 */
	public void stop() {
		invalidate();
	}

	protected void layout() {
	}

	public void invalidate() {
	}

	public boolean handleKey(int keyCode, int gameAction) {
		if (gameAction == Canvas.FIRE)
			return activate();
		return false;
	}

	public boolean handleKeyRepeat(int keyCode, int gameAction) {
		return false;
	}

	protected boolean handlePress(int x, int y) {
		return false;
	}

	protected boolean handleDrag(int x, int y) {
		return false;
	}

	protected boolean handleClick(int x, int y) {
		return activate();
	}

	private boolean activate() {
		if (listener == null)
			return false;
		listener.onEvent(0, this, null);
		return true;
	}

	public final void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public final void setForegroundColor(int color) {
		foregroundColor = color;
	}

	public final void setBorderColor(int color) {
		borderColor = color;
	}

	/**
	 * The widget takes the image's size.
	 */
	public final void setBackgroundImage(Image image) {
		backgroundImage = image;
		if (image != null) {
			setWidth(image.getWidth());
			setHeight(image.getHeight());
		}
	}

	public final void setIconImage(Image image) {
		iconImage = image;
	}

	public void onVisibilityChange(boolean isVisible) {
	}

	public void onLayoutChanged(int width) {
	}

	public void onOrientationChanged(int dir) {
	}

	protected boolean onDismiss(int reason, int flags) {
		return false;
	}
}
