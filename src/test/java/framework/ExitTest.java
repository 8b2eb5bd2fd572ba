/*
 * Pressing the right soft key, Exit, on the menu must end the MIDlet, which clears
 * FrameWorkMidlet's display and sets VservAgent's running flag.
 */
package framework;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ExitTest {

	@BeforeClass
	public static void start() throws Throwable {
		Phone.startFunPix();
	}

	@Test
	public void exitOnTheMenuEndsTheMidlet() throws Throwable {
		if (Phone.inApp(this, "exitOnTheMenuEndsTheMidlet"))
			return;
		Phone.rightSoftKey();
		assertNull(FrameWorkMidlet.getDisplay());
		assertTrue(VservAgent.isInstanceAlreadyRunning);
	}
}
