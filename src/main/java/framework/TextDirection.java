package framework;

/**
 * Whether right-to-left text must be reversed by hand before drawing, as on the platforms that
 * PlatformKeys marks legacy.
 */
public final class TextDirection {

	public static boolean isReversed() {
		return PlatformKeys.isLegacyPlatform();
	}
}
