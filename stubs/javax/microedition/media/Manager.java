package javax.microedition.media;

import java.io.File;

/**
 * Stand-in for the media Manager, replacing the emulator's, which has no camera: a capture://
 * locator gives a camera player whose snapshot is the picture file named by the system property
 * funpix.camera.
 */
public final class Manager {

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[0];
    }

    public static Player createPlayer(String locator) throws MediaException {
        return new CapturePlayer();
    }

    /**
     * The camera's picture, or a MediaException when there is none, as from a busy camera.
     */
    static File picture() throws MediaException {
        String name = System.getProperty("funpix.camera");
        if (name == null || !new File(name).isFile()) {
            throw new MediaException("no camera picture: funpix.camera");
        }
        return new File(name);
    }
}
