package framework;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image drawn across the screen at offsetY, behind its owner's main panel.
 */
public class Backdrop {

	private ScreenBase owner;
	private Image image;
	public int offsetY;

	public Backdrop(ScreenBase owner) {
		this.owner = owner;
	}

	protected void paint(Graphics g) {
		if (image != null)
			g.drawImage(image, 0, offsetY, 0);
	}

	/**
	 * The backdrop is placed by its owner's refresh, through offsetY.
	 */
	public void layout() {
	}

	public final int getHeight() {
		return image != null ? image.getHeight() : 0;
	}

	public final void setImage(Image image) {
		this.image = image;
	}

	public final Image getImage() {
		return image;
	}

	public final void setY(int y) {
		offsetY = y;
	}

	/**
	 * The screen that this backdrop belongs to.
	 */
	public final ScreenBase getOwner() {
		return owner;
	}
}
