/* Stand-in for MMAPI's Manager, replacing the emulator's: "capture://..." locators give a
   camera player whose snapshots are the picture file named by the system property
   funpix.camera. Other locators are not supported. */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {
    private Manager() {
    }

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("no locator");
        }
        if (!locator.startsWith("capture://")) {
            throw new MediaException("unsupported locator: " + locator);
        }
        CapturePlayer.pictureFile();
        return new CapturePlayer();
    }
}
