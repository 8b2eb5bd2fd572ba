/*
 * Image scroller that lays a movable, resizable overlay over a background. setImages comes first:
 * it records the overlay's original size, which sets the zoom limits. In mode 0, arrows move the
 * overlay one pixel and scroll when it leaves the view, and 1 and 3 zoom; in mode 2, arrows scroll
 * the view. FIRE or 5 switches between the two modes. getMergedImage flattens the background and
 * overlay at the current offset.
 */
package framework;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ZoomImageScreen extends ImageScroller {

	public ZoomImageScreen(int viewWidth, int viewHeight) {
		super(null, viewWidth, viewHeight);
		Command[] availableCommands = new Command[3];
		Command[] availableCommands2 = new Command[3];	
		availableCommands[0] = new Command("Mode-Move " + "\u221A", Command.ITEM,
				2);
		availableCommands[1] = new Command("Mode-Resize " + "\u221A",
				Command.ITEM, 2);
		availableCommands[2] = new Command("Mode-View " + "\u221A", Command.ITEM,
				2);
		availableCommands2[0] = new Command("Mode-Move ", Command.ITEM,
				2);
		availableCommands2[1] = new Command("Mode-Resize ",
				Command.ITEM, 2);
		availableCommands2[2] = new Command("Mode-View ", Command.ITEM,
				2);		
		
		Command backCommand = new Command("Back", Command.BACK, 1);
		Command saveCommand = new Command("Save", Command.BACK, 1);
		
	}

	// Shrinks the overlay by one pixel while it stays larger than a quarter of its original size
	public final void zoomOut() {
		// The floor is a quarter of the original size, replaced by 6 only when the quarter rounds
		// to 0: an original 3 wide gives 6, an original 20 wide gives 5.
		int minWidth = originalWidth >> 2;
		int minHeight = originalHeight >> 2;
		if (minWidth == 0) {
			minWidth = 6;
		}
		if (minHeight == 0) {
			minHeight = 6;
		}
		if (minWidth < overlay.getWidth() && minHeight < overlay.getHeight()) {
			int width;
			int height;

			// The height of a landscape image or the width of a portrait one changes by one pixel,
			// and the other side is rescaled with 6 fractional bits; 80x40 shrinks to height 39
			// and width ((80*39)<<6)/40>>6 = 78. A square counts as portrait.
			if (originalHeight < originalWidth) { // Landscape
				height = overlay.getHeight() - 1;
				width = ((overlay.getWidth() * height) << 6) / overlay.getHeight() >> 6;
			} else { // Portrait
				width = overlay.getWidth() - 1;
				height = ((overlay.getHeight() * width) << 6) / overlay.getWidth() >> 6;
			}
			// Each step scales from original rather than from the current overlay.
			overlay = ImageScaler.scale(original, width, height);
		}
		// The refresh runs even when the size limit blocked the change.
		ScreenManager.getInstance().refresh();

	}

	// Grows the overlay by one pixel while it stays smaller than four times its original size
	public final void zoomIn() {
		// Growth stops once either side reaches four times the original size; portrait 40x80 grows
		// to width 41 and height ((80*41)<<6)/40>>6 = 82.
		if (((originalWidth << 2) > overlay.getWidth())
				&& ((originalHeight << 2) > overlay.getHeight())) {
			int width;
			int height;

			if (originalHeight < originalWidth) { // Landscape
				height = overlay.getHeight() + 1;
				width = ((overlay.getWidth() * height) << 6) / overlay.getHeight() >> 6;
			} else { // Portrait
				width = overlay.getWidth() + 1;
				height = ((overlay.getHeight() * width) << 6) / overlay.getWidth() >> 6;
			}
			overlay = ImageScaler.scale(original, width, height);
		}
		ScreenManager.getInstance().refresh();
	}

	protected final void layout() {
		if (getImage() != null && overlay != null) {
			// Each content side is the larger of the background and the overlay on that axis.
			int newWidth = Math.max(getImage().getWidth(), overlay.getWidth());
			int newHeight = Math.max(getImage().getHeight(), overlay.getHeight());
			if (newWidth > getViewWidth()) {
				setImageWidth(newWidth);
				if (newHeight > getViewHeight()) {
					setImageWidth(getImageWidth() + 7);
				}
				// The thumb length works out to about (view - 9)² / content width in fixed point;
				// a 240 view over 480 content gives 111.
				setHThumbLength(((getViewWidth() - 7 - 2) * 100 << 14) / getImageWidth()
						* (getViewWidth() - 7 - 2) / 100 >> 14);
				resetHThumbOffset(0);
				resetHScroll(0);
			}
			if (newHeight > getViewHeight()) {
				setImageHeight(newHeight);
				if (getImageWidth() > getViewWidth()) {
					// When both axes are larger than the view, the view height is reduced by 7.
					setViewHeight(getViewHeight() - 7);
				}
				setVThumbLength(((getViewHeight() - 7 - 2) * 100 << 14) / getImageHeight()
						* (getViewHeight() - 7 - 2) / 100 >> 14);
				resetVThumbOffset(0);
				resetVScroll(0);
			}

			// Centres the overlay within the visible part of the background; a 300-wide
			// background, a 240 view and a 100-wide overlay give (240 - 100) >> 1 = 70, and an
			// overlay larger than the view gives a negative offset.
			offsetX = (Math.min(getImage().getWidth(), getViewWidth()) - overlay.getWidth()) >> 1;
			offsetY = (Math.min(getImage().getHeight(), getViewHeight()) - overlay.getHeight()) >> 1;
		}
	}

	public final void setImages(Image background, Image overlay) {
		// overlay and original start as the same Image; the original size goes into statics shared
		// by every ZoomImageScreen.
		this.overlay = overlay;
		original = overlay;
		if (overlay != null) {
			originalWidth = overlay.getWidth();
			originalHeight = overlay.getHeight();
		}
		super.setImage(background);
		if (overlay != null) {
			setHStep(overlay.getWidth());
			setVStep(overlay.getHeight());
		}
	}

	public final Image getMergedImage() {
		// A mutable image the size of the background; anchor 0 draws from the top-left, and
		// overlay parts outside the image are clipped.
		Image composite = Image.createImage(getImage().getWidth(), getImage()
				.getHeight());
		Graphics g = composite.getGraphics();
		g.drawImage(getImage(), 0, 0, 0);
		g.drawImage(overlay, offsetX, offsetY, 0);

		return composite;
	}

	protected final void paintContent(Graphics g) {
		g.drawImage(overlay, offsetX, offsetY, 0);
		// The centre cursor is drawn only in move mode.
		if (mode == 0) {
			ImageScaler.drawCursor(g, offsetX + (overlay.getWidth() >> 1),
					offsetY + (overlay.getHeight() >> 1));
		}
	}

	protected final boolean handleDrag(int x, int y) {
		// Centres the overlay on the touched point in content coordinates; each axis changes only
		// while the overlay still overlaps the background on that axis.
		int x2 = x + getHScroll() - (overlay.getWidth() >> 1);
		int y2 = y + getVScroll() - (overlay.getHeight() >> 1);
		if (y2 > -overlay.getHeight() && y2 < getImage().getHeight()) {
			offsetY = y2;
		}
		if (x2 > -overlay.getWidth() && x2 < getImage().getWidth()) {
			offsetX = x2;
		}

		return super.handleDrag(x, y);
	}

	protected final boolean handleGameAction(int gameAction, int code) {
		// The old offsets let the method report whether the overlay moved.
		int i = offsetX;
		int j = offsetY;

		if (gameAction == Canvas.FIRE || code == '5') {
			if (mode == 2) {
				mode = 0;
			} else {
				mode = 2;
			}
			return true;
		}

		if (mode == 2) {
			super.handleGameAction(gameAction, code);
		} else if (code == '1') {
			zoomIn();
		} else if (code == '3') {
			zoomOut();
		}
		if (mode == 0) {
			if (gameAction == Canvas.UP && offsetY > -overlay.getHeight()) {
				offsetY--;
			} else if (gameAction == Canvas.DOWN
					&& offsetY < getImage().getHeight()) {
				offsetY++;
			} else if (gameAction == Canvas.LEFT && offsetX > -overlay.getWidth()) {
				offsetX--;
			} else if (gameAction == Canvas.RIGHT
					&& offsetX < getImage().getWidth()) {
				offsetX++;
			}
			// When the content is taller than the view, the right-edge test leaves 7 pixels less
			// room.
			int k = getImageHeight() > getViewHeight() ? 7 : 0;
			// If the step pushed the overlay past the visible edge in its direction, the
			// superclass scrolls the view and its result is returned.
			if ((gameAction == Canvas.LEFT && offsetX < getHScroll())
					|| (gameAction == Canvas.RIGHT && offsetX + overlay.getWidth() > getHScroll()
							+ getViewWidth() - k)
					|| (gameAction == Canvas.UP && offsetY < getVScroll())
					|| (gameAction == Canvas.DOWN && offsetY
							+ overlay.getHeight() > getVScroll()
							+ getViewHeight())) {

				return super.handleGameAction(gameAction, code);
			}
		}
		// Otherwise the method returns true only if the offsets changed, whatever else the key
		// did.
		return i != offsetX || j != offsetY;
	}

	private Image original;
	private Image overlay;
	private int offsetX;
	private int offsetY;
	private int mode = 0;
	/**
	 * Static, so setImages on any instance changes the zoom limits of all instances.
	 */
	private static int originalWidth;
	private static int originalHeight;
}
