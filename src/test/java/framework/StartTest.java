package framework;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

	@BeforeClass
	public static void start() throws Throwable {
		Phone.startFunPix();
	}

	@Test
	public void reachesTheMenu() throws Throwable {
		if (Phone.inApp(this, "reachesTheMenu"))
			return;
		ScreenBase menu = Phone.screen();
		Widget start = Phone.item("Start");
		assertEquals(true, start.focused);
		assertEquals((240 - start.getWidth()) / 2, start.getX());
	}
}
