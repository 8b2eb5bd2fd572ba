/*
 * Drives FunPix's crop and merge screens by keys and checks the cut-out and merged images.
 * Phone.writePicture puts x in red and y in green of each photo pixel, so a pixel read from the
 * cut shows which photo point it came from. The tests share one running app, so each one starts
 * from toMenu.
 */
package framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class CropTest {

	@BeforeClass
	public static void start() throws Throwable {
		Phone.startFunPix();
	}

	@Test
	public void cropKeepsOnlyTheTracedShape() throws Throwable {
		// Outside the app this runs the method in the emulator's copy of the class and returns;
		// the copy goes on past it.
		if (Phone.inApp(this, "cropKeepsOnlyTheTracedShape"))
			return;
		Phone.toMenu();
		Phone.toMergeScreen();
		// The box runs from (50, 40) to (70, 60); the crop is what lies inside the border.
		Image cut = CropCanvas.takeResult();
		// The L spans 21 pixels each way, and one border pixel off each side leaves 19, starting
		// at photo (51, 41).
		assertEquals(19, cut.getWidth());
		assertEquals(19, cut.getHeight());
		assertEquals(Phone.pixel(53, 43), Phone.pixelOf(cut, 2, 2));
		assertEquals(Phone.pixel(53, 58), Phone.pixelOf(cut, 2, 17));
		// Cut (15, 15) is photo (66, 56), right of the L's lower arm, so its alpha must be 0.
		assertEquals(0, Phone.pixelOf(cut, 15, 15) >>> 24);
	}

	@Test
	public void openTraceAsksAndYesCrops() throws Throwable {
		if (Phone.inApp(this, "openTraceAsksAndYesCrops"))
			return;
		Phone.toMenu();
		Phone.toCropScreen();
		Phone.press(Canvas.FIRE);
		Phone.press(Canvas.RIGHT, 10);
		Phone.press(Canvas.DOWN, 10);
		Phone.rightSoftKey();
		assertEquals("The selection is not closed. Close it and crop?", Phone.message());
		assertEquals("Yes", Phone.screen().getOverlay().getLabel(Graphics.RIGHT));
		Phone.leftSoftKey();
		assertEquals(null, Phone.message());
		// The first press asks again and the second answers Yes; the closed path spans x 50 to 60
		// and y 40 to 50, which leaves 9 inside the border.
		Phone.rightSoftKey();
		Phone.rightSoftKey();
		Phone.waitForMerge();
		Image cut = CropCanvas.takeResult();
		assertEquals(9, cut.getWidth());
		assertEquals(9, cut.getHeight());
	}

	@Test
	public void newPhotoStartsWithNoTrace() throws Throwable {
		if (Phone.inApp(this, "newPhotoStartsWithNoTrace"))
			return;
		Phone.toMenu();
		Phone.toCropScreen();
		Phone.press(Canvas.FIRE);
		Phone.press(Canvas.RIGHT, 3);
		Phone.leftSoftKey();
		Phone.press(Canvas.FIRE);
		Phone.pickOnlyFile();
		Phone.rightSoftKey();
		Phone.traceSquare();
		Phone.rightSoftKey();
		Phone.waitForMerge();
		// An 8-step square spans 9 pixels, which leaves 7 inside the border.
		assertEquals(7, CropCanvas.takeResult().getWidth());
	}

	@Test
	public void newTraceAfterACropCropsAgain() throws Throwable {
		if (Phone.inApp(this, "newTraceAfterACropCropsAgain"))
			return;
		Phone.toMenu();
		CropCanvas crop = Phone.toCropScreen();
		Phone.traceL();
		// The merge worker's crop, while the crop screen still shows.
		assertTrue(crop.crop());
		Phone.press(Canvas.FIRE);
		Phone.traceSquare();
		Phone.rightSoftKey();
		Phone.waitForMerge();
		Image cut = CropCanvas.takeResult();
		assertEquals(7, cut.getWidth());
		// The L ended at (50, 40), where the square starts, so cut (1, 1) is photo (52, 42).
		assertEquals(Phone.pixel(52, 42), Phone.pixelOf(cut, 1, 1));
	}

	@Test
	public void fileBackgroundStaysForASecondCrop() throws Throwable {
		if (Phone.inApp(this, "fileBackgroundStaysForASecondCrop"))
			return;
		Phone.writePicture("both.png", 60, 50);
		Phone.toBackgroundFiles();
		Phone.pickOnlyFile();
		Phone.press(Canvas.FIRE);
		Phone.press(Canvas.FIRE);
		Phone.pickOnlyFile();
		Phone.rightSoftKey();
		Phone.traceL();
		Phone.rightSoftKey();
		Phone.waitForMerge();
		Phone.leftSoftKey();
		Phone.rightSoftKey();
		Phone.traceL();
		Phone.rightSoftKey();
		Phone.waitForMerge();
		// After two crops of the same file, the background is still the whole 60-pixel picture
		// with its pixels unchanged.
		Image background = ((ZoomImageScreen) Phone.item(0)).getImage();
		assertEquals(60, background.getWidth());
		assertEquals(Phone.pixel(7, 9), Phone.pixelOf(background, 7, 9));
	}

	@Test
	public void mergeDrawsTheCutOutWhereItWasMoved() throws Throwable {
		if (Phone.inApp(this, "mergeDrawsTheCutOutWhereItWasMoved"))
			return;
		Phone.toMenu();
		ZoomImageScreen view = Phone.toMergeScreen();
		// The 19x19 cut-out is centred in the 240-wide view over the 240x320 frame, then moved 3
		// pixels right and 2 down.
		int x = (240 - 19) / 2 + 3;
		// The view may be shorter than 320, hence the min; x is 110 + 3 = 113.
		int y = (Math.min(320, view.getHeight()) - 19) / 2 + 2;
		Phone.press(Canvas.RIGHT, 3);
		Phone.press(Canvas.DOWN, 2);
		Phone.rightSoftKey();
		Phone.rightSoftKey();
		Image result = ((ImageScroller) Phone.item(1)).getImage();
		assertEquals(240, result.getWidth());
		assertEquals(Phone.pixel(53, 43) & 0xFFFFFF, Phone.pixelOf(result, x + 2, y + 2) & 0xFFFFFF);
		// The cut's transparent pixels and the pixel left of the cut both show frame 1's colour.
		assertEquals(0xE04040, Phone.pixelOf(result, x + 15, y + 15) & 0xFFFFFF);
		assertEquals(0xE04040, Phone.pixelOf(result, x - 1, y) & 0xFFFFFF);
	}
}
