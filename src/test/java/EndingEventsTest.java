import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Test;

public class EndingEventsTest {

	@Test
	public void aLessonStatReaching300PlaysTheAchievementOnce() throws Exception {
		short[] s = {295, 50, 50, 50, 50, 50, 90, 0, 160, 50, 50, 50};
		// Two weeks of lesson 0, then two of rest.
		start(2005, 3, s, new int[] {0, 0, 7, 7});
		assertEquals("9 10 11 14 15 101 141 18 9 10 11 14 15 141 18 13 15 141 18 13 15 141 18 0", play(""));
		assertTrue(SaveManager.achievements[0]);
		// two weeks of lesson 0 (band 0 row 0, the fee taken each day) and the +30 once
		assertEquals(295 + 12 * StudyScene.dialogScript[0][0][1] + 30, SaveManager.playerStats[0]);
	}

	@Test
	public void statsAt400PlayTheirEventsAndTheAnswerChangesMoneyAndStats() throws Exception {
		short[] s = {400, 50, 400, 50, 50, 50, 90, 0, 160, 50, 50, 50};
		start(2005, 3, s, new int[] {7, 7, 7, 7});
		assertEquals("13 15 110 141 18 13 15 110 141 18 13 15 141 18 13 15 141 18 0", play("12"));
		// event 0 answered '1': +400 G, stat 10 -8; event 1 (stat 2) answered '2': stat 10 +8, stat 11 +4
		assertEquals(500 + 400, SaveManager.coins);
		// 50 - 8 for the first answer and + 8 for the second.
		assertEquals(50, SaveManager.playerStats[10]);
		assertEquals(54, SaveManager.playerStats[11]);
		assertArrayEquals(new boolean[] {true, true, false}, SaveManager.unlocks);
	}

	@Test
	public void theMagicShopJobsSeventhTimePlaysItsEventWithAChoice() throws Exception {
		short[] s = {50, 50, 50, 60, 50, 50, 90, 0, 160, 50, 50, 50};
		open(2005, 3, s);
		// Six earlier runs, so this week's job is the seventh and leaves the count at 7.
		SaveManager.levelProgress[0] = 6;
		GameHost.schedule(new int[] {4, 7, 7, 7});
		assertEquals("9 10 12 14 15 116 141 18 13 15 141 18 13 15 141 18 13 15 141 18 0", play("1"));
		// '1' sells (+300 G) and costs stat 10 three points
		assertEquals(47, SaveManager.playerStats[10]);
		assertEquals(7, SaveManager.levelProgress[0]);
	}

	@Test
	public void monthEndEventsForWeightAndIllness() throws Exception {
		short[] s = {50, 50, 50, 50, 50, 150, 120, 0, 160, 85, 50, 50};
		start(2005, 3, s, new int[] {7, 7, 7, 7});
		assertEquals("13 15 141 18 13 15 141 18 13 15 141 18 13 15 141 18 111 0", play(""));
		assertEquals(20, SaveManager.playerStats[6]);
		assertEquals(53, SaveManager.playerStats[9]);
		// fatigue (stat 7) at or above stat 6 is level 3; the roll after this seed is below 50
		s = new short[] {50, 50, 50, 50, 50, 150, 30, 200, 160, 50, 50, 50};
		start(2005, 4, s, new int[] {7, 7, 7, 7});
		// MMain's random is private; reseeding it makes the illness roll the same on every run.
		Field f = MMain.class.getDeclaredField("random");
		f.setAccessible(true);
		((Random) f.get(null)).setSeed(2);
		assertEquals("13 15 141 18 13 15 141 18 13 15 141 18 13 15 141 18 111 0", play(""));
		assertEquals(4, SaveManager.difficulty);
		assertEquals(4, StudyScene.level);
		assertEquals("story", GameCanvas.currentSong);
		assertTrue(StudyScene.heroFaceImage != null);
		// the grid's rest cell now queues 疗养
		assertEquals("疗养", StudyScene.actionNames[7 + StudyScene.choiceCount]);
	}

