package framework;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts a MIDlet in the headless emulator, on the 240x320 device with the FileSystem extension
 * and a file-system folder of the test's own (one root, root1), and drives it as a user would:
 * keys and taps go to the app's canvas. The emulator loads the app, and the test classes beside
 * it, through its own class loader; a test method runs its body there, through inApp.
 */
public final class Phone {

	/** The phone's one file-system root, under the user.home that start sets. */
	public static File root() {
		return new File(System.getProperty("user.home"), ".microemulator/filesystem/root1");
	}

	/** The emulator's class loader; null in the app's copy of this class. */
	private static ClassLoader app;

	public static void start(String midlet) throws Exception {
		System.setProperty("user.home", new File(System.getProperty("java.io.tmpdir"), "funpix-test-" + System.nanoTime()).getPath());
		root().mkdirs();
		String tests = Phone.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		Headless.main(new String[] {"--appclasspath", tests, "--device", "org/microemu/device/large/device.xml",
				"--impl", "org.microemu.cldc.file.FileSystem", midlet});
		app = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
	}

	/** Starts FunPix and waits for the menu. */
	public static void startFunPix() throws Throwable {
		start("synoto.SynotoMidlet");
		inApp(new Phone(), "waitForMenu");
	}

	public void waitForMenu() throws Exception {
		waitFor("the menu", new Condition() {
			public boolean holds() {
				return onMenu();
			}
		});
	}

	/**
	 * Outside the app it runs the test's method in the app's copy of the test class and answers
	 * true; inside, where the method goes on with its body, it answers false.
	 */
	public static boolean inApp(Object test, String method) throws Throwable {
		if (app == null)
			return false;
		Class twin = app.loadClass(test.getClass().getName());
		try {
			twin.getMethod(method).invoke(twin.newInstance());
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
		return true;
	}

	public interface Condition {
		boolean holds();
	}

	public static void waitFor(String what, Condition condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			if (condition.holds())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what + ", showing " + (message() != null ? message() : screen().toString()));
	}

	public static ScreenBase screen() {
		return ScreenManager.getInstance().getCurrentScreen();
	}

	/** Item i of the current screen's main panel. */
	public static Widget item(int i) {
		return screen().getMainPanel().getItem(i);
	}

	/** The text of a label, button or list entry. */
	public static String text(Widget widget) {
		if (widget instanceof Store) {
			StringBuffer text = new StringBuffer();
			String[] entries = ((Store) widget).entries;
			for (int i = 0; i < entries.length; i++)
				text.append(i > 0 ? " " : "").append(entries[i].trim());
			return text.toString();
		}
		return ((ScrollingTextItem) widget).lines[0];
	}

	/** The text of the message screen that is showing, or null. */
	public static String message() {
		return screen() instanceof TextScreen ? text(item(0)) : null;
	}

	public static boolean onMenu() {
		ScreenBase screen = screen();
		return screen != null && screen.getMainPanel().getItemCount() == 2 && screen.getMainPanel().getItem(1) instanceof ScrollingTextItem
				&& "Start".equals(text(screen.getMainPanel().getItem(1)));
	}

	/** Closes messages and steps back until the menu shows. */
	public static void toMenu() {
		for (int i = 0; i < 12 && !onMenu(); i++) {
			if (message() != null)
				rightSoftKey();
			else
				leftSoftKey();
		}
	}

	/** Presses the key of a game action (Canvas.UP, FIRE, ...). */
	public static void press(int gameAction) {
		key(ScreenManager.getInstance().getKeyCode(gameAction));
	}

	public static void press(int gameAction, int times) {
		for (int i = 0; i < times; i++)
			press(gameAction);
	}

	public static void key(int keyCode) {
		ScreenManager.getInstance().keyPressed(keyCode);
	}

	/** The device's left soft key, which it names SOFT1. */
	public static void leftSoftKey() {
		key(-6);
	}

	/** The device's right soft key, which it names SOFT2. */
	public static void rightSoftKey() {
		key(-7);
	}

	/** Taps the middle of a widget of the current screen's main panel. */
	public static void tap(Widget widget) {
		tap(widget, widget.getWidth() >> 1, widget.getHeight() >> 1);
	}

