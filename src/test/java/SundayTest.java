/*
 * Drives the game through GameHost key presses and checks each Sunday town place by its mode
 * numbers, money, owned-item flags, counters and stats. town() reaches the town map (mode 18) from
 * any state: it leaves a running game for the title, continues a freshly prepared save with the
 * given coins and stats, and plans a week of rest. place() then moves the place highlight and
 * enters it. The game's static fields persist between test methods, so each test calls town()
 * first to rebuild the starting state. Several tests finish with sundayEnds(), which waits until
 * the next week's schedule runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** Sunday in town (mode 18): the eight places, as a player reaches them after a week of rest. */
public class SundayTest {

	/**
	 * Shorthand for the SELECT key, so that the long key scripts below stay readable.
	 */
	private static final int S = GameHost.SELECT;

	/** From wherever the game stands: to the title, continue a fresh save with these coins, rest a week, town map. */
	private static void town(int coins) throws Exception {
		// From a game screen, '*' then '4' lead back to the title. The title menu test uses the
		// same two keys.
		if (MMain.activeScreen instanceof StudyScene) {
			GameHost.press('*');
			GameHost.press('4');
		}
		// Twelve stats; index 7 is fatigue. It starts at 60 so that the week of rest leaves it at
		// 30, the value the later fatigue checks start from.
		GameHost.prepareSave(2005, 3, coins, new short[] {50, 50, 50, 50, 50, 50, 50, 60, 160, 50, 50, 50});
		GameHost.continueSaved();
		// Each of the four schedule slots gets choice 7, the rest.
		GameHost.schedule(new int[] {7, 7, 7, 7});
		// The week plays out without key presses, so the test polls for the result screen (mode
		// 15) rather than pressing through it.
		GameHost.waitFor("the week's result", () -> GameHost.mode() == 15);
		GameHost.press(S);
		assertEquals(141, GameHost.mode());
		// SELECT moves from mode 141 to the town map.
		GameHost.press(S);
		assertEquals(18, GameHost.mode());
		// The rest week takes fatigue from 60 to 30. The outing check (30 to 15) and the
		// restaurant check (30 - 80 clamped to 0) depend on this value.
		assertEquals(30, StudyScene.statValues[7]);
	}

	private static void place(int n) throws Exception {
		// RIGHT steps the place highlight. The loop keeps pressing until index n is highlighted.
		while (StudyScene.placeIndex != n) {
			GameHost.press(GameHost.RIGHT);
		}
		GameHost.press(S);
	}

	private static String option(int row) throws Exception {
		// The row labels are private, so they are read through reflection from the OptionMenu that
		// is currently loaded.
		Field f = OptionMenu.class.getDeclaredField("titles");
		f.setAccessible(true);
		return ((String[]) f.get(GameCanvas.loadScreen))[row];
	}

	private static void keys(int... k) throws Exception {
		for (int i = 0; i < k.length; i++) {
			GameHost.press(k[i]);
		}
	}

	private static void pages(int mode) throws Exception {
		// Presses through a talk of unknown length until the screen leaves the given mode.
		while (GameHost.mode() == mode) {
			GameHost.press(S);
		}
	}

	/** Sunday is over once the next week's rest runs. */
	private static void sundayEnds() throws Exception {
		// Mode 13 with action index 1 means Sunday handed control back to the next week's rest.
		GameHost.waitFor("the next week", () -> GameHost.mode() == 13);
		assertEquals(1, StudyScene.currentActionIndex);
	}

	@Test
	public void magicShopSellsAnItemOnceASundayWithItsEffectAndBuysItBackAtHalf() throws Exception {
		town(500);
		place(0);
		assertEquals(54, GameHost.mode());
		keys(S, S, S); // greeting, 购买物品, the buy talk
		assertEquals(55, GameHost.mode());
		keys(GameHost.DOWN, S, S, S); // the pen, its talk, 购买
		assertEquals(58, GameHost.mode());
		// The pen costs 40: 500 - 40 = 460.
		assertEquals(460, StudyScene.money);
		assertEquals(1, SaveManager.flags[1]);
		// Owning the pen raises stage from 1 to 2 and stat 5 from 50 to 60. Selling it later
		// reverses both changes.
		assertEquals(2, SaveManager.stage);
		assertEquals(60, StudyScene.statValues[5]);
		GameHost.press(S);
		StatusItemsTest.message("写字很顺的钢笔");
		assertEquals(55, GameHost.mode());
		// The pen is offered again, but because flag 1 is set it is refused.
		keys(GameHost.DOWN, S);
		StatusItemsTest.message("您已经购买了此物品，无法再购买了.");
		keys(GameHost.SOFT_RIGHT, S, S, GameHost.DOWN, S, S); // leave, back in: 出售物品, the sell talk
		assertEquals(66, GameHost.mode());
		keys(S, S); // the pen, 出售物品
		pages(68); // the price talk
		assertTrue(GameCanvas.messageText.endsWith("魔法钢笔 20G出售."));
		// The pen sells back at half its price: 460 + 20 = 480.
		assertEquals(480, StudyScene.money);
		assertEquals(0, SaveManager.flags[1]);
		assertEquals(1, SaveManager.stage);
		assertEquals(50, StudyScene.statValues[5]);
		GameHost.waitFor("the message to close", () -> GameCanvas.messageText == null);
		assertEquals(64, GameHost.mode()); // 没有物品需要出售.
		GameHost.press(S);
		assertEquals(62, GameHost.mode());
		keys(GameHost.DOWN, S);
		StatusItemsTest.message("没有可以出售的物品.");
		keys(GameHost.DOWN, S);
		assertEquals(18, GameHost.mode());
		// SOFT_RIGHT on the town map ends Sunday.
		GameHost.press(GameHost.SOFT_RIGHT);
		sundayEnds();
	}

