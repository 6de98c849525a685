import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EventsTest {

	/** Low fatigue and weight, stats 0-2 below 400: no month-end or stat event; stat 4 is at the spirit-day mark. */
	private static final short[] S = {50, 50, 50, 60, 60, 50, 600, 0, 160, 50, 50, 50};

	@Test
	public void aBirthdayGiftCosts40AndRaisesTheFriendBy15ForHerFavourite() throws Exception {
		// A 500 G start; friend 0's counter starts at 5.
		startMonth(2005, 8, 500, S, new short[] {5, 0, 0, 0});
		GameHost.playUntil(25);
		GameHost.press('1');
		assertEquals(142, GameHost.mode());
		GameHost.press(GameHost.SELECT); // row 0, the favourite of friend 0 (8/15)
		GameHost.press('1');
		assertEquals("[赛利斯]谢谢你的礼物", talk());
		assertEquals("27 13 15 141 18 13 15 141 18 0", GameHost.playUntil(0));
		// 500 - 40 for the gift.
		assertEquals(460, SaveManager.coins);
		// 5 + 15 for her favourite.
		assertArrayEquals(new short[] {20, 0, 0, 0}, SaveManager.counters);
	}

	@Test
	public void aDeclinedOrUnaffordableBirthdayGiftChangesNothing() throws Exception {
		startMonth(2005, 10, 500, S, new short[] {0, 0, 5, 0});
		GameHost.playUntil(25);
		GameHost.press('2');
		assertEquals("13 15 141 18 13 15 141 18 0", GameHost.playUntil(0));
		assertEquals(500, SaveManager.coins);
		assertArrayEquals(new short[] {0, 0, 5, 0}, SaveManager.counters);

		// 39 G is one short of the 40 the gift costs.
		startMonth(2006, 8, 39, S, new short[] {5, 0, 0, 0});
		GameHost.playUntil(25);
		GameHost.press('1');
		GameHost.press(GameHost.SELECT);
		assertEquals("金钱不足无法购买礼物.", GameCanvas.messageText);
		assertEquals("13 15 141 18 13 15 141 18 0", GameHost.playUntil(0));
		assertEquals(39, SaveManager.coins);
		assertArrayEquals(new short[] {5, 0, 0, 0}, SaveManager.counters);
	}

	@Test
	public void onHerBirthdayAFriendAbove30BringsHerGift() throws Exception {
		// Friend 0 at 40 is above 30; friend 2 at exactly 30 is not.
		startMonth(2005, 6, 500, S, new short[] {40, 0, 30, 0});
		assertEquals("13 15 141 18 13 23", GameHost.playUntil(23));
		assertEquals("[赛利斯]生日快乐", talk());
		GameHost.playUntil(0);
		// friend 0 brings item flagIndex[0] = 1, whose effect is stat 5 + 10
		assertEquals(1, SaveManager.flags[1]);
		assertEquals(2, SaveManager.stage);
		assertEquals(S[5] + 10, SaveManager.playerStats[5]);
	}

	@Test
	public void spiritDayIn2005RaisesStat6By20WhenStat4Is60() throws Exception {
		startMonth(2005, 5, 500, S, new short[4]);
		assertEquals(19, GameHost.mode());
		GameHost.press(GameHost.SELECT);
		assertEquals("今天是精灵之日|[普洛拉]精灵在祝福你", talk());
		assertEquals("20 13 15 141 18 13 15 141 18 13 15 141 18 13 15 141 18 0", GameHost.playUntil(0));
		assertEquals(S[6] + 20, SaveManager.playerStats[6]);
	}

	@Test
	public void anExamComparesTheAverageWithTheFriendsThresholds() throws Exception {
		// Cloned, because S is shared by every test here and must stay unchanged.
		short[] s = (short[]) S.clone();
		s[0] = s[1] = s[2] = s[3] = 300;
		startMonth(2006, 2, 500, s, new short[] {5, 0, 0, 0});
		assertEquals("13 15 141 18 13 15 141 18 13 15 141 18 13 28", GameHost.playUntil(28));
		assertEquals("[罗泽]考试开始了|[赛利斯]我会加油的", talk());
		assertEquals("28 29 30", GameHost.playUntil(30));
		// average 400 beats friend 0's threshold (310 + randomInt(10)); no flunk
		assertEquals("[罗泽]考试结束了|[赛利斯]我考得不错|[罗泽]下次继续努力", talk());
		assertEquals("30 15 141 18 0", GameHost.playUntil(0));
		assertArrayEquals(new short[] {2006, 3, 1}, SaveManager.savedDate);
	}

	@Test
	public void theFirstPlaceOfTheContestPays1000AndPride10AndAFifthPlaceNothing() throws Exception {
		// contest 0 scores the average of stats 0, 6 and 1, (50 + 950 + 50) / 3 = 350, against at
		// most 339 in 2005
		short[] s = (short[]) S.clone();
		s[6] = 950;
		startMonth(2005, 9, 500, s, new short[4]);
		assertEquals("13 15 141 18 13 15 141 18 13 32 33 34 35", GameHost.playUntil(35));
		assertEquals("选美比赛结束了|现在公布名次|你得了第一名", talk());
		GameHost.playUntil(0);
		// 500 + 1000 for first place.
		assertEquals(1500, SaveManager.coins);
		assertEquals(S[11] + 10, SaveManager.playerStats[11]);

		// in 2006, (50 + 840 + 50) / 3 = 313 is below the fourth's 360 (half the sum, 470, would be third)
		s[6] = 840;
		startMonth(2006, 9, 500, s, new short[4]);
		GameHost.playUntil(35);
		assertEquals("选美比赛结束了|现在公布名次|你没有得到名次", talk());
		GameHost.playUntil(0);
		assertEquals(500, SaveManager.coins);
		assertEquals(S[11], SaveManager.playerStats[11]);
	}

	/** Continues a game saved on the first of the given month and schedules four weeks of rest (cell 7). */
	private static void startMonth(int year, int month, int coins, short[] stats, short[] counters) throws Exception {
		// prepareSave stores the array itself, which the game then changes; the clone keeps S as
		// it was.
		GameHost.prepareSave(year, month, coins, (short[]) stats.clone());
		// Assigned after prepareSave, so its resetData call comes first.
		SaveManager.counters = counters;
		GameHost.continueSaved();
		GameHost.schedule(new int[] {7, 7, 7, 7});
	}

	/** The lines of the dialog that is loaded, joined by '|'. */
	private static String talk() {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < StudyScene.dialogCount; i++) {
			b.append(i > 0 ? "|" : "").append(StudyScene.choiceTexts[i]);
		}
		return b.toString();
	}
}
