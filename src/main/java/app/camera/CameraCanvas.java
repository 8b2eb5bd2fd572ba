/*
 * Shows a live camera preview on this canvas and turns the capture command, FIRE or the alternate
 * soft key into a still image. The constructor builds an ordered list of snapshot encodings from
 * the device property. initPlayer opens the first capture locator that works and starts direct
 * video. takeSnapshot tries the encodings in order and keeps the first one that works. Preview
 * start and capture run on PlayerStartThread and SnapshotTask threads, which reach the player
 * through the static accessors at the end. The started flag decides whether a STOPPED player event
 * schedules an automatic restart, and the image waits in the canvas until consumeImage takes it.
 */
package app.camera;

import framework.DisplayHolder;
import framework.FrameWorkMidlet;
import framework.PlatformKeys;
import framework.ScheduledTicker;
import framework.TickListener;
import synoto.Assets;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

public final class CameraCanvas extends Canvas implements TickListener, CommandListener, PlayerListener {
    /**
     * Capture locators that initPlayer tries in this order; it keeps the first one
     * Manager.createPlayer accepts.
     */
    private static String[] captureUrls = new String[]{"capture://image", "capture://video", "capture://camera", "capture://devcam0", "capture://devcam1"};
    /**
     * Size parameters appended to each encoding that names no width. The constructor splits this
     * array at length >> 1, so every unsized encoding is listed at the first two sizes before any
     * is listed at the last two.
     */
    private static String[] snapshotSuffixes = new String[]{"&width=320&height=240", "&width=240&height=320", "&width=640&height=480", "&width=480&height=640"};
    private Player player = null;
    private VideoControl videoControl = null;
    private Vector encodings;
    /**
     * The first encoding whose snapshot came back non-null; once it is set, later snapshots use
     * only this encoding.
     */
    private String selectedEncoding = null;
    private Canvas displayCanvas;
    /**
     * Set when no listed encoding produced a snapshot but getSnapshot(null) did; later snapshots
     * then go straight to the default.
     */
    private boolean snapshotFromDefault = false;
    private Command captureCommand;
    private Image snapshotImage;
    private ScheduledTicker delayedTask;
    private Command backCommand;
    /**
     * True from the player's STARTED event until stopPreview; playerUpdate restarts the preview
     * after a STOPPED event only while this is true.
     */
    private boolean started;

    public CameraCanvas() {
        this.captureCommand = new Command(Assets.getString(20), Command.OK, 0);
        this.backCommand = new Command(Assets.getString(16), Command.BACK, 0);
        this.started = false;
        this.setFullScreenMode(false);
        this.delayedTask = new ScheduledTicker(this, 0);
        this.addCommand(this.captureCommand);
        this.snapshotImage = null;
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
        this.displayCanvas = this;
        this.player = null;
        this.videoControl = null;
        this.encodings = null;
        // A null property leaves both lists empty, so encodings stays empty and takeSnapshot falls
        // back to getSnapshot(null).
        String property = System.getProperty("video.snapshot.encodings");
        this.encodings = new Vector();
        Vector unsized = new Vector();
        Vector sized = new Vector();
        int j;
        int i;
        if (property != null) {
            String encoding = null;
            j = 0;
            i = 0;

            int pos;
            // Each pass takes one token up to the next space and drops it from property; the last
            // token has no space and is taken whole.
            while(property != null && (pos = property.indexOf("encoding")) != -1) {
                if ((j = property.indexOf(' ')) != -1) {
                    encoding = property.substring(pos, j);
                    property = property.substring(j + 1);
                } else {
                    encoding = property;
                    property = null;
                }

                // Tokens without width parameters go to unsized; tokens with them are stored with
                // their size in sized.
                if ((i = encoding.indexOf("width")) == -1) {
                    unsized.addElement(encoding);
                } else {
                    String entry = encoding;
                    encoding = encoding.substring(i);
                    String heightString;
                    // For "encoding=jpeg&width=640&height=480" the width is the text between the
                    // first '=' after "width" and the next '&', which is 640. The height is what
                    // follows the next '=' up to a space or the end, which is 480.
                    String widthString = encoding.substring(encoding.indexOf('=') + 1, j = encoding.indexOf('&'));
                    encoding = encoding.substring(j);
                    heightString = null;
                    if ((j = encoding.indexOf(' ')) == -1) {
                        heightString = encoding.substring(encoding.indexOf('=') + 1);
                    } else {
                        heightString = encoding.substring(encoding.indexOf('=') + 1, j);
                    }

                    int width = Integer.parseInt(widthString);
                    int height = Integer.parseInt(heightString);

                    i = 0;

                    // sized alternates Resolution and encoding entries, ordered by the smaller side
                    for(Enumeration e = sized.elements(); e.hasMoreElements(); i += 2) {
                        Resolution size = (Resolution)e.nextElement();
                        // Stops at the first stored resolution whose smaller side is at least the
                        // new one's, so a tie goes in front. For example, a 320x240 entry lands
                        // ahead of 640x480 whatever order the property lists them in.
                        if (Math.min(height, width) <= Math.min(size.width, size.height)) {
                            break;
                        }
                        e.nextElement();
                    }

                    // i counts Vector slots, two per entry, so the new pair starts at an even
                    // index and keeps the alternation of sizes and strings.
                    sized.insertElementAt(new Resolution(this, width, height), i++);
                    sized.insertElementAt(entry, i);
                }
            }

            // Odd indexes hold the encoding strings, so the list starts with the sized encodings,
            // smallest first.
            for(i = 1; i < sized.size(); i += 2) {
                this.encodings.addElement(sized.elementAt(i));
            }
        }

        // With "encoding=jpeg&width=640&height=480 encoding=png" the final order is the jpeg
        // entry, then png at 320x240, 240x320, 640x480 and 480x640.
        for(i = 0; i < unsized.size(); ++i) {
            for(j = 0; j < snapshotSuffixes.length >> 1; ++j) {
                this.encodings.addElement(unsized.elementAt(i).toString() + snapshotSuffixes[j]);
            }
        }

        for(i = 0; i < unsized.size(); ++i) {
            for(j = snapshotSuffixes.length >> 1; j < snapshotSuffixes.length; ++j) {
                this.encodings.addElement(unsized.elementAt(i).toString() + snapshotSuffixes[j]);
            }
        }

    }

