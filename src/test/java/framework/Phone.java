package framework;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts a MIDlet in the headless emulator, on the 240x320 device with the FileSystem extension
 * and a file-system folder of the test's own, and drives it as a user would: keys and taps go to
 * the app's canvas. The emulator loads the app, and the test classes beside it, through its own
 * class loader; a test method runs its body there, through inApp.
 */
public final class Phone {

	public static final File HOME = new File(System.getProperty("java.io.tmpdir"), "funpix-test-" + System.nanoTime());
	public static final File ROOT = new File(HOME, ".microemulator/filesystem/root1");

	public static void start(String midlet) throws Exception {
		ROOT.mkdirs();
		System.setProperty("user.home", HOME.getPath());
		String tests = Phone.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		Headless.main(new String[] {"--appclasspath", tests, "--device", "org/microemu/device/large/device.xml",
				"--impl", "org.microemu.cldc.file.FileSystem", midlet});
		app = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
	}

	/** The emulator's class loader; null in the app's copy of this class. */
	private static ClassLoader app;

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

	/** Starts FunPix and waits for the menu. */
	public static void startFunPix() throws Throwable {
		start("synoto.SynotoMidlet");
		inApp(new Phone(), "waitForMenu");
	}

	public void waitForMenu() throws Exception {
		waitFor("the menu", new Condition() {
			public boolean holds() {
				ScreenBase screen = ScreenManager.getInstance().getCurrentScreen();
				return screen != null && "Exit".equals(screen.getOverlay().getLabel(8));
			}
		});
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
		throw new AssertionError("timed out waiting for " + what);
	}

	public static ScreenBase screen() {
		return ScreenManager.getInstance().getCurrentScreen();
	}

	/** Presses the key of a game action (Canvas.UP, FIRE, ...). */
	public static void press(int gameAction) {
		key(ScreenManager.getInstance().getKeyCode(gameAction));
	}

	public static void key(int keyCode) {
		ScreenManager.getInstance().keyPressed(keyCode);
	}

	public static void leftSoftKey() {
		key(PlatformKeys.leftSoftKey);
	}

	public static void rightSoftKey() {
		key(PlatformKeys.clearKey);
	}

	/** Presses the key of a game action the given number of times. */
	public static void press(int gameAction, int times) {
		for (int i = 0; i < times; i++)
			press(gameAction);
	}

	/** Taps the middle of a widget of the current screen's main panel. */
	public static void tap(Widget widget) {
		ScrollableList panel = screen().getMainPanel();
		int x = widget.getX() + (widget.getWidth() >> 1);
		int y = panel.getY() + widget.getY() + (widget.getHeight() >> 1);
		tap(x, y);
	}

	public static void tap(int x, int y) {
		ScreenManager.getInstance().pointerPressed(x, y);
		ScreenManager.getInstance().pointerReleased(x, y);
	}

	/** Presses FIRE on the item of the current panel that reads text. */
	public static Widget item(String text) {
		ScrollableList panel = screen().getMainPanel();
		for (int i = 0; i < panel.getItemCount(); i++) {
			Widget item = panel.getItem(i);
			if (item instanceof ScrollingTextItem && text.equals(((ScrollingTextItem) item).lines[0]))
				return item;
			if (item instanceof Store && text.equals(((Store) item).entries[0]))
				return item;
		}
		throw new AssertionError("no item " + text);
	}

	public static String title() {
		return ((Store) screen().getMainPanel().getItem(0)).entries[0];
	}

	public static final int FIRE = Canvas.FIRE;
}
