package framework;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A grid of images, three to a row, one of them chosen. Arrows and taps move the choice; FIRE or a
 * tap on the chosen image sends event 0.
 */
public final class ChoiceList extends Widget {

	private static final int COLUMNS = 3;
	private Image[] frames = new Image[0];
	private int selected = 0;

	public ChoiceList(int width, int height) {
		setWidth(width);
		setHeight(height);
	}

	public final void setFrames(Image[] frames) {
		this.frames = frames;
		selected = 0;
	}

	public final int getSelectedIndex() {
		return selected;
	}

	private int rows() {
		return (frames.length + COLUMNS - 1) / COLUMNS;
	}

	public final void paint(Graphics g) {
		int cellWidth = width / COLUMNS;
		int cellHeight = height / Math.max(1, rows());
		for (int i = 0; i < frames.length; i++) {
			int left = (i % COLUMNS) * cellWidth;
			int top = (i / COLUMNS) * cellHeight;
			if (frames[i] != null)
				g.drawImage(frames[i], left + (cellWidth >> 1), top + (cellHeight >> 1),
						Graphics.HCENTER | Graphics.VCENTER);
			if (i == selected) {
				g.setColor(0xFFFF00);
				g.drawRect(left + 1, top + 1, cellWidth - 3, cellHeight - 3);
				g.drawRect(left + 2, top + 2, cellWidth - 5, cellHeight - 5);
			}
		}
	}

	public final boolean handleKey(int keyCode, int gameAction) {
		int next = selected;
		if (gameAction == Canvas.LEFT)
			next--;
		else if (gameAction == Canvas.RIGHT)
			next++;
		else if (gameAction == Canvas.UP)
			next -= COLUMNS;
		else if (gameAction == Canvas.DOWN)
			next += COLUMNS;
		else
			return super.handleKey(keyCode, gameAction);
		if (next < 0 || next >= frames.length)
			return false;
		selected = next;
		return true;
	}

	/**
	 * A tap chooses the image under it, and a tap on the chosen one picks it.
	 */
	protected final boolean handleClick(int x, int y) {
		int cellWidth = width / COLUMNS;
		int cellHeight = height / Math.max(1, rows());
		int index = (y - getTopOffset()) / cellHeight * COLUMNS + (x - getX()) / cellWidth;
		if (index < 0 || index >= frames.length)
			return false;
		if (index == selected)
			return super.handleClick(x, y);
		selected = index;
		return true;
	}
}
