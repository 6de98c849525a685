import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Main menu entries 1-3 of a new game: status, clothes, items. */
public class StatusItemsTest {

	/** Starts a new game on the first call; every test leaves the game on the main menu (mode 0). */
	static void mainMenu() throws Exception {
		// Only the first call boots the game; later calls find the game screen and just wait for
		// it to settle on the main menu.
		if (!(MMain.activeScreen instanceof StudyScene)) {
			GameHost.start();
			GameHost.press(GameHost.SELECT);
			GameHost.press('1');
		}
		// Keys are pressed only once the hourglass frame is gone as well as mode 0 reached.
		GameHost.waitFor("the main menu", () -> MMain.activeScreen instanceof StudyScene && GameHost.mode() == 0
				&& !GameCanvas.showingHourglassFrame);
	}

	static void entry(int n) throws Exception {
		// Steps right until the highlight lands on n; an n the menu never reaches loops forever.
		while (StudyScene.mainMenuIndex != n) {
			GameHost.press(GameHost.RIGHT);
		}
		GameHost.press(GameHost.SELECT);
	}

	/** Checks the message that shows, then waits until it closed (a key pressed meanwhile is swallowed). */
	static void message(String text) throws Exception {
		assertEquals(text, GameCanvas.messageText);
		GameHost.waitFor("the message to close", () -> GameCanvas.messageText == null);
	}

	static byte[] record(String store) throws Exception {
		// false: the store is not created, so a missing autosave throws instead of comparing empty
		// data.
		RecordStore rs = RecordStore.openRecordStore(store, false);
		byte[] b = rs.getRecord(1);
		rs.closeRecordStore();
		return b;
	}

	@Test
	public void statusTurnsThreePagesBothWaysAndRightSoftKeyReturns() throws Exception {
		mainMenu();
		entry(1);
		assertEquals(6, GameHost.mode());
		// From page 0, three presses right visit 1, 2 and wrap back to 0; one left from 0 wraps to
		// 2.
		int[] pages = { 1, 2, 0 };
		for (int i = 0; i < 3; i++) {
			GameHost.press(GameHost.RIGHT);
			assertEquals(pages[i], StudyScene.pageIndex);
		}
		GameHost.press(GameHost.LEFT);
		assertEquals(2, StudyScene.pageIndex);
		GameHost.press(GameHost.SOFT_RIGHT);
		assertEquals(0, GameHost.mode());
	}

	/** Fatigue below 0 (flowers bought with little fatigue) and self-respect above 100 are clamped by the next lesson. */
	@Test
	public void aLessonClampsFatigueAndSelfRespect() throws Exception {
		mainMenu();
		GameHost.press('*');
		GameHost.press('4');
		// Stat 7 starts at -30 and stat 11 at 150, both outside 0..100.
		GameHost.prepareSave(2005, 3, 500, new short[] {50, 50, 50, 60, 50, 50, 90, -30, 160, 50, 50, 150});
		GameHost.continueSaved();
		GameHost.schedule(new int[] {0, 0, 0, 0});
		// At most five selects, so a lesson that never reaches mode 11 fails on the assert instead
		// of hanging.
		for (int i = 0; i < 5 && GameHost.mode() != 11; i++) {
			GameHost.press(GameHost.SELECT); // the lesson's talks
		}
		assertEquals(11, GameHost.mode());
		assertTrue(StudyScene.statValues[7] >= 0);
		assertEquals(100, StudyScene.statValues[11]);
		GameHost.press('*');
		GameHost.press('4');
	}

	@Test
	public void puttingOnClothesMovesTheirBonusAndAutosaves() throws Exception {
		mainMenu();
		SaveManager.flags[10] = 1; // sportswear (+25 stat 2) and party dress (+40 stats 3, 4) owned
		SaveManager.flags[11] = 1;
		// A copy, so the bonus checks compare against the stats before any clothes change.
		short[] before = (short[]) SaveManager.playerStats.clone();
		entry(2);
		assertEquals(4, GameHost.mode());
		GameHost.press(GameHost.SELECT); // the plain clothes, worn
		assertEquals(83, GameHost.mode());
		GameHost.press('1');
		assertEquals(4, GameHost.mode());
		// Choosing the clothes already worn is refused and the list stays open.
		message("已经装备了该物品. 请选择其它物品.");
		GameHost.press(GameHost.DOWN);
		GameHost.press(GameHost.SELECT);
		// '2' declines: still mode 4 and mapIndex unchanged at 9.
		GameHost.press('2');
		assertEquals(4, GameHost.mode());
		assertEquals(9, SaveManager.mapIndex);
		GameHost.press(GameHost.DOWN); // the list opens again at its top
		GameHost.press(GameHost.SELECT);
		GameHost.press('1');
		message("换上了运动服");
		assertEquals(10, SaveManager.mapIndex);
		assertEquals(before[2] + 25, SaveManager.playerStats[2]);
		GameHost.press(GameHost.DOWN);
		GameHost.press(GameHost.DOWN);
		GameHost.press(GameHost.SELECT);
		GameHost.press('1');
		message("换上了派队衣服");
		assertEquals(11, SaveManager.mapIndex);
		// Changing from the sportswear takes its +25 off again before the party dress adds its two
		// +40s.
		assertEquals(before[2], SaveManager.playerStats[2]);
		assertEquals(before[3] + 40, SaveManager.playerStats[3]);
		assertEquals(before[4] + 40, SaveManager.playerStats[4]);
		// The autosave must match the current state byte for byte.
		ByteArrayOutputStream now = new ByteArrayOutputStream();
		SaveManager.writeState(now);
		assertArrayEquals(now.toByteArray(), record("WRSave0.dat"));
		GameHost.press(GameHost.SOFT_RIGHT);
		assertEquals(0, GameHost.mode());
	}

	@Test
	public void itemsSayNoneUntilOneIsOwnedThenShowItsLine() throws Exception {
		mainMenu();
		entry(3);
		assertEquals(0, GameHost.mode());
		message("你没有物品.");
		SaveManager.flags[1] = 1; // the pen, as bought in the magic shop
		GameHost.press(GameHost.SELECT);
		assertEquals(5, GameHost.mode());
		GameHost.press(GameHost.SELECT);
		message("写字很顺的钢笔");
		GameHost.press(GameHost.SOFT_RIGHT);
		assertEquals(0, GameHost.mode());
	}
}