	@Test
	public void theWornClothesAreNotSoldAndThePlainOnesNotOffered() throws Exception {
		town(500);
		// The sportswear (flag 10) and the party dress (flag 11) are owned. Stage 3 and map index
		// 11 put the party dress on, as wearing it does in the clothes test.
		SaveManager.flags[10] = 1;
		SaveManager.flags[11] = 1;
		SaveManager.stage = 3;
		SaveManager.mapIndex = 11;
		place(0);
		keys(S, GameHost.DOWN, S, S);
		assertEquals(66, GameHost.mode());
		// Only the two bought clothes are listed. The plain clothes are left out.
		assertEquals(2, StudyScene.inventoryCount);
		keys(GameHost.DOWN, S);
		StatusItemsTest.message("装备在身上的衣服无法出售.");
		keys(GameHost.UP, S, S);
		pages(68);
		// The sportswear, priced 90, sells for half: 500 + 45 = 545.
		assertEquals(545, StudyScene.money);
		assertEquals(50, StudyScene.statValues[2]); // not worn, so its bonus was never added
		assertEquals(0, SaveManager.flags[10]);
		assertEquals(66, GameHost.mode());
		GameHost.press(GameHost.SOFT_RIGHT);
	}

	@Test
	public void aPurchaseWithoutTheMoneyIsRefused() throws Exception {
		// 39 coins is less than the sportswear's 90, so the purchase fails and money and flag 10
		// stay as they were.
		town(39);
		place(1);
		keys(S, S, S); // greeting, the sportswear (90 G), its talk
		assertEquals(57, GameHost.mode());
		assertEquals("购买", option(0));
		GameHost.press(S);
		StatusItemsTest.message("金钱不足无法购买物品.");
		assertEquals(39, StudyScene.money);
		assertEquals(0, SaveManager.flags[10]);
		keys(GameHost.UP, S); // 离开
		assertEquals(18, GameHost.mode());
	}

	@Test
	public void restaurantFoodIsEatenAtOnceAndFatigueStopsAtZero() throws Exception {
		town(500);
		place(2);
		keys(S, GameHost.DOWN, S, S); // greeting, 海之记忆 (fatigue -80), its talk
		assertEquals("食用", option(0));
		GameHost.press(S);
		assertEquals(61, GameHost.mode());
		// The dish costs 80: 500 - 80 = 420. Flag 6 stays 0 because food is eaten rather than
		// kept.
		assertEquals(420, StudyScene.money);
		assertEquals(0, SaveManager.flags[6]);
		keys(S, S);
		assertEquals(131, GameHost.mode());
		GameHost.press(S);
		assertEquals(55, GameHost.mode());
		// Fatigue 30 - 80 would be -50, but it stops at 0.
		assertEquals(0, StudyScene.statValues[7]);
		assertEquals(52, StudyScene.statValues[9]);
		assertEquals(70, StudyScene.statValues[6]);
	}

	@Test
	public void selfStudyRaisesTheStatByTenAndEndsSunday() throws Exception {
		town(500);
		place(3);
		assertEquals(69, GameHost.mode());
		// RIGHT moves to the second subject. Plain self-study raises stat 1 by 10, from 50 to 60.
		keys(GameHost.RIGHT, S, S); // 实战魔法, 开始自习
		assertEquals(71, GameHost.mode());
		assertTrue(String.join("", StudyScene.messages).contains("魔力 上升了10"));
		assertEquals(60, StudyScene.statValues[1]);
		GameHost.press(S);
		sundayEnds();
	}

	@Test
	public void selfStudyWithACloseFriendRaisesTheStatByTwentyWithTheirTalk() throws Exception {
		town(500);
		// A counter of 31 for this friend is enough for the joint study, which raises stat 2 by
		// 20, from 50 to 70.
		SaveManager.counters[2] = 31;
		place(3);
		keys(GameHost.DOWN, S, S); // 炼金术 with 普洛拉
		assertEquals(72, GameHost.mode());
		assertEquals("[普洛拉]我教你炼金术", StudyScene.choiceTexts[0]);
		assertEquals(70, StudyScene.statValues[2]);
		GameHost.press(S);
		sundayEnds();
	}

