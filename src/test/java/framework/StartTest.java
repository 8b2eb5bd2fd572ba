/*
 * Starts FunPix once and checks the menu, the message screens shown over it and the loading of the
 * string table from the langfile resource.
 */
package framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

import synoto.StringTable;
import synoto.SynotoMidlet;

public class StartTest {

	@BeforeClass
	public static void start() throws Throwable {
		Phone.startFunPix();
	}

	@Test
	public void reachesTheMenu() throws Throwable {
		if (Phone.inApp(this, "reachesTheMenu"))
			return;
		Widget start = Phone.item(1);
		assertTrue(start.focused);
		// Start must be centred across the 240-pixel screen.
		assertEquals((240 - start.getWidth()) / 2, start.getX());
		assertEquals("Exit", Phone.screen().getOverlay().getLabel(Graphics.RIGHT));
	}

	@Test
	public void messageShowsItsTextUntilOk() throws Throwable {
		if (Phone.inApp(this, "messageShowsItsTextUntilOk"))
			return;
		String text = "A message long enough to be wrapped over more than one line of the screen.";
		SynotoMidlet.showInfo(text);
		assertEquals(text, Phone.message());
		// The text is long enough that the message wraps into more than one entry.
		assertTrue(((Store) Phone.item(0)).entries.length > 1);
		assertEquals("OK", Phone.screen().getOverlay().getLabel(Graphics.RIGHT));
		Phone.rightSoftKey();
		assertNull(Phone.message());
		assertTrue(Phone.onMenu());
	}

	@Test
	public void messageOverMessageShowsItAndOkReturnsToTheMenu() throws Throwable {
		if (Phone.inApp(this, "messageOverMessageShowsItAndOkReturnsToTheMenu"))
			return;
		Phone.toMenu();
		SynotoMidlet.showInfo("First.");
		// A warning over a message replaces it, so one OK returns straight to the menu and not to
		// the first message.
		SynotoMidlet.showWarning("A");
		assertEquals("A", Phone.message());
		Phone.rightSoftKey();
		assertTrue(Phone.onMenu());
	}

	@Test
	public void stringTableReadsTheLangfile() throws Throwable {
		if (Phone.inApp(this, "stringTableReadsTheLangfile"))
			return;
		Vector strings = new Vector();
		new StringTable().loadStrings(strings, "langfile", 0);
		// The langfile must give 46 strings, with Exit at index 14 and the no-contacts text last,
		// at 45.
		assertEquals(46, strings.size());
		assertEquals("Exit", strings.elementAt(14));
		assertEquals("No contacts.", strings.elementAt(45));
		// Loading strings by hand leaves StringTable's isActive false.
		assertFalse(StringTable.isActive());
	}
}
