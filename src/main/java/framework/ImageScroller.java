/*
 * Shows an image larger than its area and scrolls it by game-action keys, key repeats and pointer
 * drags, drawing 7-pixel scrollbars with arrows along the right and bottom edges.
 * computeScrollbars derives the scrollable extents and thumb lengths from the image and view sizes
 * and resets scrolling to zero. Every scroll change then goes through updateThumbs so the thumb
 * offsets follow hScroll and vScroll. paint draws the image shifted by the offsets, lets
 * subclasses add content through paintContent in that same shifted space, then draws the bars in
 * fixed widget coordinates.
 */
package framework;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageScroller extends Widget {

	private int vStep; 
	private int hStep; 
	private int hScroll; 
	private int vScroll; 
	private int vThumbOffset; 
	private int vThumbLength; 
	private int hThumbOffset; 
	private int hThumbLength;
	/**
	 * Visible area; viewHeight is 7 less than the widget height when a horizontal bar takes the
	 * bottom edge.
	 */
	private int viewWidth; 
	private int viewHeight; 
	/**
	 * Scrollable extent: 0 unless the image exceeds the view on that axis, so that axis cannot
	 * scroll; the width gains 7 pixels when both bars show.
	 */
	private int imageWidth; 
	private int imageHeight; 

	private Image image = null;

	/**
	 * Key code of the previous repeat event; Integer.MAX_VALUE after resetKeyRepeat, so the next
	 * event counts as a new key.
	 */
	private int lastKeyCode; 
	private int repeatCount;

	private boolean backgroundHidden = false; 

	public ImageScroller(Image img, int width, int height) {
		super();
		computeScrollbars(); 
		// Default steps are a quarter of the current size, e.g. 120 pixels gives 30.
		hStep = getWidth() >> 2; 
		vStep = getHeight() >> 2; 
		setWidth(width); 
		setHeight(height); 
		setBackgroundColor(0xffffff); 
		setImage(img);
	}


	public void setImage(Image img) {
		image = img; 
		viewWidth = getWidth(); 
		viewHeight = getHeight(); 
		computeScrollbars(); 
	}


	protected void computeScrollbars() {
		viewWidth = getWidth(); 
		viewHeight = getHeight(); 
		// Nothing of an earlier image's extent or scroll is kept.
		imageWidth = 0;
		imageHeight = 0;
		hScroll = 0;
		vScroll = 0;
		if (image == null)
			return; 
		if (image.getWidth() > viewWidth) {
			imageWidth = image.getWidth(); 
			if (image.getHeight() > viewHeight)
				imageWidth += 7; 
			// Thumb length is track squared over extent, where the track is the view minus the
			// 7-pixel bar and 2 pixels; the shift by 14 keeps fraction bits through the division.
			// E.g. viewWidth 109 (track 100) and extent 400 give 100*100/400 = 25.
			hThumbLength = (((((viewWidth - 7) - 2) * 100) << 14) / imageWidth)
					* ((viewWidth - 7) - 2) / 100 >> 14; 
			hThumbOffset = 0; 
			hScroll = 0; 
		}
		if (image.getHeight() > viewHeight) {
			imageHeight = image.getHeight(); 
			// A horizontal bar covers the bottom 7 pixels, so the vertical view shrinks by that
			// much before its thumb is sized.
			if (imageWidth > viewWidth)
				viewHeight -= 7; 
			vThumbLength = (((((viewHeight - 7) - 2) * 100) << 14) / imageHeight)
					* ((viewHeight - 7) - 2) / 100 >> 14; 
			vThumbOffset = 0; 
			vScroll = 0; 
		}

		updateThumbs(); 
	}


	public final void hideBackground(boolean hide) {
		backgroundHidden = hide; 
	}


	public final void paint(Graphics g) {
		// Image and subclass content are drawn in scrolled coordinates; translating back
		// afterwards keeps the bars in place.
		g.translate(-hScroll, -vScroll);
		if (!backgroundHidden && image != null)
			g.drawImage(image, 0, 0, 0);
		paintContent(g);
		g.translate(hScroll, vScroll); 

		// White track, dark thumb and an arrow at each end; the horizontal block below does the
		// same along the bottom edge.
		if (imageHeight > viewHeight) {
			g.setColor(0xffffff); 
			g.fillRect(getWidth() - 7, 0, 7, viewHeight);
			g.setColor(0x2448);
			g.fillRect((getWidth() - 7), vThumbOffset, 7, vThumbLength);
			drawArrow(g, (getWidth() - 3) - 1, 0,
					8, 2);
			drawArrow(g, (getWidth() - 3) - 1, viewHeight - 1,
					8, 3);
		}
		if (imageWidth > viewWidth) {
			g.setColor(0xffffff); 
			g.fillRect(0, getHeight() - 7, getWidth(), 7);
			g.setColor(0x2448);
			g.fillRect(hThumbOffset, getHeight() - 7, hThumbLength, 7);
			drawArrow(g, 0, (getHeight() - 3) - 1,
					8, 0);
			drawArrow(g, getWidth() - 1, (getHeight() - 3) - 1,
					8, 1);
		}
	} 


	/**
	 * Draws width/2 lines that widen by one pixel on each side from the tip at (x, y): 0 points
	 * left, 1 right, 2 up, 3 down, so width 8 gives a 7-pixel base. The caller's stroke style is
	 * restored afterwards.
	 */
	private static void drawArrow(Graphics g, int x, int y, int width, int direction) {
		int style = g.getStrokeStyle();
		g.setStrokeStyle(Graphics.SOLID); 

		for (int i = 0; i < width / 2; i++) {
			switch (direction) {
			case 0: 
				g.drawLine(x + i, y - i, x + i, y + i);
				break;
			case 1: 
				g.drawLine(x - i, y - i, x - i, y + i);
				break;
			case 2: 
				g.drawLine(x - i, y + i, x + i, y + i); 
				break;
			case 3: 
				g.drawLine(x - i, y - i, x + i, y - i); 
				break;
			default:
				break;
			}
		}
		g.setStrokeStyle(style);
	} 


	protected void paintContent(Graphics g) {
		
	}
	

	private final void updateThumbs() {
		int percentage;
		if (imageHeight > viewHeight) 
		{
			// The thumb's far end tracks the share of the image shown up to the view's far edge,
			// with the shift by 6 keeping fraction bits. E.g. viewHeight 100, imageHeight 400,
			// vScroll 100: percentage 50, end 96*50/100 = 48, and with thumb length 20 the offset
			// is 28.
			percentage = (((vScroll + viewHeight) << 6) * 100 / imageHeight) >> 6;
			vThumbOffset = ((((((viewHeight - 3) - 1) * percentage) << 14) / 100) >> 14)
					- vThumbLength;
			// At the start the thumb is pinned just below the arrow.
			if (vScroll == 0)
				vThumbOffset = 4;
		}
		if (imageWidth > viewWidth) 
		{
			percentage = (((hScroll + viewWidth) << 6) * 100 / imageWidth) >> 6; 
			hThumbOffset = ((((((viewWidth - 3) - 1) * percentage) << 14) / 100) >> 14)
					- hThumbLength;
			if (hScroll == 0) 
				hThumbOffset = 4; 
		}
	} 


	public final boolean resetKeyRepeat() {
		repeatCount = 0; 
		lastKeyCode = Integer.MAX_VALUE; 
		return true;
	}

	
	/**
	 * More than four consecutive repeats of the same key apply four steps per event, so holding a
	 * key speeds up; a different key code restarts the count.
	 */
	public final boolean handleKeyRepeat(int type, int keyCode) {
		
		if (lastKeyCode != keyCode) {
			lastKeyCode = keyCode;
			repeatCount = 0; 
		} else
			repeatCount++;

		if (repeatCount > 4) { 
			for (int i = 0; i < 4; i++)
				handleKey(type, keyCode);
		} else
			handleKey(type, keyCode);
		return true; 
	}
	
		
	public final boolean handleKey(int type, int keyCode) {
		
		// keyCode is handed over as the game code; only when no scroll happened does Widget's own
		// handling run.
		if (handleGameAction(keyCode, type))
			return true; 

		return super.handleKey(type, keyCode);
	}
	

	protected boolean handleDrag(int dragX, int dragY) {
		
		
		// Deltas are negated, so the scroll offset moves opposite to the reported drag delta.
		int vDelta = -DisplayHolder.getInstance().getDragDeltaY();
		int hDelta = -DisplayHolder.getInstance().getDragDeltaX();
		
		int oldVScroll = vScroll; 
		int oldHScroll = hScroll; 
		if (canScrollV()) 
		{

			if (vDelta > 0) 
			{

				// After stepping, the offset is pulled back to imageHeight - height if it passed
				// that end; in the other direction it is held at 0.
				if (vScroll + height < imageHeight)
					vScroll += vDelta;
				if (vScroll + height > imageHeight)
					vScroll = imageHeight - height;
			} 
			else if (vDelta < 0) 
			{
				
				if (vScroll > 0)
					vScroll -= Math.abs(vDelta);

				if (vScroll < 0) { 
					vScroll = 0;

				}
			}
		}
		if (canScrollH()) {
		
			if (hDelta > 0) {
		
				if (hScroll + viewWidth < imageWidth) 
					hScroll += hDelta;
				if (hScroll + viewWidth > imageWidth)
					hScroll = imageWidth - viewWidth; 
			} else {
				
				if (hScroll > 0)
					hScroll -= Math.abs(hDelta);
				if (hScroll < 0)
					hScroll = 0; 
			}
		}

		// Thumbs are recomputed only when an offset changed; otherwise the drag goes on to Widget.
		if ((vScroll != oldVScroll) || (hScroll != oldHScroll)) {
			updateThumbs();
			return true; // paint
		}

		return super.handleDrag(dragX, dragY);
	}
	

	protected boolean handleGameAction(int gameCode, int keyCode) {
		boolean repaint = false; 
		int oldHScroll = hScroll; // keep old scroller positions -
		int oldVScroll = vScroll; // to see if positions have changed
		
		int i = 0; 

		// scroll one step in the direction of the game action
		switch (gameCode) {
		case Canvas.UP:
			if (canScrollV()) {
				i = vStep;
				vScroll -= i; 

				if (vScroll < 0) // reached the top?
					vScroll = 0; // adjust Y-position
			}
			break;
		case Canvas.RIGHT:
			// RIGHT and DOWN step by the smaller of the step and the remaining distance, e.g.
			// imageHeight 400, viewHeight 100, vScroll 280, vStep 30 moves by 20 to 300; UP and
			// LEFT subtract a full step and clamp at 0.
			if (hScroll + viewWidth < imageWidth) {
				if (canScrollH()) {
					i = (imageWidth - hScroll) - viewWidth;
					if (i > hStep)
						i = hStep; 
					hScroll += i; 
				}
			}
			break;
		case Canvas.LEFT:
			if (canScrollH()) {
				i = hStep; 
				hScroll -= i; 
				if (hScroll < 0)
					hScroll = 0; 
			}
			break;
		case Canvas.DOWN:
			if (vScroll + viewHeight < imageHeight) {
				if (canScrollV()) {
					i = (imageHeight - vScroll) - viewHeight;
					if (i > vStep)
						i = vStep;
					vScroll += i; 
				}
			}
			break;
		default:
			break;
		}
		// update the thumb's offset
		updateThumbs();

		// repaint if movement occurred
		if (oldHScroll != hScroll || oldVScroll != vScroll)
			repaint = true;
		
		return repaint;
	}


	public final Image getImage() {
		return image;
	}


	protected final int getHScroll() {
		return hScroll;
	}


	protected final int getVScroll() {
		return vScroll;
	}


	public final int getImageHeight() {
		return imageHeight;
	}


	public final int getImageWidth() {
		return imageWidth;
	}


	protected final int getViewWidth() {
		return viewWidth;
	}


	protected final int getViewHeight() {
		return viewHeight;
	}


	/**
	 * Lets subclasses override the extents and view size that computeScrollbars derives; thumbs
	 * are not recomputed here.
	 */
	protected final void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}


	protected final void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}



	/**
	 * The argument is not read; the offset becomes 0, as in the three methods below.
	 */
	protected final void resetHThumbOffset(int i) {
		hThumbOffset = 0;
	}



	protected final void resetVThumbOffset(int i) {
		vThumbOffset = 0;
	}


	protected final void resetHScroll(int i) {
		hScroll = 0;
	}


	protected final void resetVScroll(int i) {
		vScroll = 0;
	}


	protected final void setViewHeight(int viewHeight) {
		this.viewHeight = viewHeight;
	}


	protected final void setVThumbLength(int thumbLength) {
		vThumbLength = thumbLength;
	}


	protected final void setHThumbLength(int thumbLength) {
		hThumbLength = thumbLength;
	}

	
	public final void setVStep(int step) {
		vStep = step;
	}

	public final void setHStep(int step) {
		hStep = step;
	}
	/**
	 * imageWidth stays 0 when the image fits horizontally, so this is false then.
	 */
	private boolean canScrollH() {
		if (imageWidth > viewWidth)
			return true;
		return false;
	}
	private boolean canScrollV() {
		if (imageHeight > viewHeight)
			return true;
		return false;
	}
}
