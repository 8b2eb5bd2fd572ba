/*
 * Imitates a camera player for the app in the emulator; unlike MMAPI, whose Player methods throw
 * IllegalStateException once the player is closed, no method here checks for CLOSED.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.control.VideoControl;

/**
 * Stand-in for a camera capture player: it follows the player states and sends the started and
 * stopped events, draws no preview, and its VideoControl's snapshot is the bytes of the picture
 * file named by the system property funpix.camera. Without that picture it cannot be realized.
 */
class CapturePlayer implements Player, VideoControl {
    private int state = UNREALIZED;
    private final Vector listeners = new Vector();
    private Canvas canvas;

    private void send(String event) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, null);
        }
    }

    public void realize() throws MediaException {
        if (state == UNREALIZED) {
            Manager.picture();
            state = REALIZED;
        }
    }

    public void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() throws MediaException {
        prefetch();
        if (state != STARTED) {
            state = STARTED;
            send(PlayerListener.STARTED);
        }
    }

    public void stop() {
        if (state == STARTED) {
            state = PREFETCHED;
            send(PlayerListener.STOPPED);
        }
    }

    public void deallocate() {
        stop();
        state = REALIZED;
    }

    public void close() {
        state = CLOSED;
        send(PlayerListener.CLOSED);
    }

    public long setMediaTime(long now) throws MediaException {
        throw new MediaException("a camera has no media time");
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "video/x-camera";
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String controlType) {
        return controlType.endsWith("VideoControl") ? this : null;
    }

    public Object initDisplayMode(int mode, Object arg) {
        canvas = (Canvas) arg;
        return null;
    }

    /**
     * The display setters do nothing and no preview is drawn, unlike a real VideoControl.
     */
    public void setDisplayFullScreen(boolean fullScreenMode) {
    }

    public void setDisplayLocation(int x, int y) {
    }

    public int getDisplayWidth() {
        return canvas.getWidth();
    }

    public int getDisplayHeight() {
        return canvas.getHeight();
    }

    public void setVisible(boolean visible) {
    }

    /**
     * Returns the picture file's bytes as stored, whatever imageType names, where a real camera
     * encodes a new frame.
     */
    public byte[] getSnapshot(String imageType) throws MediaException {
        try {
            InputStream in = new FileInputStream(Manager.picture());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new MediaException("cannot read the camera picture: " + e.getMessage());
        }
    }
}
