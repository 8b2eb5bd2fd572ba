/*
 * Drives the camera through the running app with the Phone helpers. openCamera writes a 120x90
 * picture, names it in the funpix.camera property, taps a button of the current panel and waits
 * until the displayed CameraCanvas has a STARTED player. From there a test either captures with
 * FIRE and waits for the following screen, or leaves through the canvas's back command. The tests
 * check three things: the capture reaches the background view or the crop screen unscaled, a
 * freshly built camera previews on its next open, and Back returns to the panel with the player
 * left PREFETCHED.
 */
package app.camera;

import static org.junit.Assert.assertEquals;

import framework.CropCanvas;
import framework.FrameWorkMidlet;
import framework.ImageScroller;
import framework.Phone;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class CameraTest {

	@BeforeClass
	public static void start() throws Throwable {
		Phone.startFunPix();
	}

	/** Opens the camera with the button at index i of the current panel, a 120x90 picture in view. */
	private static CameraCanvas openCamera(int i) throws Exception {
		// The picture file is written before the tap, so it exists when the camera opens.
		File picture = Phone.writePicture("view.png", 120, 90);
		System.setProperty("funpix.camera", picture.getPath());
		Phone.tap(Phone.item(i));
		// The getPlayer null check comes before getState, because a newly shown canvas may not
		// have a player yet.
		Phone.waitFor("the preview", new Phone.Condition() {
			public boolean holds() {
				Object camera = FrameWorkMidlet.getDisplay().getCurrent();
				return camera instanceof CameraCanvas && CameraCanvas.getPlayer((CameraCanvas) camera) != null
						&& CameraCanvas.getPlayer((CameraCanvas) camera).getState() == Player.STARTED;
			}
		});
		return (CameraCanvas) FrameWorkMidlet.getDisplay().getCurrent();
	}

	private static void capture(CameraCanvas camera) throws InterruptedException {
		// The canvas's own key code for FIRE is passed straight to keyPressed, as a press of the
		// select key would be.
		camera.keyPressed(camera.getKeyCode(Canvas.FIRE));
		Phone.waitFor("the capture", new Phone.Condition() {
			public boolean holds() {
				// The capture counts as done only once something other than the camera is shown
				// and that screen has settled: either a message is up (the crop route) or item 1
				// is an ImageScroller (the background route).
				return FrameWorkMidlet.getDisplay().getCurrent() != null && !(FrameWorkMidlet.getDisplay().getCurrent() instanceof CameraCanvas)
						&& (Phone.message() != null || Phone.item(1) instanceof ImageScroller);
			}
		});
	}

	private static void back(CameraCanvas camera) throws Exception {
		// backCommand is private, so it is read by reflection and handed to commandAction, just as
		// if the user chose Back.
		Field back = CameraCanvas.class.getDeclaredField("backCommand");
		back.setAccessible(true);
		camera.commandAction((Command) back.get(camera), camera);
	}

	@Test
	public void captureBecomesTheBackgroundOrThePhoto() throws Throwable {
		// When inApp returns true the test body is not run from here.
		if (Phone.inApp(this, "captureBecomesTheBackgroundOrThePhoto"))
			return;
		Phone.toMenu();
		Phone.press(Canvas.FIRE);
		capture(openCamera(3));
		ImageScroller view = (ImageScroller) Phone.item(1);
		assertEquals(120, view.getImage().getWidth());
		// Both sides use the same point, so a match means the capture was neither scaled nor
		// shifted.
		assertEquals(Phone.pixel(30, 20), Phone.pixelOf(view.getImage(), 30, 20));

		Phone.press(Canvas.FIRE);
		capture(openCamera(2));
		// The photo route shows a tracing prompt first, and the right soft key dismisses it.
		assertEquals("Trace around", Phone.message().substring(0, 12));
		Phone.rightSoftKey();
		CropCanvas crop = (CropCanvas) Phone.item(0);
		assertEquals(90, crop.getImage().getHeight());
		assertEquals(Phone.pixel(5, 60), Phone.pixelOf(crop.getImage(), 5, 60));
	}

	@Test
	public void busyCameraPreviewsOnTheNextOpen() throws Throwable {
		if (Phone.inApp(this, "busyCameraPreviewsOnTheNextOpen"))
			return;
		// A new camera view, whose player is not realized yet.
		Field view = MainController.class.getDeclaredField("camera");
		view.setAccessible(true);
		view.set(MainController.getInstance(), null);
		Phone.toMenu();
		Phone.press(Canvas.FIRE);
		// This test writes no picture at this path.
		System.setProperty("funpix.camera", new File(Phone.root(), "none.png").getPath());
		Phone.tap(Phone.item(3));
		// The half-second gives the new canvas time to start on its player before Back is sent.
		Thread.sleep(500);
		back((CameraCanvas) FrameWorkMidlet.getDisplay().getCurrent());
		// The second open must still reach a STARTED preview, which shows the player was set up
		// after all.
		back(openCamera(3));
		assertEquals("Camera", Phone.text(Phone.item(3)));
	}

	@Test
	public void backLeavesWithoutAPicture() throws Throwable {
		if (Phone.inApp(this, "backLeavesWithoutAPicture"))
			return;
		Phone.toMenu();
		Phone.press(Canvas.FIRE);
		CameraCanvas camera = openCamera(3);
		back(camera);
		assertEquals("Camera", Phone.text(Phone.item(3)));
		// Leaving keeps the player prefetched rather than closing it.
		assertEquals(Player.PREFETCHED, CameraCanvas.getPlayer(camera).getState());

		Phone.press(Canvas.FIRE, 3);
		back(openCamera(2));
		assertEquals("Camera", Phone.text(Phone.item(2)));
	}
}
