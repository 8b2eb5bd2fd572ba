/*
 * A widget showing one line of text with an optional image on the left or right. When the text
 * doesn't fit the space left beside the image, lines gets a second entry from wrapText. The
 * focused widget then scrolls the full text leftward on a 150 ms ticker, while the unfocused one
 * shows the second entry. updateLayout sizes the widget from the text and image, and splitText,
 * updateTimer and setFocused keep lines and the ticker in step.
 */
package framework;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingTextItem extends Widget implements TickListener {
    String[] lines;          // the text, plus a second entry when it doesn't fit the available width
    private int scrollOffset = 0; // horizontal scroll position for animated text
    private int textWidth;       // pixel width of the primary text line
    private boolean scrolling = false;
    private int alignment = Graphics.LEFT;
    private TextRenderer font;
    private Image image;
    private int imageAlignment;
    private int textHeight;      // pixel height of a single text line
    private ScheduledTicker timer;

    public final void setImage(Image img, int imageAlign) {
        image = img;
        imageAlignment = imageAlign;
        updateLayout();
    }

    public ScrollingTextItem(String text, TextRenderer font) {
        if (text == null) text = "";
        this.font = font;
        lines = new String[]{text};
        textHeight = ImageScaler.measureHeight(font, text);
        updateLayout();
    }

    public final void setWidth(int width) {
        super.setWidth(width);
        splitText();
    }

    private void updateLayout() {
        // Two pixels of padding on each side; for example text 50 wide with a 16x20 image and
        // 12-pixel text gives width 72 and height 24.
        width = font.stringWidth(lines[0]) + 4;
        height = textHeight + 4;

        if (image != null) {
            width += image.getWidth() + 2;
            if (image.getHeight() + 4 > height) {
                height = image.getHeight() + 4;
            }
        }
        splitText();
    }

    private void splitText() {
        String text = lines[0];
        // Text space is the width less 2 pixels, and less the image width plus 4 when there is an
        // image.
        int availableWidth = width - 2;
        if (image != null) {
            availableWidth -= image.getWidth() + 4;
        }
        String remainder;
        // lines[0] always keeps the full text, so calling splitText again wraps the same string
        // and gives the same result.
        if ((remainder = ImageScaler.wrapText(lines[0], availableWidth, font)) != null) {
            lines = new String[2];
            lines[0] = text;
            lines[1] = remainder;
        } else {
            lines = new String[]{text};
        }
        textWidth = font.stringWidth(lines[0]);
        textHeight = ImageScaler.measureHeight(font, text);
    }

    public final void setFocused(boolean focused) {
        splitText();
        // Compares with the old focus before super.setFocused updates it, so the scroll restarts
        // from 0 only when focus is gained.
        if (focused && lines.length > 1 && !this.focused) {
            scrollOffset = 0;
        }
        super.setFocused(focused);

        updateTimer();
    }

    public final void start() {
        updateTimer();
        super.start();
    }

    private void updateTimer() {
        // The ticker runs only while the widget is focused and its text has a second entry; every
        // other case cancels it.
        if (lines.length > 1) {
            if (focused) {
                if (timer == null) {
                    // First tick after 150 ms, then one every 150 ms, each moving the text 2
                    // pixels.
                    timer = ScheduledTicker.scheduleRepeating(150L, 150L, this, 0);
                }
            } else if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } else if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public final void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.stop();
    }

    public final Image getImage() {
        return image;
    }

    public final void paint(Graphics g) {
        if (lines.length == 1) { // single line, no scrolling needed
            drawLine(g, lines[0]);
        } else {
            if (focused) { // focused and multi-line: animate scrolling
                int clipX = 2;
                int clipW = width - 4;
                if (image != null) {
                    if (imageAlignment == Graphics.LEFT) {
                        // The clip leaves out the image and its padding, so scrolling text never
                        // paints over it; a 16-pixel image on the left gives clipX 22.
                        clipX = image.getWidth() + 4 + 2;
                    }
                    clipW -= image.getWidth() + 2 + 2;
                }
                ImageScaler.setClip(clipX, 0, clipW, height, g);
                // Drawn at scrollOffset rather than at clipX, so the text starts at the widget's
                // left edge and moves left.
                font.drawText(g, lines[0], scrollOffset, height - textHeight >> 1, 1);
                ImageScaler.resetClip(g);
            } else { // unfocused: show the second entry
                drawLine(g, lines[1]);
            }
        }

        if (image != null) {
            if (imageAlignment == Graphics.LEFT) {
                g.drawImage(image, 2, height - image.getHeight() >> 1, 0);
            } else if (imageAlignment == Graphics.RIGHT) {
                g.drawImage(image, width - image.getWidth() - 2, height - image.getHeight() >> 1, 0);
            }
        }
    }

    private void drawLine(Graphics g, String text) {
        int xOffset = 2;
        int lineWidth = font.stringWidth(text);
        // The text moves past the image only when both sit on the same side.
        if (image != null && alignment == imageAlignment) {
            xOffset = image.getWidth() + 2 + 2;
        }
        // Graphics.HCENTER is the value setTextAlign always stores; centered text ignores xOffset.
        if (alignment == Graphics.HCENTER) {
            font.drawText(g, text, width - lineWidth >> 1, height - textHeight >> 1, 1);
        } else if (alignment == Graphics.LEFT) {
            font.drawText(g, text, xOffset, height - textHeight >> 1, 1);
        } else if (alignment == Graphics.RIGHT) {
            font.drawText(g, text, width - lineWidth - xOffset, height - textHeight >> 1, 1);
        }
    }

    public final void setText(String text) {
        String remainder;
        // Wraps against the whole width, unlike splitText, and leaves width and height unchanged.
        if ((remainder = ImageScaler.wrapText(text, width, font)) == null) {
            lines = new String[]{text};
        } else {
            lines = new String[2];
            lines[0] = text;
            lines[1] = remainder;
        }
        textWidth = font.stringWidth(text);
        updateTimer();
    }

    public final void setTextAlign(int align) {
        alignment = Graphics.HCENTER; // always centers; the argument is not used
    }

    public final void onTick(int i) {
        scrollOffset -= 2; // scroll left by 2 pixels per tick
        // When the text is entirely left of 0 it restarts at the right edge: textWidth 100 resets
        // once scrollOffset reaches -102.
        if (textWidth + scrollOffset < 0) { // text has fully scrolled off: wrap around
            scrollOffset = width - 2;
        }
        DisplayHolder.getCurrentScreen().refresh();
    }
}
