/*
 * Opens the in-game '*' menu from the main menu, picks '5', and waits until MicroEmulator no
 * longer reports an MMain as current.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import org.microemu.MIDletBridge;

public class InGameExitTest {

	@Test
	public void starMenuFiveEndsTheMidlet() throws Exception {
		StatusItemsTest.mainMenu();
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof MMain);
		GameHost.press('*');
		GameHost.press('5');
		GameHost.waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof MMain));
	}
}
