package framework;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A label of one or more lines, wrapped to its width. Align 4 or 7 centres the lines, any other
 * value puts them on the left.
 */
public final class Store extends Widget {

	String[] entries;
	private TextRenderer font;
	private int align;

	/**
	 * The flag is accepted for the callers' sake; it changes nothing.
	 */
	public Store(String text, int width, TextRenderer font, int align, boolean flag) {
		this.font = font;
		this.align = align;
		Vector lines = new Vector();
		WrappedLines wrapped = new WrappedLines(font, text, width - 4);
		while (wrapped.hasMoreElements()) {
			Object line = wrapped.nextElement();
			if (line != null)
				lines.addElement(line);
		}
		entries = new String[lines.size()];
		lines.copyInto(entries);
		setWidth(width);
		setHeight(entries.length * font.getFontHeight() + 4);
	}

	public final void paint(Graphics g) {
		for (int i = 0; i < entries.length; i++) {
			int y = 2 + i * font.getFontHeight();
			if (align == 4 || align == 7)
				font.drawText(g, entries[i], width >> 1, y, 4);
			else
				font.drawText(g, entries[i], 2, y, 1);
		}
	}
}
