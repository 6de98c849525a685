import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScheduleTest {

	@Test
	public void aMonthOfLessonJobAndRestChangesDateMoneyAndStatsAndIsSaved() throws Exception {
		// stat 3 < 55 and stat 6 < 80 make the magic-shop job (rank 0) fail (result 1) every time
		short[] s = {50, 50, 50, 50, 50, 50, 70, 0, 160, 50, 50, 50};
		// Lesson 0, the magic-shop job, rest, lesson 1.
		startMonth(500, (short[]) s.clone(), new int[] {0, 4, 7, 1});
		assertEquals("9 10 11 14 15 141 18 9 10 12 14 15 141 18 13 15 141 18 9 10 11 14 15 141 18 0", GameHost.playUntil(0));
		// six days each: lesson 0 (row 0), the job at rank 0 paid half for result 1 (row 0), rest 7,
		// lesson 1 (row 3), all at band 0
		int wage = StudyScene.altTrainingCosts[0] / 2;
		int money = 500 + 6 * (wage - StudyScene.costTable[0] - StudyScene.costTable[3]);
		s[0] += 6 * (StudyScene.dialogScript[0][0][1] + StudyScene.reactionTable[0][1][1]);
		s[1] += 6 * StudyScene.dialogScript[3][0][1];
		s[5] += 6 * StudyScene.reactionTable[0][0][1];
		s[7] += 6 * (StudyScene.dialogScript[0][1][1] + StudyScene.reactionTable[0][2][1]
				+ StudyScene.staminaDeltas[0] + StudyScene.dialogScript[3][1][1]);
		assertArrayEquals(new short[] {1, 1, 0, 0}, SaveManager.itemCounts);
		assertArrayEquals(new short[] {1, 0, 0}, SaveManager.levelProgress);
		assertSavedMonthEnd(money, s);
	}

	@Test
	public void aJobWithBothStatsMetSucceedsOrEndsNormallyAndItsResultKeepsTheDecrease() throws Exception {
		// stat 3 >= 55 and stat 6 >= 80 for the magic-shop job (rank 0)
		startMonth(500, new short[] {50, 50, 50, 60, 50, 50, 90, 0, 160, 50, 50, 50}, new int[] {4, 4, 4, 4});
		boolean[] seen = new boolean[3];
		// 60 draws with both stats met give only results 0 and 2, never the failure 1.
		for (int i = 0; i < 60; i++) {
			seen[StudyScene.chooseResult(1, 0)] = true;
		}
		assertArrayEquals(new boolean[] {true, false, true}, seen);
		GameHost.playUntil(15);
		Thread.sleep(500); // the result screen is painted again and again
		// The stat change is summed over the six days and kept while the result is shown.
		assertEquals(6 * StudyScene.reactionTable[0][1][1], StudyScene.deltas[1]); // six days
		GameHost.playUntil(0);
	}

	@Test
	public void aLessonWhoseFeeCannotBePaidTurnsIntoRest() throws Exception {
		short[] s = {50, 50, 50, 60, 50, 50, 90, 12, 160, 50, 50, 50};
		// One coin short of lesson 0's fee.
		startMonth(StudyScene.costTable[0] - 1, (short[]) s.clone(), new int[] {0, 0, 0, 0});
		assertEquals(13, GameHost.mode());
		assertEquals("无法支付学费，在家休息.", GameCanvas.messageText);
		// The first queued action now points at rest cell 7.
		assertArrayEquals(new int[] {2, 7}, StudyScene.actionQueue[0]);
		assertEquals("13 15 141 18 13 15 141 18 13 15 141 18 13 15 141 18 0", GameHost.playUntil(0));
		assertArrayEquals(new short[] {0, 0, 0, 0}, SaveManager.itemCounts);
		// Four weeks of rest bring stat 7 from 12 down to 0.
		s[7] = 0;
		// No fee is taken, so the coins stay as they were.
		assertSavedMonthEnd(StudyScene.costTable[0] - 1, s);
	}

	@Test
	public void theEndOfMonth13IsTheFirstOfJanuary() throws Exception {
		// Month 13 is accepted and rolls over into January of the next year.
		GameHost.prepareSave(2005, 13, 500, new short[] {50, 50, 50, 60, 50, 50, 90, 0, 160, 50, 50, 50});
		GameHost.continueSaved();
		GameHost.schedule(new int[] {7, 7, 7, 7});
		GameHost.playUntil(0);
		assertArrayEquals(new short[] {2006, 1, 1}, SaveManager.savedDate);
	}

	@Test
	public void undoingALessonLowersItsLevelWhereverTheCursorIs() throws Exception {
		GameHost.prepareSave(2005, 3, 500, new short[] {50, 50, 50, 60, 50, 50, 90, 0, 160, 50, 50, 50});
		GameHost.continueSaved();
		GameHost.press(GameHost.SELECT);
		GameHost.press(GameHost.SELECT); // lesson 0 queued
		assertEquals(1, StudyScene.skillLevels[0]);
		GameHost.press(GameHost.DOWN);
		GameHost.press(GameHost.DOWN); // the cursor on a job
		// Two presses down from cell 0 land on cell 6.
		assertEquals(6, StudyScene.cursor);
		// The right soft key undoes lesson 0 and lowers its level, though the cursor is on a job.
		GameHost.press(GameHost.SOFT_RIGHT);
		assertEquals(0, StudyScene.selectedOption);
		assertEquals(0, StudyScene.skillLevels[0]);
		GameHost.press(GameHost.SOFT_RIGHT);
		assertEquals(0, GameHost.mode());
	}

	/** Continues a game saved on 2005-3-1 (March: no calendar, no events) and runs the given grid cells. */
	private static void startMonth(int coins, short[] stats, int[] cells) throws Exception {
		GameHost.prepareSave(2005, 3, coins, stats);
		GameHost.continueSaved();
		assertTrue("March has no calendar", !GameHost.schedule(cells));
	}

	/** Checks SaveManager, then the same values read back from the autosave slot 0. */
	private static void assertSavedMonthEnd(int coins, short[] stats) {
		// The second pass runs after the values are wiped and slot 0 is loaded, so it checks what
		// was saved.
		for (int pass = 0; pass < 2; pass++) {
			assertEquals(coins, SaveManager.coins);
			assertArrayEquals(new short[] {2005, 4, 1}, SaveManager.savedDate);
			assertArrayEquals(stats, SaveManager.playerStats);
			SaveManager.coins = -1;
			SaveManager.savedDate = new short[3];
			SaveManager.playerStats = new short[12];
			SaveManager.loadSlot(0);
		}
	}
}