	@Test
	public void theWitchCeremonyEndsInTheEndingOrGameOver() throws Exception {
		// the stat events at 400 were seen in earlier years
		short[] s = {600, 500, 500, 500, 50, 50, 90, 0, 160, 50, 50, 50};
		open(2007, 2, s);
		SaveManager.unlocks = new boolean[] {true, true, true};
		GameHost.schedule(new int[] {7, 7, 7, 7});
		assertEquals("13 15 141 18 13 15 141 18 13 15 141 18 13 50 51 52 150 53 151 title", play(""));
		// ending 1 (best stat 0), variant 1 (average 525 > 500): stats 0..6 + 4 * stat 10 + 300
		assertEquals(1, StudyScene.endingId);
		assertEquals(1, StudyScene.endingVariant);
		// 600+500+500+500+50+50+90 = 2290, and 4 * 50 = 200.
		assertEquals(2290 + 200 + 300, StudyScene.totalScore);
		assertEquals("B", StudyScene.gradeText);
		assertTrue(StudyScene.eventPending);
		// talk_ending0's line, then ending 1's and its variant's
		assertEquals("3 故事的结局", endingTalk);
		s = new short[] {300, 300, 300, 300, 50, 50, 90, 0, 160, 50, 50, 50};
		start(2007, 2, s, new int[] {7, 7, 7, 7});
		// With all four stats at 300 there is no mode 53, and no event stays pending.
		assertEquals("13 15 141 18 13 15 141 18 13 15 141 18 13 50 51 52 150 151 title", play(""));
		assertTrue(!StudyScene.eventPending);
	}

	/** The ending talk's line count and first line, as mode 53 opened. */
	private static String endingTalk;

	private static void start(int year, int month, short[] stats, int[] cells) throws Exception {
		open(year, month, stats);
		GameHost.schedule(cells);
	}

	/** Continues a game saved on the 1st of the month with these stats and 500 G. */
	private static void open(int year, int month, short[] stats) throws Exception {
		GameHost.prepareSave(year, month, 500, stats);
		GameHost.continueSaved();
	}

	/** Presses through the month as a player, answering MENU lines with the given digits, until the main menu or the title. */
	private static String play(String answers) throws Exception {
		StringBuffer seen = new StringBuffer();
		// A 180 s limit makes a stuck game fail the test instead of hanging it.
		long end = System.currentTimeMillis() + 180000;
		// last starts at -1 so the first mode is recorded; the loop ends on the main menu, mode 0.
		for (int last = -1, a = 0; last != 0;) {
			assertTrue(System.currentTimeMillis() < end);
			// Leaving StudyScene means the game went back to the title.
			if (!(MMain.activeScreen instanceof StudyScene)) {
				return seen.append(" title").toString().trim();
			}
			int m = GameHost.mode();
			if (m != last) {
				seen.append(' ').append(m);
				if (m == 53) {
					// Taken as mode 53 is entered, before any press moves the dialog on.
					endingTalk = StudyScene.dialogCount + " " + StudyScene.choiceTexts[0];
				}
			}
			last = m;
			// No line when there is no dialog or its index has run past the end.
			String line = StudyScene.choiceTexts == null || StudyScene.dialogIndex >= StudyScene.dialogCount ? ""
					: StudyScene.choiceTexts[StudyScene.dialogIndex];
			if (m == 18) {
				GameHost.press(GameHost.SOFT_RIGHT);
			} else if (m >= 11 && m <= 13 || m == 51) {
				Thread.sleep(50);
			} else if (line.startsWith("MENU")) {
				// Answers are used in order; too few digits fail the test with an index error.
				GameHost.press(answers.charAt(a++));
			} else if (m != 0) {
				GameHost.press(GameHost.SELECT);
			}
		}
		return seen.toString().trim();
	}
}