	@Test
	public void anOutingLowersFatigueByAtMostFifteen() throws Exception {
		town(500);
		place(4);
		assertEquals(77, GameHost.mode());
		// Fatigue drops from 30 to 15 as soon as the outing begins.
		assertEquals(15, StudyScene.statValues[7]);
		GameHost.waitFor("the outing's end", () -> GameHost.mode() == 140);
		GameHost.press(S);
		sundayEnds();
	}

	@Test
	public void aVisitRaisesTheFriendsCounterByThreeWithTheFirstVisitTalk() throws Exception {
		town(500);
		SaveManager.counters[1] = 5;
		place(5);
		assertEquals(73, GameHost.mode());
		keys(GameHost.RIGHT, S);
		assertEquals(76, GameHost.mode());
		// The visit adds 3 to the friend's counter (5 to 8) and sets rating 1 to 1.
		assertEquals(8, SaveManager.counters[1]);
		assertEquals(1, SaveManager.ratings[1]);
		assertEquals("[陈若郎]欢迎来我家玩", StudyScene.choiceTexts[0]);
		GameHost.press(S);
		sundayEnds();
	}

	@Test
	public void noVisitWithoutFriendshipAndNoneToAFriendWithout() throws Exception {
		town(500);
		place(5);
		// With every counter at 0, the visit place refuses entry and the map stays open.
		StatusItemsTest.message("无法拜访朋友. 请去学校听课，并且提升与其好感度.");
		assertEquals(18, GameHost.mode());
		// A non-zero counter 0 opens the visit list, but the second friend, whose counter 2 is
		// still 0, is refused.
		SaveManager.counters[0] = 1;
		keys(S, GameHost.DOWN, S);
		StatusItemsTest.message("普洛拉无法去访问.\n请去上课并且提升与其好感度.");
		assertEquals(73, GameHost.mode());
		assertEquals(0, SaveManager.counters[2]);
		GameHost.press(GameHost.SOFT_RIGHT);
	}

	@Test
	public void workOneHitsTheMiddleTenTimesForTwentySevenAndEighteen() throws Exception {
		town(500);
		// The stale hit count checks that the game starts its own count when the work begins.
		StudyScene.hitCount = 9; // as an earlier game with nine hits left it
		place(6);
		assertEquals(79, GameHost.mode());
		for (int round = 10; round > 0; round--) {
			// The mistake count counts down from 10 to 1, one step per round.
			assertEquals(round, StudyScene.mistakeCount);
			// The key is sent straight to the active screen as soon as the marker is seen in the
			// middle (offset 48).
			GameHost.waitFor("the marker in the middle", () -> StudyScene.bonusOffset == 48);
			MMain.activeScreen.keyPressed(S);
			MMain.activeScreen.keyReleased(S);
			GameHost.waitFor("the result", () -> StudyScene.actionTimer != 0);
			// A hit shows timer value 1, and the tenth round shows 3.
			assertEquals(round == 1 ? 3 : 1, StudyScene.actionTimer);
			GameHost.waitFor("the next round", () -> StudyScene.actionTimer == 0 || GameHost.mode() != 79);
		}
		sundayEnds();
		// Ten centred hits pay 45 in total: 500 + 45 = 545.
		assertEquals(545, StudyScene.money);
	}

	/** Presses the shown arrows of each round, as many rounds as given. */
	private static void repeatArrows(int rounds) throws Exception {
		for (int round = 0; round < rounds; round++) {
			// Rounds grow by one arrow each: 4, 5, 6, 7, 8.
			assertEquals(4 + round, StudyScene.challengeLength);
			GameHost.press(StudyScene.codeSequence[0]);
			GameHost.press(GameHost.SOFT_LEFT); // fails no round
			for (int i = 1; i < StudyScene.challengeLength; i++) {
				GameHost.press(StudyScene.codeSequence[i]);
			}
			// A round is over when the input index returns to 0, or when the work screen (mode 80)
			// has closed.
			GameHost.waitFor("the next round", () -> StudyScene.challengeIndex == 0 || GameHost.mode() != 80);
		}
	}

	@Test
	public void workTwoPaysEachOfFiveRepeatedSequences() throws Exception {
		town(500);
		place(7);
		assertEquals(80, GameHost.mode());
		repeatArrows(5);
		sundayEnds();
		// Five rounds pay 45 in total, leaving 545.
		assertEquals(545, StudyScene.money);
	}

	@Test
	public void workTwoEndsWhenTheCountdownRunsOut() throws Exception {
		town(500);
		place(7);
		repeatArrows(1);
		// The first round alone pays 3: 500 + 3 = 503.
		assertEquals(503, StudyScene.money);
		// Timer value 2 marks the countdown running out with no rounds left, and money stays at
		// 503.
		GameHost.waitFor("the timeout", () -> StudyScene.actionTimer == 2);
		assertEquals(0, StudyScene.challengeRemaining);
		sundayEnds();
		assertEquals(503, StudyScene.money);
	}
}
