/*
 * Paints a bar backdrop chosen by the constructor flag. The top bar draws two fixed words centred
 * in the left and right quarters; the bottom bar, placed just above the main panel and exit bar,
 * draws the optional label at its left edge.
 */
package app.screen;

import framework.Backdrop;
import framework.ScreenBase;
import framework.ScreenManager;
import framework.TextRenderer;

import synoto.Assets;

import javax.microedition.lcdui.Graphics;

public final class LogoScreen extends Backdrop {

	public LogoScreen(ScreenBase base, TextRenderer font, boolean top) {
		super(base);
		this.font = font;
		topBar = top;
		if (topBar) {
			setImage(Assets.getInstance().getTopBar());
		} else {
			setImage(Assets.getInstance().getExitBar());
		}
		// Scales 10 pixels by screen height over 640, so a 320-high screen gives 5; the field is
		// static, so each new instance overwrites it for all of them.
		topMargin = (10 * ScreenManager.getInstance().getHeight())/640;
		if (!topBar) { 
			// The bottom bar's top is the screen height minus the main panel, the exit bar and
			// this bar's own image.
			setY(ScreenManager.getInstance().getHeight() 
					 - getOwner().getMainPanel().getHeight() 
					 - Assets.getInstance().getExitBar().getHeight()
					 - getImage().getHeight());
		}
	}

	public final void setLabel(String s) {
		label = s;
	}

	public final int getBarHeight() {
		if (topBar) {
			return Assets.getInstance().getTopBar().getHeight();
		}
		return Assets.getInstance().getExitBar().getHeight();
	}

	protected final void paint(Graphics g) {
		super.paint(g);
		int w = ScreenManager.getInstance().getWidth();
		// The text line sits halfway between topMargin and the bar bottom, and align 7 centres the
		// words on that point.
		int h = topMargin + ((getBarHeight() - topMargin) >> 1);
		if (topBar) {
			font.drawText(g, "Fun", w >> 2, h, 7, false);
			font.drawText(g, "Pix", (w * 3) >> 2, h, 7, false);
		} else {
			if (label != null) {
				int y = ScreenManager.getInstance().getHeight()
						 - getOwner().getMainPanel().getHeight() 
						 - Assets.getInstance().getExitBar().getHeight()
						 - getImage().getHeight();
				// Recomputes the bar top exactly as the constructor does, then centres the font
				// height within the bar image.
				y += (getImage().getHeight()-font.getFontHeight()) >> 1;	
				font.drawText(g, label, 4, y, 1);
			}
		}
	}

	private TextRenderer font;
	private boolean topBar;
	private String label;
	private static int topMargin = 10;
}