    public final boolean takeSnapshot() {
        boolean success = true;
        if (this.player == null) {
            return false;
        } else {
            byte[] snapshot = null;

            // The player is restarted on this thread, so it runs again
            // before the snapshot below.
            if (this.player.getState() != Player.STARTED) {
                (new PlayerStartThread(this)).run();
            }

            if (this.snapshotFromDefault) {
                try {
                    snapshot = this.videoControl.getSnapshot(null);
                    this.snapshotFromDefault = true;
                } catch (Exception e) {
                    success = false;
                }
            } else if (this.selectedEncoding != null) {
                try {
                    snapshot = this.videoControl.getSnapshot(this.selectedEncoding);
                } catch (Exception e) {
                    success = false;
                }
            } else {
                // Tries each encoding in list order. An exception or a null snapshot moves on to
                // the next one, and the loop ends as soon as one returns data.
                for(int count = 0; this.selectedEncoding == null && count < this.encodings.size(); ++count) {
                    String encoding = (String)this.encodings.elementAt(count);

                    try {
                        if ((snapshot = this.videoControl.getSnapshot(encoding)) != null) {
                            this.selectedEncoding = encoding;
                            success = true;
                        }
                    } catch (Exception e) {
                        success = false;
                    }
                }

                // No encoding worked, so the device default is tried, and on success it is used
                // for every later snapshot.
                if (this.selectedEncoding == null) {
                    try {
                        snapshot = this.videoControl.getSnapshot(null);
                        this.snapshotFromDefault = true;
                        success = true;
                    } catch (Exception e) {
                        success = false;
                    }
                }
            }

            // A failure leaves any earlier snapshotImage in place.
            if (!success) {
                return success;
            } else {
                // Replaces any image that consumeImage has not yet taken.
                this.snapshotImage = Image.createImage(snapshot, 0, snapshot.length);
                return success;
            }
        }
    }

