package framework;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Static helpers for images, hit tests, text measures, clipping, small drawings and the log.
 */
public final class ImageScaler {

	private static int savedClipX;
	private static int savedClipY;
	private static int savedClipWidth;
	private static int savedClipHeight;

	/**
	 * Nearest-neighbour scaling to width x height, keeping alpha.
	 */
	public static Image scale(Image image, int width, int height) {
		int sourceWidth = image.getWidth();
		int sourceHeight = image.getHeight();
		int[] source = new int[sourceWidth * sourceHeight];
		image.getRGB(source, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
		int[] target = new int[width * height];
		for (int row = 0; row < height; row++) {
			int sourceRow = row * sourceHeight / height * sourceWidth;
			for (int col = 0; col < width; col++)
				target[row * width + col] = source[sourceRow + col * sourceWidth / width];
		}
		return Image.createRGBImage(target, width, height, true);
	}

	/**
	 * Whether (x, y), in the widget's parent coordinates, lies on the widget.
	 */
	public static boolean contains(Widget widget, int x, int y) {
		return x >= widget.getX() && x < widget.getX() + widget.getWidth()
				&& y >= widget.getY() && y < widget.getY() + widget.getHeight();
	}

	/**
	 * Case-insensitive substring test.
	 */
	public static boolean contains(String text, String part) {
		return text.toLowerCase().indexOf(part.toLowerCase()) != -1;
	}

	/**
	 * The squared distance, which is enough for comparing distances.
	 */
	public static int distance(int x1, int y1, int x2, int y2) {
		return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
	}

	public static int measureHeight(TextRenderer font, String text) {
		return font.getFontHeight();
	}

	/**
	 * Null when the text fits the width; otherwise the text shortened to fit with "..".
	 */
	public static String wrapText(String text, int width, TextRenderer font) {
		if (font.stringWidth(text) <= width)
			return null;
		int end = text.length();
		while (end > 0 && font.stringWidth(text.substring(0, end) + "..") > width)
			end--;
		return text.substring(0, end) + "..";
	}

	/**
	 * Narrows the clip until resetClip restores it.
	 */
	public static void setClip(int x, int y, int width, int height, Graphics g) {
		savedClipX = g.getClipX();
		savedClipY = g.getClipY();
		savedClipWidth = g.getClipWidth();
		savedClipHeight = g.getClipHeight();
		g.clipRect(x, y, width, height);
	}

	public static void resetClip(Graphics g) {
		g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
	}

	/**
	 * A triangle size pixels wide whose tip is at y, pointing up or down.
	 */
	public static void drawArrow(Graphics g, int x, int y, boolean up, int size, boolean filled) {
		int tipY = up ? y - (size >> 1) : y + (size >> 1);
		int baseY = up ? y + (size >> 1) : y - (size >> 1);
		g.setColor(0x000000);
		if (filled)
			g.fillTriangle(x + (size >> 1), tipY, x, baseY, x + size - 1, baseY);
		else {
			g.drawLine(x + (size >> 1), tipY, x, baseY);
			g.drawLine(x + (size >> 1), tipY, x + size - 1, baseY);
		}
	}

	public static void drawCursor(Graphics g, int x, int y) {
		drawCross(g, x, y, 0xFFFFFF);
	}

	public static void drawSelectedCursor(Graphics g, int x, int y) {
		drawCross(g, x, y, 0xFF0000);
	}

	private static void drawCross(Graphics g, int x, int y, int color) {
		g.setColor(0x000000);
		g.drawLine(x - 6, y + 1, x + 6, y + 1);
		g.drawLine(x + 1, y - 6, x + 1, y + 6);
		g.setColor(color);
		g.drawLine(x - 6, y, x + 6, y);
		g.drawLine(x, y - 6, x, y + 6);
	}

	/**
	 * Appends the message as a record of the store that the LogReader MIDlet lists.
	 */
	public static void log(String message) {
		try {
			RecordStore store = RecordStore.openRecordStore("LogReader", true);
			byte[] data = message.getBytes();
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
