package framework;

/**
 * Hands back the app's canvas, the ScreenManager, and the screen it shows.
 */
public final class DisplayHolder {

	public static ScreenManager getInstance() {
		return ScreenManager.getInstance();
	}

	public static ScreenBase getCurrentScreen() {
		return ScreenManager.getInstance().getCurrentScreen();
	}
}
