/*
 * Boots the game, leaves the splash with SELECT and checks the title menu's highlight: DOWN moves
 * it from 0 to 1, and two UPs wrap it past 0 to 5.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void splashLeadsToTheTitleMenuWhoseHighlightMovesAndWraps() throws Exception {
		GameHost.start();
		GameHost.press(GameHost.SELECT);
		assertEquals(IntroCanvas.STATE_MENU, GameHost.mode());
		assertEquals(0, IntroCanvas.menuIndex2);
		GameHost.press(GameHost.DOWN);
		assertEquals(1, IntroCanvas.menuIndex2);
		GameHost.press(GameHost.UP);
		GameHost.press(GameHost.UP);
		assertEquals(5, IntroCanvas.menuIndex2);
	}
}
