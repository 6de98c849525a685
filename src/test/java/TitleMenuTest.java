/*
 * Walks each title-menu entry by key presses on one MIDlet that stays booted across test methods.
 * toMenu() boots it once, returns from a running game with '*' then '4', waits for an unblocked
 * title and skips the intro. The methods depend on their order: t1 needs the absence of a save, t2
 * and t3 create and reopen the autosave slot, and t7 ends the MIDlet. Digits '1' to '6' pick the
 * entries directly. Saved state is compared byte for byte with what SaveManager.writeState
 * produces.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The six title-menu entries. The methods share one MIDlet and run in name order: no save first, exit last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {

	/**
	 * Static so that it survives JUnit's new instance per test method, and GameHost.start runs
	 * only once.
	 */
	private static boolean booted;

	@Test
	public void t1_continueWithoutSaveShowsMessageAndMenuStays() throws Exception {
		toMenu();
		// The digit picks "continue" directly. With no record store yet, a message shows instead
		// of a game.
		GameHost.press('2');
		assertEquals("\u6ca1\u6709\u50a8\u5b58\u7684\u6863. \u8bf7\u91cd\u65b0\u5f00\u59cb\u5427.", GameCanvas.messageText);
		GameHost.waitFor("message to close", new GameHost.Condition() {
			public boolean holds() {
				return GameCanvas.messageText == null;
			}
		});
		assertTrue(MMain.activeScreen instanceof IntroCanvas);
		assertEquals(IntroCanvas.STATE_MENU, GameHost.mode());
	}

	@Test
	public void t2_newGameSavesDefaultsToSlot0AndOpensTheGame() throws Exception {
		toMenu();
		newGame();
		assertEquals("\u827e\u4e3d\u65af", SaveManager.playerName);
		assertArrayEquals(new short[] { 2005, 3, 1 }, SaveManager.savedDate);
		// A new game starts on 2005-3-1 with 500 coins.
		assertEquals(500, SaveManager.coins);
		// the preset row, found by its height; stats 0-6, 10 and 11 move by -4..4, 7-9 stay
		int row = 0;
		// Finds the first preset row whose height (stat 8) equals the player's.
		while (row < 3 && SaveManager.presetStats[row][8] != SaveManager.playerStats[8]) {
			row++;
		}
		boolean moved = false;
		for (int i = 0; i < 12; i++) {
			int d = SaveManager.playerStats[i] - SaveManager.presetStats[row][i];
			// Stats 7 to 9 must equal the preset exactly, and every other stat may differ by up to
			// 4.
			assertTrue(i >= 7 && i <= 9 ? d == 0 : Math.abs(d) <= 4);
			moved |= d != 0;
		}
		// At least one stat must have been shifted, so a game identical to its preset fails.
		assertTrue(moved);
		assertSlot0HoldsTheGame();
	}

	/** Back to the title from the schedule confirmation (mode 3), then continue: mode 0 must load, paint and take keys. */
	@Test
	public void t3_continueAfterMainMenuReopensTheSavedGame() throws Exception {
		toMenu();
		newGame();
		GameHost.press(GameHost.SELECT);
		// A second SELECT is needed only when mode 1 appears. Five more SELECTs then reach the
		// confirmation, mode 3.
		if (GameHost.mode() == 1) {
			GameHost.press(GameHost.SELECT);
		}
		for (int i = 0; i < 5; i++) {
			GameHost.press(GameHost.SELECT);
		}
		assertEquals(3, GameHost.mode());
		toMenu();
		// This time "continue" is picked by moving the highlight to entry 1, rather than by its
		// digit.
		GameHost.press(GameHost.DOWN);
		GameHost.press(GameHost.SELECT);
		waitForGame();
		// RIGHT moving the main-menu index from 0 to 1 shows the reopened game takes keys.
		GameHost.press(GameHost.RIGHT);
		assertEquals(1, StudyScene.mainMenuIndex);
		assertSlot0HoldsTheGame();
	}

	@Test
	public void t4_helpPagesWrapAndRightSoftKeyReturns() throws Exception {
		toMenu();
		GameHost.press('3');
		assertEquals(IntroCanvas.STATE_HELP, GameHost.mode());
		IntroCanvas title = GameCanvas.app.titleScreen;
		GameHost.press(GameHost.LEFT);
		// LEFT from page 0 wraps to 6, and two RIGHTs go 6 to 0 to 1, so there are seven pages, 0
		// to 6.
		assertEquals(6, title.helpPage);
		GameHost.press(GameHost.RIGHT);
		GameHost.press(GameHost.RIGHT);
		assertEquals(1, title.helpPage);
		GameHost.press(GameHost.SOFT_RIGHT);
		assertEquals(IntroCanvas.STATE_MENU, GameHost.mode());
	}

	@Test
	public void t5_settingsVolumeWrapsVibrationTogglesAndBothSurviveARestart() throws Exception {
		toMenu();
		GameHost.press('4');
		assertEquals(IntroCanvas.STATE_SETTINGS, GameHost.mode());
		assertEquals(0, GameCanvas.volumeLevel);
		// Only checks that the second row is painted at all. Its text is swapped out in
		// drawsBothRows.
		assertTrue(drawsBothRows());
		GameHost.press(GameHost.DOWN);
		assertEquals(1, IntroCanvas.settingIndex);
		GameHost.press(GameHost.UP);
		assertEquals(0, IntroCanvas.settingIndex);
		assertFalse(MMain.vibrationOn);
		assertEquals(0, GameCanvas.volumeLevel);
		GameHost.press(GameHost.LEFT);
		// LEFT from 0 wraps to 5, and two RIGHTs go 5 to 0 to 1, so the levels run 0 to 5.
		assertEquals(5, GameCanvas.volumeLevel);
		GameHost.press(GameHost.RIGHT);
		GameHost.press(GameHost.RIGHT);
		assertEquals(1, GameCanvas.volumeLevel);
		// '2' toggles vibration from off to on.
		GameHost.press('2');
		assertTrue(MMain.vibrationOn);
		GameHost.press(GameHost.SELECT);
		assertEquals(IntroCanvas.STATE_MENU, GameHost.mode());
		// what startApp reads back from SndSave.dat
		SaveManager.soundVolume = -1;
		SaveManager.vibrationOn = false;
		assertTrue(SaveManager.loadSound());
		assertEquals(1, SaveManager.soundVolume);
		assertTrue(SaveManager.vibrationOn);
	}

	@Test
	public void t6_aboutReturnsOnSelectAndRightSoftKey() throws Exception {
		toMenu();
		GameHost.press('5');
		assertEquals(IntroCanvas.STATE_ABOUT, GameHost.mode());
		GameHost.press(GameHost.SELECT);
		assertEquals(IntroCanvas.STATE_MENU, GameHost.mode());
		GameHost.press(GameHost.SELECT);
		assertEquals(IntroCanvas.STATE_ABOUT, GameHost.mode());
		GameHost.press(GameHost.SOFT_RIGHT);
		assertEquals(IntroCanvas.STATE_MENU, GameHost.mode());
	}

	@Test
	public void t7_exitDestroysTheMidlet() throws Exception {
		toMenu();
		// The context exists before exit. Its later absence shows the MIDlet was destroyed.
		assertNotNull(MIDletBridge.getMIDletContext(GameCanvas.app));
		GameHost.press('6');
		// notifyDestroyed: the host drops the MIDlet's context and goes back to its launcher
		GameHost.waitFor("MIDlet to be destroyed", new GameHost.Condition() {
			public boolean holds() {
				return MIDletBridge.getMIDletContext(GameCanvas.app) == null;
			}
		});
		assertNotSame(GameCanvas.app, MIDletBridge.getCurrentMIDlet());
	}

	/** The settings panel changes when the unhighlighted second row's text does. */
	private static boolean drawsBothRows() {
		int[][] pixels = new int[2][MMain.screenWidth * MMain.screenHeight];
		String vibration = IntroCanvas.soundOptions[1];
		for (int i = 0; i < 2; i++) {
			// The first pass paints the real vibration label and the second an empty one. The
			// label is restored after the loop.
			IntroCanvas.soundOptions[1] = i == 0 ? vibration : "";
			Image img = Image.createImage(MMain.screenWidth, MMain.screenHeight);
			GameCanvas.app.titleScreen.drawSettings(img.getGraphics());
			img.getRGB(pixels[i], 0, MMain.screenWidth, 0, 0, MMain.screenWidth, MMain.screenHeight);
		}
		IntroCanvas.soundOptions[1] = vibration;
		// Differing pixels prove the second row's text reaches the screen.
		return !Arrays.equals(pixels[0], pixels[1]);
	}

	private static void toMenu() throws Exception {
		if (!booted) {
			booted = true;
			GameHost.start();
		}
		if (MMain.activeScreen instanceof StudyScene) {
			GameHost.press('*');
			GameHost.press('4');
		}
		// Waiting for input to be unblocked keeps the following key presses from being lost.
		GameHost.waitFor("title", new GameHost.Condition() {
			public boolean holds() {
				return MMain.activeScreen instanceof IntroCanvas && !MMain.activeScreen.inputBlocked;
			}
		});
		// The first visit shows the intro, which SELECT dismisses.
		if (GameHost.mode() == IntroCanvas.STATE_INTRO) {
			GameHost.press(GameHost.SELECT);
		}
		assertEquals(IntroCanvas.STATE_MENU, GameHost.mode());
	}

	private static void newGame() throws Exception {
		GameHost.press('1');
		waitForGame();
	}

	private static void waitForGame() throws Exception {
		GameHost.waitFor("game main menu", new GameHost.Condition() {
			public boolean holds() {
				// The game is ready once its main menu (mode 0) shows and it accepts keys.
				return MMain.activeScreen instanceof StudyScene && GameHost.mode() == 0 && !MMain.activeScreen.inputBlocked;
			}
		});
	}

	/** The game on screen is the one in the autosave WRSave0.dat. */
	private static void assertSlot0HoldsTheGame() throws Exception {
		ByteArrayOutputStream now = new ByteArrayOutputStream();
		// Serializes the live game and compares it with record 1 of the autosave store.
		SaveManager.writeState(now);
		RecordStore rs = RecordStore.openRecordStore("WRSave0.dat", false);
		assertArrayEquals(now.toByteArray(), rs.getRecord(1));
		rs.closeRecordStore();
	}
}
