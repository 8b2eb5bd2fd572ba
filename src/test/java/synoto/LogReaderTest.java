/*
 * Starts the LogReader MIDlet instead of FunPix. It checks that lines given to ImageScaler.log
 * show in a new reader's form in order, and that the clear command empties them for later readers
 * too.
 */
package synoto;

import static org.junit.Assert.assertEquals;

import framework.ImageScaler;
import framework.Phone;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class LogReaderTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start("synoto.LogReader");
	}

	/**
	 * Reads a private field of the reader by reflection, to get the form and the command the test
	 * needs.
	 */
	private static Object field(LogReader reader, String name) throws Exception {
		Field field = LogReader.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(reader);
	}

	@Test
	public void listsTheLogInOrderUntilCleared() throws Throwable {
		if (Phone.inApp(this, "listsTheLogInOrderUntilCleared"))
			return;
		ImageScaler.log("first");
		ImageScaler.log("second");
		LogReader reader = new LogReader();
		Form form = (Form) field(reader, "logForm");
		assertEquals(2, form.size());
		assertEquals("first", ((StringItem) form.get(0)).getText());
		assertEquals("second", ((StringItem) form.get(1)).getText());
		// Acts as the user choosing Clear.
		reader.commandAction((Command) field(reader, "clearCommand"), form);
		assertEquals(0, form.size());
		assertEquals(0, ((Form) field(new LogReader(), "logForm")).size());
	}
}
