/*
 * Shows a fixed image at the widget's origin and takes its size from the image; a null image
 * leaves the size unset. Each tick refreshes the current screen, and stop cancels any ticker held
 * in timer.
 */
package framework;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends Widget implements TickListener {
    private Image image;
    private int phase = 0;
    private ScheduledTicker timer;
    private long tickCount; // never reset, never read

    public final void start() {
        super.start();
    }

    public final void stop() {
        super.stop();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public ImageItem(Image image) {
        this.image = image;
        if (image != null) {
            setWidth(image.getWidth());
            setHeight(image.getHeight());
        }
    }

    public final void clearImage(Image img) {
        image = null; // ignores argument, always clears to null
    }

    public final void paint(Graphics g) {
        if (image != null) {
            g.drawImage(image, 0, 0, 0);
        }
    }

    public final void onTick(int i) {
        tickCount++;
        DisplayHolder.getCurrentScreen().refresh();
    }
}
