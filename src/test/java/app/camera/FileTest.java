/*
 * Tests picking files in the running app. A 500x700 background comes back halved to 250x350, and
 * two drags stop at the image's last rows. A photo opens the crop screen, and a text file gets a
 * warning while the browser stays where it was.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import framework.CropCanvas;
import framework.FileBrowser;
import framework.ImageScroller;
import framework.Phone;

import java.io.FileOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class FileTest {

	@BeforeClass
	public static void start() throws Throwable {
		Phone.startFunPix();
	}

	@Test
	public void largeBackgroundIsHalved() throws Throwable {
		if (Phone.inApp(this, "largeBackgroundIsHalved"))
			return;
		Phone.writePicture("big.png", 500, 700);
		Phone.toBackgroundFiles();
		Phone.pickOnlyFile();
		ImageScroller view = (ImageScroller) Phone.item(1);
		// Halving maps view pixel (10, 20) to source pixel (20, 40).
		assertEquals(250, view.getImage().getWidth());
		assertEquals(350, view.getImage().getHeight());
		assertEquals(Phone.pixel(20, 40), Phone.pixelOf(view.getImage(), 10, 20));

		// Two drags up by most of the view stop at the image's last rows.
		int height = view.getHeight();
		Phone.drag(view, 20, height - 5, 5);
		Phone.drag(view, 20, height - 5, 5);
		// Translating by the view's negated position cancels the translate(x, y) in Widget.render,
		// so the view's top-left corner lands at (0, 0) of the shot.
		Image shot = Image.createImage(view.getWidth(), height);
		Graphics g = shot.getGraphics();
		g.translate(-view.getX(), -view.getY());
		view.render(g);
		// The image is 350 rows tall, so if the scroll stops with its bottom edge at the view's
		// bottom, shot row height-10 shows image row 340.
		assertEquals(Phone.pixelOf(view.getImage(), 10, 340), Phone.pixelOf(shot, 10, height - 10));
	}

	@Test
	public void photoOpensTheCropScreen() throws Throwable {
		if (Phone.inApp(this, "photoOpensTheCropScreen"))
			return;
		Phone.toMenu();
		CropCanvas crop = Phone.toCropScreen();
		assertEquals(100, crop.getImage().getWidth());
		assertEquals(Phone.pixel(7, 9), Phone.pixelOf(crop.getImage(), 7, 9));
	}

	@Test
	public void nonImageWarnsAndStays() throws Throwable {
		if (Phone.inApp(this, "nonImageWarnsAndStays"))
			return;
		// The picture is deleted as soon as it is written, so the text file is the file the
		// browser offers in root1.
		Phone.writePicture("x.png", 1, 1).delete();
		FileOutputStream notes = new FileOutputStream(new java.io.File(Phone.root(), "notes.txt"));
		notes.write("hello".getBytes());
		notes.close();
		Phone.toBackgroundFiles();
		FileBrowser browser = (FileBrowser) Phone.item(1);
		Phone.pickOnlyFile();
		assertEquals("Unsupported image format.", Phone.message());
		Phone.rightSoftKey();
		// The same FileBrowser instance is still item 1, still at root1/.
		assertSame(browser, Phone.item(1));
		assertEquals("root1/", browser.getPath());
	}
}
