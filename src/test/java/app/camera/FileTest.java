package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import framework.CropCanvas;
import framework.FileBrowser;
import framework.ImageScroller;
import framework.Phone;

import java.io.FileOutputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class FileTest {

	@BeforeClass
	public static void start() throws Throwable {
		Phone.startFunPix();
	}

	/** From the menu to the background file browser. */
	private static void toBackgroundFiles() {
		Phone.toMenu();
		Phone.press(Canvas.FIRE);
		Phone.press(Canvas.DOWN);
		Phone.press(Canvas.FIRE);
	}

	@Test
	public void largeBackgroundIsHalved() throws Throwable {
		if (Phone.inApp(this, "largeBackgroundIsHalved"))
			return;
		Phone.writePicture("big.png", 500, 700);
		toBackgroundFiles();
		Phone.pickOnlyFile();
		ImageScroller view = (ImageScroller) Phone.item(1);
		assertEquals(250, view.getImage().getWidth());
		assertEquals(350, view.getImage().getHeight());
		assertEquals(Phone.pixel(20, 40), Phone.pixelOf(view.getImage(), 10, 20));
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
		Phone.writePicture("x.png", 1, 1).delete();
		FileOutputStream notes = new FileOutputStream(new java.io.File(Phone.root(), "notes.txt"));
		notes.write("hello".getBytes());
		notes.close();
		toBackgroundFiles();
		FileBrowser browser = (FileBrowser) Phone.item(1);
		Phone.pickOnlyFile();
		assertEquals("Unsupported image format.", Phone.message());
		Phone.rightSoftKey();
		assertSame(browser, Phone.item(1));
		assertEquals("root1/", browser.getPath());
	}
}
