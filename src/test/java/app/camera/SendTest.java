/*
 * Tests sending the result picture, and filling the number from contacts. The outbox and contacts
 * locations come from the funpix.outbox and funpix.contacts properties. A sent message becomes a
 * folder holding message.txt, which lists the address, subject and parts, and one file per part.
 * The picture part is a BMP at half the result's size.
 */
package app.camera;

import static org.junit.Assert.assertEquals;

import framework.Phone;
import framework.TextEditor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SendTest {

	@BeforeClass
	public static void start() throws Throwable {
		Phone.startFunPix();
	}

	@Test
	public void sendsTheTextAndTheHalvedPicture() throws Throwable {
		if (Phone.inApp(this, "sendsTheTextAndTheHalvedPicture"))
			return;
		// The outbox sits beside root, outside the file browser's folder.
		File outbox = new File(Phone.root().getParentFile(), "outbox");
		System.setProperty("funpix.outbox", outbox.getPath());
		Phone.toMenu();
		Image result = Phone.toResultScreen().getImage();
		// Item 2 of the result screen opens the send form, with editors at items 1, 4 and 6.
		Phone.tap(Phone.item(2));
		((TextEditor) Phone.item(1)).setText("555");
		((TextEditor) Phone.item(4)).setText("Hi");
		((TextEditor) Phone.item(6)).setText("Look at this");
		Phone.rightSoftKey();
		assertEquals("Sent.", Phone.message());
		File message = new File(outbox, "msg1");
		assertEquals("address: mms://555\nsubject: Hi\npart: id0 text/plain UTF-8\npart: id1 image/bmp -\n",
				new String(Files.readAllBytes(new File(message, "message.txt").toPath()), "UTF-8"));
		assertEquals("Look at this", new String(Files.readAllBytes(new File(message, "id0").toPath()), "UTF-8"));
		BufferedImage bmp = ImageIO.read(new File(message, "id1"));
		assertEquals(result.getWidth() / 2, bmp.getWidth());
		assertEquals(result.getHeight() / 2, bmp.getHeight());
		// Halving maps result pixel (20, 30) to BMP pixel (10, 15), and the mask compares only
		// RGB, leaving out the alpha byte.
		assertEquals(Phone.pixelOf(result, 20, 30) & 0xFFFFFF, bmp.getRGB(10, 15) & 0xFFFFFF);
	}

	@Test
	public void contactsListNamedNumbersAndFillTheNumber() throws Throwable {
		if (Phone.inApp(this, "contactsListNamedNumbersAndFillTheNumber"))
			return;
		File contacts = new File(Phone.root().getParentFile(), "contacts.txt");
		FileOutputStream out = new FileOutputStream(contacts);
		// Three cards: Alice with a plain and a MOBILE number, Nobody with no number, and Bob,
		// named by an N field, with two plain numbers.
		out.write(("FN:Alice Smith\nTEL:111\nTEL;MOBILE:222\n\nFN:Nobody\n\nN:Jones;Bob\nTEL:333\nTEL:444\n").getBytes("UTF-8"));
		out.close();
		System.setProperty("funpix.contacts", contacts.getPath());
		Phone.toMenu();
		Phone.toResultScreen();
		Phone.tap(Phone.item(2));
		// The first tap opens the send form and the second opens the contact list.
		Phone.tap(Phone.item(2));
		// The card without a TEL line is left out of the list.
		assertEquals(2, Phone.screen().getMainPanel().getItemCount());
		assertEquals("Alice Smith", Phone.text(Phone.item(0)));
		// The N field's parts are joined with spaces, which leaves a trailing space.
		assertEquals("Jones Bob ", Phone.text(Phone.item(1)));
		Phone.rightSoftKey();
		// Alice's number comes out as the MOBILE 222, not 111.
		assertEquals("222", ((TextEditor) Phone.item(1)).getText());
		Phone.tap(Phone.item(2));
		Phone.press(Canvas.DOWN);
		Phone.press(Canvas.FIRE);
		// For Bob, who has no MOBILE line, the later number 444 is taken.
		assertEquals("444", ((TextEditor) Phone.item(1)).getText());
	}

	@Test
	public void emptyNumberIsAskedFor() throws Throwable {
		if (Phone.inApp(this, "emptyNumberIsAskedFor"))
			return;
		Phone.toMenu();
		Phone.toResultScreen();
		Phone.tap(Phone.item(2));
		((TextEditor) Phone.item(1)).setText("");
		Phone.rightSoftKey();
		assertEquals("Please enter a number.", Phone.message());
	}
}
