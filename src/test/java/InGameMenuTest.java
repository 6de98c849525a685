/*
 * Walks the in-game '*' menu through one game. Continue keeps the same MIDI player and hands keys
 * back to the game. Help pages wrap around. Each '3' raises the volume and stores it, wrapping
 * from 5 to 0. '4' returns to the title's intro state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** The '*' menu in the game: continue, help, volume, back to the title. */
public class InGameMenuTest {

	/**
	 * Reads the volume from the SndSave.dat record, so each step checks what was stored and not
	 * only the field.
	 */
	static int savedVolume() throws Exception {
		return SaveManager.bytesToInt(StatusItemsTest.record("SndSave.dat"));
	}

	/**
	 * Reads MidiPlayer's private player field by reflection; an identity comparison then tells
	 * whether the song was restarted.
	 */
	static Object player() throws Exception {
		Field f = MidiPlayer.class.getDeclaredField("player");
		f.setAccessible(true);
		return f.get(GameCanvas.midi);
	}

	@Test
	public void starMenuContinuesShowsHelpRaisesVolumeAndGoesToTitle() throws Exception {
		StatusItemsTest.mainMenu();
		Object song = player();
		GameHost.press('*');
		assertTrue(GameCanvas.menuOpen);
		GameHost.press('1');
		assertFalse(GameCanvas.menuOpen);
		assertSame(song, player()); // the main menu's song plays on, not restarted
		GameHost.press(GameHost.RIGHT); // keys reach the game again
		assertEquals(1, StudyScene.mainMenuIndex);

		GameHost.press('*');
		GameHost.press('2');
		IntroCanvas title = GameCanvas.app.titleScreen;
		assertTrue(GameCanvas.helpOpen);
		assertEquals(0, title.helpPage);
		GameHost.press(GameHost.RIGHT);
		assertEquals(1, title.helpPage);
		// From page 1 the first LEFT reaches page 0 and the second wraps to the last page, 6.
		GameHost.press(GameHost.LEFT);
		GameHost.press(GameHost.LEFT);
		assertEquals(6, title.helpPage);
		GameHost.press(GameHost.SOFT_RIGHT);
		assertFalse(GameCanvas.helpOpen);
		assertTrue(GameCanvas.menuOpen);

		assertEquals(0, GameCanvas.volumeLevel);
		for (int v = 1; v <= 5; v++) {
			GameHost.press('3');
			assertEquals(v, GameCanvas.volumeLevel);
			assertEquals(v, savedVolume());
		}
		// A sixth press past maxVolume 5 wraps the level back to 0, and that 0 is saved too.
		GameHost.press('3');
		assertEquals(0, GameCanvas.volumeLevel);
		assertEquals(0, savedVolume());
		assertEquals("sel", GameCanvas.currentSong);
		GameHost.press('1');
		assertEquals("start_menu", GameCanvas.currentSong);
		assertTrue(GameCanvas.songLooping);

		GameHost.press('*');
		GameHost.press('4');
		GameHost.waitFor("the title screen", () -> MMain.activeScreen == title && GameHost.mode() == IntroCanvas.STATE_INTRO);
	}
}
