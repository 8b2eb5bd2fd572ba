/*
 * Tests saving the result picture as a PNG in root1. saveAs taps Save, types the name, picks root1
 * and confirms. The tests then check the message, the file's size and pixels, a refused second
 * save under the same name, and the prompt for an empty name.
 */
package app.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import framework.ImageScroller;
import framework.Phone;
import framework.TextEditor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveTest {

	@BeforeClass
	public static void start() throws Throwable {
		Phone.startFunPix();
	}

	/** From the result screen: Save, the file name, then root1 in the folder browser. */
	private static void saveAs(String name) {
		Phone.tap(Phone.item(3));
		((TextEditor) Phone.item(1)).setText(name);
		// DOWN then FIRE leads on to the folder step that ends on root1.
		Phone.press(Canvas.DOWN);
		Phone.press(Canvas.FIRE);
		Phone.rightSoftKey();
	}

	@Test
	public void savesThePngOnceAndRefusesTheSameName() throws Throwable {
		if (Phone.inApp(this, "savesThePngOnceAndRefusesTheSameName"))
			return;
		Phone.toMenu();
		Image result = Phone.toResultScreen().getImage();
		saveAs("card");
		assertEquals("Saved.", Phone.message());
		Phone.rightSoftKey();
		File file = new File(Phone.root(), "card.png");
		BufferedImage png = ImageIO.read(file);
		assertEquals(result.getWidth(), png.getWidth());
		assertEquals(result.getHeight(), png.getHeight());
		// Pixels are compared on a 7-pixel grid instead of one by one.
		for (int y = 0; y < png.getHeight(); y += 7)
			for (int x = 0; x < png.getWidth(); x += 7)
				assertEquals(Phone.pixelOf(result, x, y), png.getRGB(x, y));
		// After the message the result screen, with its ImageScroller, is back.
		assertTrue(Phone.item(1) instanceof ImageScroller);

		// The bytes are kept so the test can show that the refused second save leaves the file
		// unchanged.
		byte[] saved = Files.readAllBytes(file.toPath());
		saveAs("card");
		assertTrue(Phone.message().startsWith("Not saved."));
		assertArrayEquals(saved, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void emptyNameIsAskedFor() throws Throwable {
		if (Phone.inApp(this, "emptyNameIsAskedFor"))
			return;
		Phone.toMenu();
		Phone.toResultScreen();
		saveAs("");
		assertEquals("Please enter a file name.", Phone.message());
	}
}
