/* Stand-in for a camera capture player: follows the MMAPI player states and events, draws
   no preview, and its VideoControl's snapshots are the bytes of the picture file named by the
   system property funpix.camera, read again on each snapshot. */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.control.VideoControl;

class CapturePlayer implements Player {
    private int state = UNREALIZED;
    private final Vector listeners = new Vector();
    private final VideoControl video = new CameraControl();

    /* The picture file, or a MediaException when the property is unset or names no file. */
    static File pictureFile() throws MediaException {
        String name = System.getProperty("funpix.camera");
        if (name == null || !new File(name).isFile()) {
            throw new MediaException("no camera picture: funpix.camera");
        }
        return new File(name);
    }

    private void checkNotClosed() {
        if (state == CLOSED) {
            throw new IllegalStateException("player closed");
        }
    }

    private void checkRealized() {
        checkNotClosed();
        if (state == UNREALIZED) {
            throw new IllegalStateException("player not realized");
        }
    }

    private void notifyListeners(String event) {
        PlayerListener[] copy;
        synchronized (this) {
            copy = new PlayerListener[listeners.size()];
            listeners.copyInto(copy);
        }
        for (int i = 0; i < copy.length; i++) {
            copy[i].playerUpdate(this, event, null);
        }
    }

    public synchronized void realize() throws MediaException {
        checkNotClosed();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() throws MediaException {
        synchronized (this) {
            prefetch();
            if (state == STARTED) {
                return;
            }
            state = STARTED;
        }
        notifyListeners(PlayerListener.STARTED);
    }

    public void stop() throws MediaException {
        synchronized (this) {
            checkNotClosed();
            if (state != STARTED) {
                return;
            }
            state = PREFETCHED;
        }
        notifyListeners(PlayerListener.STOPPED);
    }

    public void deallocate() {
        boolean wasStarted;
        synchronized (this) {
            checkNotClosed();
            wasStarted = state == STARTED;
            if (state >= PREFETCHED) {
                state = REALIZED;
            }
        }
        if (wasStarted) {
            notifyListeners(PlayerListener.STOPPED);
        }
    }

    public void close() {
        synchronized (this) {
            if (state == CLOSED) {
                return;
            }
            state = CLOSED;
        }
        notifyListeners(PlayerListener.CLOSED);
        listeners.removeAllElements();
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        checkRealized();
        throw new MediaException("a camera has no media time to set");
    }

    public synchronized long getMediaTime() {
        checkNotClosed();
        return TIME_UNKNOWN;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized long getDuration() {
        checkNotClosed();
        return TIME_UNKNOWN;
    }

    public synchronized String getContentType() {
        checkRealized();
        return "video/x-camera";
    }

    public synchronized void setLoopCount(int count) {
        checkNotClosed();
        if (state == STARTED) {
            throw new IllegalStateException("player started");
        }
        if (count == 0) {
            throw new IllegalArgumentException("loop count 0");
        }
    }

    public synchronized void addPlayerListener(PlayerListener listener) {
        checkNotClosed();
        if (listener != null && !listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public synchronized void removePlayerListener(PlayerListener listener) {
        checkNotClosed();
        listeners.removeElement(listener);
    }

    public synchronized Control[] getControls() {
        checkRealized();
        return new Control[] {video};
    }

    public synchronized Control getControl(String controlType) {
        if (controlType == null) {
            throw new IllegalArgumentException("no control type");
        }
        checkRealized();
        if (controlType.equals("VideoControl")
                || controlType.equals("javax.microedition.media.control.VideoControl")) {
            return video;
        }
        return null;
    }

    /* The VideoControl: no drawing, so location and visibility change nothing on screen;
       the display size is that of the canvas given to initDisplayMode. */
    private class CameraControl implements VideoControl {
        private Canvas canvas;

        public Object initDisplayMode(int mode, Object arg) {
            if (canvas != null) {
                throw new IllegalStateException("display mode already set");
            }
            if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) {
                throw new IllegalArgumentException("only USE_DIRECT_VIDEO on a Canvas is supported");
            }
            canvas = (Canvas) arg;
            return null;
        }

        private void checkDisplay() {
            if (canvas == null) {
                throw new IllegalStateException("initDisplayMode not called");
            }
        }

        public void setDisplayFullScreen(boolean fullScreenMode) throws MediaException {
            checkDisplay();
        }

        public void setDisplayLocation(int x, int y) {
            checkDisplay();
        }

        public int getDisplayWidth() {
            checkDisplay();
            return canvas.getWidth();
        }

        public int getDisplayHeight() {
            checkDisplay();
            return canvas.getHeight();
        }

        public void setVisible(boolean visible) {
            checkDisplay();
        }

        public byte[] getSnapshot(String imageType) throws MediaException {
            if (getState() == CLOSED) {
                throw new IllegalStateException("player closed");
            }
            File file = pictureFile();
            try {
                InputStream in = new FileInputStream(file);
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    return out.toByteArray();
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new MediaException("cannot read camera picture " + file + ": " + e.getMessage());
            }
        }
    }
}
