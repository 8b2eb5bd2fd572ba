/*
 * Draws a bar along the bottom of the display with an optional left and right text item, a
 * background image or fill colour, and turns taps or soft-key presses on those items into listener
 * events 1 (left) and 2 (right). Adding text or an image calls refresh, which reruns layout to
 * recompute the bar height and item positions from the display size and then asks the owning
 * screen to refresh.
 */
package framework;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CommandBar {
	
	private TextRenderer font;
	private int barHeight;
	private int barWidth;
	private Image background;
	private ScreenBase owner;
	private ScrollingTextItem leftItem;
	private ScrollingTextItem rightItem;
	private EventSink listener;
	/**
	 * A value of -1 means no fill, so paint skips the rectangle.
	 */
	private int backgroundColor = -1;

	protected CommandBar(ScreenBase owner) {
		this.owner = owner;
		layout();
	}

	public final String getLabel(int i) {
		return rightItem != null ? rightItem.lines[0] : "";
	}

	/**
	 * The left item is tested first, so when both items contain the point only event 1 fires;
	 * without a listener nothing is consumed.
	 */
	protected final boolean handlePointer(int x, int y) {
		if(listener != null) {
			if(leftItem != null) {
				if (ImageScaler.contains(leftItem, x, y)) {
					listener.onEvent(1, this, null);
					return true;
				}
			}
			if(rightItem != null) {
				if (ImageScaler.contains(rightItem, x, y)) {
					listener.onEvent(2, this, null);
					return true;
				}
			}
		}

		return false;
	}

	public final boolean handleKey(int key) {
		if(listener != null) {
			if(leftItem != null && key == PlatformKeys.leftSoftKey) {
				listener.onEvent(1, this, null);
				return true;
			} else if(rightItem != null && key == PlatformKeys.rightSoftKey) {
				listener.onEvent(2, this, null);
				return true;
			}
		}

		return false;
	}

	public final void setListener(EventSink listener) {
		this.listener = listener;
	}

	/**
	 * barHeight only grows through the max steps until a background image replaces it outright.
	 * The left item is sized before that step and the right item after it. Example: font height 14
	 * gives 16, a left item of 20 raises the height to 20, and a background of 18 then sets 18, so
	 * the left item is 20 tall and the right one 18.
	 */
	private void layout() {
		barWidth = DisplayHolder.getInstance().getWidth();
		if (font != null)
			barHeight = Math.max(barHeight, font.getFontHeight() + 2);
		if (leftItem != null)
			barHeight = Math.max(barHeight, leftItem.getHeight());
		if (rightItem != null)
			barHeight = Math.max(barHeight, rightItem.getHeight());
		if (leftItem != null) {
			leftItem.setHeight(barHeight);
			leftItem.setPosition(0,
				DisplayHolder.getInstance().getHeight() - leftItem.getHeight());
		}
		if (background != null)
			barHeight = background.getHeight();
		if (rightItem != null) {
			rightItem.setHeight(barHeight);
			rightItem.setPosition(
				DisplayHolder.getInstance().getWidth() - rightItem.getWidth(),
				DisplayHolder.getInstance().getHeight() - rightItem.getHeight());
		}
	}

	public final void addBar(Image image) {
		background = image;
		// This grows barHeight without a relayout; the next layout sets the height to exactly the
		// image height.
		barHeight = Math.max(barHeight, background.getHeight());
	}

	public final void paint(Graphics g) {
		if (backgroundColor != -1) {
			g.setColor(backgroundColor);
			g.fillRect(0,
				DisplayHolder.getInstance().getHeight() - barHeight,
				barWidth, barHeight);
		}
		if (background != null)
			g.drawImage(background, 0,
				DisplayHolder.getInstance().getHeight() - barHeight,
				0);
		if (leftItem != null)
			leftItem.render(g);
		if (rightItem != null)
			rightItem.render(g);
	}

	/**
	 * Slot Graphics.LEFT is the left item and Graphics.RIGHT the right. Other slots replace
	 * nothing but still store the font and relayout. Null text or a null font is ignored.
	 */
	public final void addText(int slot, String text, TextRenderer font) {
		if (text == null || font == null)
			return;

		this.font = font;

		if (slot == Graphics.LEFT)
			leftItem = new ScrollingTextItem(text, font);
		else if (slot == Graphics.RIGHT)
			rightItem = new ScrollingTextItem(text, font);

		refresh();
	}

	public final void refresh() {
		layout();
		owner.refresh();
	}

	public final int getBarHeight() {
		return barHeight;
	}

	/**
	 * Any slot other than Graphics.LEFT targets the right item; if that item does not exist yet,
	 * the image is dropped but the bar still refreshes.
	 */
	public final void addImage(int slot, Image image) {
		ScrollingTextItem sti = slot == Graphics.LEFT ? leftItem : rightItem;
		if (sti != null)
			sti.setImage(image, slot);
		refresh();
	}
}
