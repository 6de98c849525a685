/*
 * Queues rest weeks from the schedule and runs them until mode 13. It checks that '#' freezes the
 * rest animation, and that '#' or the right soft key starts it again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** '#' in an animated mode: a week of rest (mode 13) reached from the schedule. */
public class PauseTest {

	/**
	 * Takes animCounter, actionRequirements[0][0] and money, then waits two seconds; any change
	 * means the loop kept running while paused.
	 */
	static void stillAfterAWhile() throws Exception {
		int frame = StudyScene.animCounter, step = StudyScene.actionRequirements[0][0], money = StudyScene.money;
		Thread.sleep(2000);
		assertEquals(frame, StudyScene.animCounter);
		assertEquals(step, StudyScene.actionRequirements[0][0]);
		assertEquals(money, StudyScene.money);
	}

	/**
	 * Returns once animCounter passes the value taken on entry, or fails after waitFor's 30 s.
	 */
	static void movesAgain() throws Exception {
		int frame = StudyScene.animCounter;
		GameHost.waitFor("the rest to go on", () -> StudyScene.animCounter > frame);
	}

	@Test
	public void hashPausesTheAnimationAndHashOrRightSoftKeyResumes() throws Exception {
		StatusItemsTest.mainMenu();
		GameHost.press(GameHost.SELECT); // schedule
		GameHost.press(GameHost.LEFT);
		GameHost.press(GameHost.LEFT); // the first rest cell
		for (int i = 0; i < 5; i++) {
			GameHost.press(GameHost.SELECT);
		}
		GameHost.press(GameHost.SELECT); // run / cancel
		GameHost.press(GameHost.SELECT); // run
		assertEquals(13, GameHost.mode());
		GameHost.press('#');
		assertTrue(GameCanvas.pauseOpen);
		stillAfterAWhile();
		GameHost.press('#');
		movesAgain();
		GameHost.press('#');
		assertTrue(GameCanvas.pauseOpen);
		stillAfterAWhile();
		GameHost.press(GameHost.SOFT_RIGHT);
		movesAgain();
	}
}
