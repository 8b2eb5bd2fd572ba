/*
 * Tests the frame chooser reached from the menu. Picking a frame makes it the background
 * ImageScroller, whose pixel colour shows which frame was taken. Leaving the chooser and opening
 * it again builds a new ChoiceList.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import framework.ChoiceList;
import framework.ImageScroller;
import framework.Phone;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class FrameTest {

	@BeforeClass
	public static void start() throws Throwable {
		Phone.startFunPix();
	}

	@Test
	public void thirdFrameBecomesTheBackground() throws Throwable {
		if (Phone.inApp(this, "thirdFrameBecomesTheBackground"))
			return;
		Phone.toMenu();
		Phone.pickFrame(3);
		ImageScroller view = (ImageScroller) Phone.item(1);
		assertEquals(0xFF4040E0, Phone.pixelOf(view.getImage(), 10, 10));
		assertEquals("Add photo", Phone.text(Phone.item(2)));
	}

	@Test
	public void backFromTheFrameScreenAndAgain() throws Throwable {
		if (Phone.inApp(this, "backFromTheFrameScreenAndAgain"))
			return;
		Phone.toMenu();
		Phone.press(Canvas.FIRE);
		Phone.press(Canvas.FIRE);
		ChoiceList frames = (ChoiceList) Phone.item(1);
		Phone.leftSoftKey();
		assertEquals("Frames", Phone.text(Phone.item(1)));
		Phone.press(Canvas.FIRE);
		// A new ChoiceList each time means the selection starts again at index 0, as setFrames
		// resets it.
		assertTrue(Phone.item(1) != frames);
		ChoiceList again = (ChoiceList) Phone.item(1);
		// The first tap lands on a different cell, so it only selects index 1. The second tap hits
		// the selected cell, and handleClick passes it to Widget, which sends event 0 to pick the
		// frame.
		Phone.tap(again, 120, again.getHeight() / 4);
		assertEquals(1, again.getSelectedIndex());
		Phone.tap(again, 120, again.getHeight() / 4);
		assertEquals(0xFF40E040, Phone.pixelOf(((ImageScroller) Phone.item(1)).getImage(), 10, 10));
		// One left soft key leaves the frame screen; the second returns to the menu.
		Phone.leftSoftKey();
		Phone.leftSoftKey();
		assertTrue(Phone.onMenu());
	}
}