    private final void initPlayer() {
        try {
            if (this.player != null) {
                return;
            }

            int count = 0;

            // count advances only when createPlayer throws. If the last locator also fails, player
            // stays null and the exception that follows is caught by the outer catch, leaving no
            // player.
            while(true) {
                try {
                    this.player = Manager.createPlayer(captureUrls[count]);
                } catch (Exception e) {
                    if (++count < captureUrls.length) {
                        continue;
                    }
                }

                try {
                    this.player.realize();
                    if (this.videoControl == null) {
                        this.videoControl = (VideoControl)this.player.getControl("VideoControl");
                    }

                    this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this.displayCanvas);
                    try {
                        this.videoControl.setDisplayFullScreen(true);
                    } catch (MediaException e) {
                        // Centers the video instead. For example, a 240-wide canvas with 176-wide
                        // video gives x = (240 - 176) >> 1 = 32.
                        this.videoControl.setDisplayLocation(this.displayCanvas.getWidth() - this.videoControl.getDisplayWidth() >> 1, this.displayCanvas.getHeight() - this.videoControl.getDisplayHeight() >> 1);
                    }
                } catch (IllegalArgumentException e) {
                    if (this.player.getState() == 0) {
                        this.initPlayer();
                    }
                } catch (IllegalStateException e) {
                    this.initPlayer();
                } catch (MediaException e) {
                    // A camera that cannot be realized, busy for example, is dropped, so the next
                    // init tries again.
                    this.player.close();
                    this.player = null;
                    return;
                }

                // The listener is added before start, so the STARTED event reaches playerUpdate
                // and sets started.
                this.player.addPlayerListener(this);
                this.videoControl.setVisible(true);
                this.player.prefetch();
                this.player.start();
                return;
            }
        } catch (Exception e) {
        }
    }

    public final void stopPreview() {
        this.started = false;
        // Clearing started first means the STOPPED event caused by stop() below does not schedule
        // a restart.
        if (this.player != null && this.videoControl != null && this.player.getState() == Player.STARTED) {
            this.videoControl.setVisible(false);

            try {
                this.player.stop();
            } catch (MediaException e) {
            }

        }
    }

    /**
     * Runs on a new thread, which restarts a stopped player or opens one through initPlayer.
     */
    public final void startPreview() {
        (new PlayerStartThread(this)).start();
    }

    /**
     * Hands out each snapshot once; later calls return null until takeSnapshot succeeds again.
     */
    public final Image consumeImage() {
        Image image = this.snapshotImage;
        this.snapshotImage = null;
        return image;
    }

    protected final void paint(Graphics graph) {
        graph.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graph.setColor(0x000000);
        graph.fillRect(0, 0, this.getWidth(), this.getHeight());
        graph.setColor(0xFFFFFF);
        graph.drawString("Please wait...", this.getWidth() >> 1, this.getHeight() >> 1, Graphics.HCENTER | Graphics.BASELINE);
    }

    protected final void keyPressed(int keyCode) {
        int gameAction = DisplayHolder.getInstance().getGameAction(keyCode);
        // Both FIRE and the alternate soft key act like the capture command.
        if (keyCode == PlatformKeys.altSoftKey || gameAction == Canvas.FIRE) {
            this.commandAction(this.captureCommand, this);
        }

    }

    /**
     * Capture runs on a SnapshotTask thread, so this callback returns at once.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command.equals(this.captureCommand)) {
            (new SnapshotTask(this)).start();
            return;
        }

        if (command.equals(this.backCommand)) {
            // Back shows DisplayHolder, waits 200 ms, sends event 2 to MainController and only
            // then stops the preview. Because stopPreview clears started, the STOPPED event does
            // not bring the preview back.
            FrameWorkMidlet.getDisplay().setCurrent(DisplayHolder.getInstance());

            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }

            MainController.getInstance().onEvent(2, this, null);
            this.stopPreview();
        }

    }

    public final void playerUpdate(Player player, String playerEvent, Object eventData) {
        if (playerEvent.equals(PlayerListener.STARTED)) {
            this.started = true;
        }

        // A STOPPED event while started means a stop not made through stopPreview. Any pending
        // tick is cancelled and a tick with delay 500 is scheduled, whose onTick restarts the
        // preview.
        if (playerEvent.equals(PlayerListener.STOPPED) && this.started) {
            this.delayedTask.cancel();
            this.delayedTask = new ScheduledTicker(this, 0);
            ScheduledTicker.schedule(500L, this, 0);
        }

    }

    public final void onTick(int id) {
        this.startPreview();
    }

    /**
     * Package-level accessors let PlayerStartThread and SnapshotTask reach this canvas's private
     * player state and initPlayer.
     */
    static Player getPlayer(CameraCanvas canvas) {
        return canvas.player;
    }

    static VideoControl getVideoControl(CameraCanvas canvas) {
        return canvas.videoControl;
    }

    static void openPlayer(CameraCanvas canvas) {
        canvas.initPlayer();
    }

    static Canvas getDisplayCanvas(CameraCanvas canvas) {
        return canvas.displayCanvas;
    }
}