	/** Taps a widget of the current screen's main panel at (x, y) inside it. */
	public static void tap(Widget widget, int x, int y) {
		x += widget.getX();
		y += screen().getMainPanel().getY() + widget.getY();
		ScreenManager.getInstance().pointerPressed(x, y);
		ScreenManager.getInstance().pointerReleased(x, y);
	}

	/** Drags at x inside a widget of the current screen's main panel, from y to toY, and holds. */
	public static void drag(Widget widget, int x, int y, int toY) {
		x += widget.getX();
		int top = screen().getMainPanel().getY() + widget.getY();
		ScreenManager.getInstance().pointerPressed(x, top + y);
		ScreenManager.getInstance().pointerDragged(x, top + toY);
	}

	/** From the menu to the background screen with built-in frame n. */
	public static void pickFrame(int n) {
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		press(Canvas.RIGHT, n - 1);
		press(Canvas.FIRE);
	}

	/** From the menu to the background file browser. */
	public static void toBackgroundFiles() {
		toMenu();
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
	}

	/** In a file browser at the roots: opens root1 and picks its only entry. */
	public static void pickOnlyFile() {
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
	}

	/**
	 * Leaves one file in root1: a PNG of the given size whose pixel (x, y) has red x, green y and
	 * blue 0x80.
	 */
	public static File writePicture(String name, int width, int height) throws Exception {
		File[] old = root().listFiles();
		for (int i = 0; i < old.length; i++)
			old[i].delete();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				image.setRGB(x, y, pixel(x, y));
		File file = new File(root(), name);
		ImageIO.write(image, "png", file);
		return file;
	}

	public static int pixel(int x, int y) {
		return 0xFF000000 | (x & 0xFF) << 16 | (y & 0xFF) << 8 | 0x80;
	}

	public static int pixelOf(javax.microedition.lcdui.Image image, int x, int y) {
		int[] argb = new int[1];
		image.getRGB(argb, 0, 1, x, y, 1, 1);
		return argb[0];
	}

	/** From the menu to the crop screen with a 100x80 picture from a file as the photo. */
	public static CropCanvas toCropScreen() throws Exception {
		pickFrame(1);
		press(Canvas.FIRE);
		writePicture("photo.png", 100, 80);
		press(Canvas.FIRE);
		pickOnlyFile();
		rightSoftKey();
		return (CropCanvas) item(0);
	}

	/**
	 * Traces an L from the cursor at the middle of the 100x80 photo, (50, 40): right 20, down 10,
	 * left 10, down 10, left 10, up 20.
	 */
	public static void traceL() {
		press(Canvas.FIRE);
		press(Canvas.RIGHT, 20);
		press(Canvas.DOWN, 10);
		press(Canvas.LEFT, 10);
		press(Canvas.DOWN, 10);
		press(Canvas.LEFT, 10);
		press(Canvas.UP, 20);
	}

	/** Traces an 8x8 square from the cursor, right, down, left and up, back to its start. */
	public static void traceSquare() {
		press(Canvas.FIRE);
		press(Canvas.RIGHT, 8);
		press(Canvas.DOWN, 8);
		press(Canvas.LEFT, 8);
		press(Canvas.UP, 8);
	}

	/** Waits for the merge screen's hint after a crop, and closes it. */
	public static void waitForMerge() throws InterruptedException {
		waitFor("the merge screen", new Condition() {
			public boolean holds() {
				return message() != null && message().startsWith("Move the cut-out");
			}
		});
		rightSoftKey();
	}

	/** From the menu to the merge screen of a traced L over frame 1. */
	public static ZoomImageScreen toMergeScreen() throws Exception {
		toCropScreen();
		traceL();
		rightSoftKey();
		waitForMerge();
		return (ZoomImageScreen) item(0);
	}

	/** From the menu to the result screen of a traced L over frame 1, its hint closed. */
	public static ImageScroller toResultScreen() throws Exception {
		toMergeScreen();
		rightSoftKey();
		rightSoftKey();
		return (ImageScroller) item(1);
	}
}
