/*
 * Holds the app's shared images, text renderers and localized strings behind one lazily created
 * instance. loadImages reads the fixed screen art from PNG resources and scales each by the ratio
 * of the current display to a 360x640 reference. Index and frame images load on first request and
 * can be dropped to free memory. Strings are replaced wholesale on each loadStrings call and read
 * by position through the static getString. Every loader catches its own failures, so a missing
 * resource leaves a null image instead of an exception.
 */
package synoto;

import framework.DisplayHolder;
import framework.ImageScaler;
import framework.TextRenderer;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class Assets {

    /**
     * Static, so it outlives any instance field; releaseImages nulls it and the next
     * getFrameImages reloads all six.
     */
    private static Image[] frameImages;
    private static Assets instance;

    private Image topBar;
    private Image leftArrow;
    private Image background;
    private Image exitBar;
    private Image rightArrow;
    private Image indexImages;
    private Image[] buttonsOn;
    private Image[] buttonsOff;
    private Image zoomInOn;
    private Image zoomInOff;
    private Image zoomOutOn;
    private Image zoomOutOff;

    public static TextRenderer blackText           = new TextRenderer(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL, 0x000000);
    public static TextRenderer whiteText           = new TextRenderer(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xFFFFFF);
    public static TextRenderer whiteOutlineText    = new TextRenderer(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFFFFFF);
    public static TextRenderer blackOutlineText    = new TextRenderer(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL, 0x000000);
    public static TextRenderer whiteTextNoBorder   = new TextRenderer(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0xFFFFFF);
    public static TextRenderer bannerText          = new TextRenderer(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE, 0x000000);

    /**
     * Shared by all callers; getString throws if the index is beyond what the last load appended.
     */
    private static Vector strings = new Vector();
    private StringTable stringLoader;

    private Assets() {
        this.stringLoader = new StringTable();
    }

    public final void loadStrings(String stringFile, int langCode) {
        strings.removeAllElements(); // Clear previous language strings
        this.stringLoader.loadStrings(strings, stringFile, langCode);
    }

    public static String getString(int index) {
        return strings.elementAt(index).toString();
    }

    public static Assets getInstance() {
        if (instance == null) {
            instance = new Assets();
        }
        return instance;
    }

    /**
     * Drops only the frame images and asks for garbage collection; every other image stays loaded.
     */
    public static void releaseImages() {
        frameImages = null;
        System.gc();
    }

    /**
     * Each loader returns null on its own failure, so one missing file leaves that field null and
     * the remaining loads still run.
     */
    public final void loadImages() {
        try {
            this.topBar      = loadScaledImage("top_bar", 360, 640);
            this.exitBar     = loadScaledImage("Exit_bar", 360, 640);
            this.leftArrow   = loadDefaultImage("left_softkey_arrow", 360, 640);
            this.rightArrow  = loadDefaultImage("right_softkey_arrow", 360, 640);
            this.background  = loadScaledImage("background", 360, 640);

            this.buttonsOn  = new Image[3];
            this.buttonsOff = new Image[3];

            for (int i = 0; i < this.buttonsOn.length; i++) {
                // Each button is stretched to at least the outline font height plus 2 pixels, even
                // when the screen ratio alone would make it shorter.
                this.buttonsOn[i]  = loadImage(
                        "button" + (i + 1) + "On", 360, 640, whiteOutlineText.getFontHeight() + 2);
                this.buttonsOff[i] = loadImage(
                        "button" + (i + 1),         360, 640, whiteOutlineText.getFontHeight() + 2);
            }

            this.zoomInOn  = loadDefaultImage("ZoomInOn",   360, 640);
            this.zoomInOff = loadDefaultImage("ZoomInOff",  360, 640);
            this.zoomOutOn = loadDefaultImage("ZoomoutOn",  360, 640);
            this.zoomOutOff= loadDefaultImage("ZoomoutOff", 360, 640);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final Image getZoomInOff()  { return this.zoomInOff; }
    public final Image getZoomOutOn()  { return this.zoomOutOn; }
    public final Image getZoomOutOff() { return this.zoomOutOff; }
    public final Image getZoomInOn()   { return this.zoomInOn; }
    public final Image[] getButtonsOff() { return this.buttonsOff; }
    public final Image[] getButtonsOn()  { return this.buttonsOn; }
    public final Image getBackground()   { return this.background; }
    public final Image getLeftArrow()    { return this.leftArrow; }
    public final Image getRightArrow()   { return this.rightArrow; }
    public final Image getTopBar()       { return this.topBar; }
    public final Image getExitBar()      { return this.exitBar; }

    /**
     * Cached until clearIndexImages; a failed load returns null and is tried again on the next
     * call.
     */
    public final Image getIndexImages() {
        if (this.indexImages == null) {
            try {
                this.indexImages = loadScaledImage("Index_Images", 360, 640);
            } catch (Exception e) {}
        }
        return this.indexImages;
    }

    public final void clearIndexImages() {
        this.indexImages = null;
    }

    /**
     * Shows the busy indicator while images named 1 to 6 load and hides it afterwards; a failed
     * image leaves a null slot, not a null array.
     */
    public final Image[] getFrameImages() {
        if (frameImages == null) {
            DisplayHolder.getInstance().showBusy();
            try {
                frameImages = new Image[6];
                for (int i = 0; i < frameImages.length; i++) {
                    frameImages[i] = loadScaledImage("" + (i + 1), 360, 640);
                }
            } catch (Exception e) {}
            DisplayHolder.getInstance().hideBusy();
        }
        return frameImages;
    }

    // Scales relative to a 360x640 reference screen.
    private static Image loadScaledImage(String name, int maxWidth, int maxHeight) {
        try {
            Image raw  = Image.createImage("/" + name + ".png");
            // Example: a 90x40 image on a 240x320 display becomes 90*240/360 = 60 wide and
            // 40*320/640 = 20 high; integer division rounds down.
            int scaledW = raw.getWidth() * DisplayHolder.getInstance().getWidth() / 360;
            int scaledH = raw.getHeight() * DisplayHolder.getInstance().getHeight() / 640;
            return ImageScaler.scale(raw, scaledW, scaledH);
        } catch (Exception e) {
            return null;
        }
    }

    private static Image loadImage(String name, int maxWidth, int maxHeight, int minHeight) {
        try {
            Image raw = Image.createImage("/" + name + ".png");
            // A bound of -1 keeps that dimension at its source size; otherwise the same
            // display-to-reference ratio as loadScaledImage applies.
            int targetWidth  = (maxWidth  == -1)
                    ? raw.getWidth()
                    : raw.getWidth()  * DisplayHolder.getInstance().getWidth()  / maxWidth;
            int targetHeight = (maxHeight == -1)
                    ? raw.getHeight()
                    : raw.getHeight() * DisplayHolder.getInstance().getHeight() / maxHeight;
            int height = Math.max(minHeight, targetHeight);
            return ImageScaler.scale(raw, targetWidth, height);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same scaling as loadImage against the 360x640 reference, with no minimum height.
     */
    private static Image loadDefaultImage(String name, int maxWidth, int maxHeight) {
        return loadImage(name, 360, 640, 0);
    }
}
