import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Main menu entry 4, the system menu: save into slots 1-3 and load them back. */
public class SaveLoadTest {

	@Test
	public void saveOverwriteLoadAndTheSlotIndexIsReadBack() throws Exception {
		StatusItemsTest.mainMenu();
		StatusItemsTest.entry(4);
		assertEquals(7, GameHost.mode());
		GameHost.press('2');
		assertEquals(117, GameHost.mode());
		GameHost.press(GameHost.SELECT); // empty slot 1: saved at once
		StatusItemsTest.message("数据成功储存");
		assertEquals("3月 1日", SaveSlotIndex.slotDates[0]);
		assertEquals(500, SaveSlotIndex.slotScores[0]);
		// Only the coins change, so the second save shows by its score.
		SaveManager.coins = 800; // as a week of work would leave it
		GameHost.press(GameHost.SELECT); // used slot: asks first
		assertEquals(121, GameHost.mode());
		GameHost.press('1');
		assertEquals(117, GameHost.mode());
		StatusItemsTest.message("数据储存完毕");
		assertEquals(800, SaveSlotIndex.slotScores[0]);

		GameHost.press(GameHost.SOFT_RIGHT);
		GameHost.press('3');
		assertEquals(118, GameHost.mode());
		GameHost.press(GameHost.DOWN); // slot 2, empty
		GameHost.press(GameHost.SELECT);
		StatusItemsTest.message("请选择需要读取的数据 ");
		// 5 G makes the load show by bringing 800 back.
		SaveManager.coins = 5;
		GameHost.press(GameHost.UP);
		GameHost.press(GameHost.SELECT);
		StatusItemsTest.message("成功读取数据");
		assertEquals(800, SaveManager.coins);
		// Loading slot 1 also writes the game into autosave slot 0, so both records match.
		assertArrayEquals(StatusItemsTest.record("WRSave1.dat"), StatusItemsTest.record("WRSave0.dat"));
		GameHost.press(GameHost.SOFT_RIGHT);
		GameHost.press('1'); // continue
		assertEquals(0, GameHost.mode());

		// the index as a restarted game reads it: from its record, through the game's loader
		for (int i = 0; i < 3; i++) {
			// Cleared, so the values checked below can only come from the stored index record.
			SaveSlotIndex.slotNames[i] = SaveSlotIndex.slotDates[i] = null;
			SaveSlotIndex.slotScores[i] = -1;
		}
		SaveManager.loadSaveIndex();
		assertEquals("艾丽斯", SaveSlotIndex.slotNames[0]);
		assertEquals("3月 1日", SaveSlotIndex.slotDates[0]);
		assertEquals(800, SaveSlotIndex.slotScores[0]);
		assertEquals("", SaveSlotIndex.slotNames[1]);
	}
}
