/*
 * Single-line text widget that paints through a ScrollingTextItem. Any non-arrow key or a click
 * swaps the display to a native TextBox. OK copies the TextBox text into the item; BACK resets the
 * TextBox to the item's text. Both return the display to the ScreenManager. Size, layout and
 * invalidate calls are forwarded to the item so it matches the widget.
 */
package framework;

import synoto.Assets;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public final class TextEditor extends Widget implements CommandListener {
	public TextEditor(int inputMode, TextRenderer font) {

		itemData = new ScrollingTextItem("" , font);
		// The native editor holds at most 0xFF (255) characters and uses the caller's input-mode
		// constraints.
		textBox = new TextBox("", "", 0xFF, inputMode);
		backCommand = new Command(Assets.getString(16),
				Command.BACK, 1);
		okCommand = new Command(Assets.getString(20),
				Command.OK, 0);
		textBox.addCommand(okCommand);
		textBox.addCommand(backCommand);
		textBox.setCommandListener(this);
		// The height is one font line plus 4 pixels, and the width defaults to the full screen
		// width.
		setHeight(font.getFontHeight() + 4);
		super.setBackgroundColor(0xff00);
		setWidth(ScreenManager.getInstance().getWidth());
	}

	public final void layout() {

		// layout starts the item and invalidate stops it, so these two calls come in pairs.
		itemData.start();
		super.layout();
	}

	public final void invalidate() {

		itemData.stop();
		super.invalidate();
	}

	public final void setWidth(int w) {

		itemData.setWidth(w);
		super.setWidth(w);
	}

	public final void setText(String newText) {
		itemData.setText(newText);

	}

	public final String getText() {
		// Returns only the item's first lines entry.
		return itemData.lines[0];
	}

	public final void setHeight(int h) {
		itemData.setHeight(h);
		super.setHeight(h);
	}

	public final void paint(Graphics g) {

		itemData.paint(g);
	}

	public final boolean handleKey(int key, int code) {
		// Arrow game actions return false without being handled; every other key opens the
		// TextBox.
		if (code != Canvas.UP && code != Canvas.DOWN
				&& code != Canvas.LEFT && code != Canvas.RIGHT) {
			FrameWorkMidlet.getDisplay().setCurrent(textBox);

			return true;
		}
		return false;
	}

	public final void commandAction(Command com, Displayable display) {
		if (com.equals(okCommand)) {

			itemData.setText(textBox.getString());

			FrameWorkMidlet.getDisplay().setCurrent(
					ScreenManager.getInstance());

		} else if (com.equals(backCommand)) {
			// BACK throws away the edit by refilling the TextBox with the last accepted text, so
			// the next open shows that text.
			textBox.setString(itemData.lines[0]);

			FrameWorkMidlet.getDisplay().setCurrent(
					ScreenManager.getInstance());

		}
	}

	protected final boolean handleClick(int x, int y) {
		// A click acts like FIRE and opens the editor before the superclass handles the click.
		handleKey(Canvas.FIRE, Canvas.FIRE);
		return super.handleClick(x, y);
	}

	private TextBox textBox;
	private Command okCommand;
	private Command backCommand;
	private ScrollingTextItem itemData;
}
