/*
 * Draws strings in one fixed Font and colour. It works out alignment offsets itself and always
 * draws from the top-left anchor, then restores the Graphics colour and font. The size queries
 * return -1 when Font.getFont gave null.
 */
package framework;

import synoto.StringTable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

	/**
	 * Scratch buffer for reversing text, shared by every drawText call on this renderer.
	 */
	private StringBuffer buffer = new StringBuffer();

	public TextRenderer(int face, int style, int size, int color) {
		font = Font.getFont(face, style, size);
		this.color = color;
	}

	public final int getFontHeight() {
		if (font != null) {
			return font.getHeight();
		}
		return -1;
	}

	public final int charWidth(char ch) {
		if (font != null) {
			return font.charWidth(ch);
		}
		return -1;
	}

	public final int stringWidth(String text) {
		if (font != null) {
			return font.stringWidth(text);
		}
		return -1;
	}

	public final void drawText(Graphics g, String text, int x, int y, int align) {
		// Mirroring happens only when PlatformKeys.isLegacyPlatform and StringTable.isActive are
		// both true.
		drawText(g, text, x, y, align, 
				  PlatformKeys.isLegacyPlatform() 
					&& StringTable.isActive());
	}

	public final void drawText(Graphics g, String text, int x, int y, int align, boolean rtl)
	{
		if (rtl) { // Mirror RTL text
			buffer.delete(0, buffer.length());
			buffer.append(text);
			// Reverses the character order, so "abc" is drawn as "cba".
			buffer.reverse();
			text = buffer.toString();
		}

		if (font != null) {
			// align: 2 right, 4 horizontal center, 3 vertical center, 7 both centers
			if (align == 2) {
				x -= stringWidth(text);
			}
			// Example: align 7 with text 40 wide and a font 12 high at (100, 50) draws from (80,
			// 44); other values, such as 1, use (x, y) unchanged as the top-left corner.
			if (align == 4 || align == 7) {
				x -= stringWidth(text) >> 1;
			}

			if (align == 3 || align == 7) {
				y -= font.getHeight() >> 1;
			}

			int oldColor = g.getColor();
			Font oldFont = g.getFont();

			g.setColor(color);
			g.setFont(font);
			g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
			g.setFont(oldFont);
			g.setColor(oldColor);
		}
	}

	private int color;
	Font font;
}
