/*
 * Shows a text block in a scrolling panel just above the command bar, with the backdrop placed
 * directly over the panel; the overlay and backdrop are created on first request.
 */
package framework;

import javax.microedition.lcdui.Graphics;

public class TextScreen extends ScreenBase {
	protected Backdrop footer;
	private CommandBar toolbar;
	private ScrollableList scroll;
	private Store body;

	public TextScreen (String text, TextRenderer font, int align) {
		System.out.println("text:" + text);
		scroll = new ScrollableList();
		scroll.setWidth(DisplayHolder.getInstance().getWidth());
		body = new Store(text,
			DisplayHolder.getInstance().getWidth(), font, align, false);
		// The body is at least an eighth of the display height, for example 40 on a 320-pixel
		// display.
		if(body.getHeight() < (DisplayHolder.getInstance().getHeight() >> 3)) {
			body.setHeight(DisplayHolder.getInstance().getHeight() >> 3);
		}
		scroll.add(body);
		footer = getBackdrop();
		toolbar = getOverlay();
		// body and scroll must exist by this point, because CommandBar.refresh calls back into
		// this class's refresh, which reads them.
		toolbar.refresh();
		footer.layout();
		refresh();
		setState(1);
	}

	public final void refresh() {
		if(body.getHeight() + getOverlay().getBarHeight() +
			getBackdrop().getHeight() > DisplayHolder.getInstance().getHeight()) {
			// With a 320-pixel display, a 20-pixel bar, a 30-pixel backdrop and a 400-pixel body,
			// the panel gets 240-20-30=190 and its y offset becomes 320-20-190=110.
			this.scroll.setHeight( ( (DisplayHolder.getInstance().getHeight() * 3) >> 2) -
				getOverlay().getBarHeight() - getBackdrop().getHeight());
		} else {
			this.scroll.setHeight(this.body.getHeight());
		}
		this.scroll.setFocusOffset(0, DisplayHolder.getInstance().getHeight() -
			getOverlay().getBarHeight() - this.scroll.getHeight());
		Backdrop backdrop = getBackdrop();
		backdrop.offsetY = scroll.getTopOffset() - getBackdrop().getHeight();
		DisplayHolder.getInstance().refresh();
	}

	public final CommandBar getOverlay() {
		if(toolbar == null)
			toolbar = new CommandBar(this);
		return toolbar;
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	public Backdrop getBackdrop() {
		if(footer == null)
			footer = new Backdrop(this);
		return footer;
	}

	public final ScrollableList getMainPanel() {
		return scroll;
	}
}
