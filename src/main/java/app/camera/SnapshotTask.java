/*
 * Takes a snapshot off the caller's thread and then stops the preview either way. On success it
 * shows DisplayHolder, waits 200 ms and sends event 1 with the canvas to MainController; the image
 * stays in the canvas until consumeImage takes it.
 */
package app.camera;

import framework.DisplayHolder;
import framework.FrameWorkMidlet;

final class SnapshotTask extends Thread {
    private final CameraCanvas canvas;

    SnapshotTask(CameraCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        try {
            try {
                boolean taken = this.canvas.takeSnapshot();
                this.canvas.stopPreview();
                if (taken) {
                    FrameWorkMidlet.getDisplay().setCurrent(DisplayHolder.getInstance());
                    Thread.sleep(200);
                    MainController.getInstance().onEvent(1, CameraCanvas.getDisplayCanvas(this.canvas), null);
                }
            } catch (Exception e) {
            } catch (OutOfMemoryError oom) {
            }
        } finally {
            // Runs after every outcome, including a swallowed OutOfMemoryError.
            System.gc();
        }

    }
}
