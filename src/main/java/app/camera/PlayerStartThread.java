/*
 * Starts the camera preview of a CameraCanvas. When a player and video control exist and the
 * player is not started, run makes the video visible and starts it, logging any MediaException.
 * Otherwise it calls openPlayer. CameraCanvas both starts it as a thread and calls run directly.
 */
package app.camera;

import framework.ImageScaler;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

final class PlayerStartThread extends Thread {
    private final CameraCanvas canvas;

    PlayerStartThread(CameraCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        if (CameraCanvas.getPlayer(this.canvas) != null && CameraCanvas.getVideoControl(this.canvas) != null && CameraCanvas.getPlayer(this.canvas).getState() != Player.STARTED) {
            CameraCanvas.getVideoControl(this.canvas).setVisible(true);

            try {
                CameraCanvas.getPlayer(this.canvas).start();
            } catch (MediaException e) {
                ImageScaler.log("" + e.toString());
            }
        } else {
            // This branch is also taken when the player is already STARTED; initPlayer then
            // returns at once because player is set.
            CameraCanvas.openPlayer(this.canvas);
        }

    }
}
