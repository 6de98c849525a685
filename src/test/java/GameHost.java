import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet inside MicroEmulator's headless host, once per test JVM, and presses keys
 * on the screen that is current, the way the phone's keypad hands them to the canvas.
 */
public class GameHost {

	/**
	 * Negative codes stand for the non-digit keys; digits, '*' and '#' are sent as their char
	 * codes through press(char).
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	private static boolean started;

	public static synchronized void start() throws Exception {
		if (!started) {
			started = true;
			// Headless.main runs the emulator on this thread; as a daemon it does not keep the
			// test JVM alive.
			Thread host = new Thread(new Runnable() {
				public void run() {
					Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--quiet", "MMain" });
				}
			});
			host.setDaemon(true);
			host.start();
		}
		waitFor("title screen", new Condition() {
			public boolean holds() {
				// Each call waits for the intro canvas in mode 1, even when the host was started
				// earlier.
				return MMain.activeScreen instanceof IntroCanvas && MMain.activeScreen.eventCount == 1;
			}
		});
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void waitFor(String what, Condition c) throws Exception {
		// Polls every 20 ms and gives up after 30 s.
		long end = System.currentTimeMillis() + 30000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Presses and releases a key, then waits until the screen's loop has taken both from the queue. */
	public static void press(int key) throws Exception {
		GameCanvas screen = MMain.activeScreen;
		waitFor("input to open", new Condition() {
			public boolean holds() {
				return !MMain.activeScreen.inputBlocked;
			}
		});
		// Read again after the wait, as a screen switch may have happened meanwhile.
		screen = MMain.activeScreen;
		screen.keyPressed(key);
		screen.keyReleased(key);
		waitFor("key " + key + " to be handled", new Condition() {
			public boolean holds() throws Exception {
				// The key queue's ends are private statics read by reflection; equal ends mean
				// both events were taken.
				return queue("keyQueueHead") == queue("keyQueueTail");
			}
		});
		// Gives the loop time to act on the key before the caller reads state.
		Thread.sleep(150);
	}

	public static void press(char key) throws Exception {
		press((int) key);
	}

	private static int queue(String name) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(null);
	}

	public static int mode() {
		return MMain.activeScreen.eventCount;
	}

	/** A save on the 1st of the month with these coins and stats, as the game would have written it. */
	public static void prepareSave(int year, int month, int coins, short[] stats) {
		SaveManager.playerName = "艾丽斯";
		SaveManager.resetData();
		SaveManager.savedDate = new short[] {(short) year, (short) month, 1};
		SaveManager.coins = coins;
		SaveManager.playerStats = stats;
	}

	/**
	 * Continues the prepared save: from the title with '2', or inside the game by going into the
	 * schedule and back to the main menu, which takes the level from the save.
	 */
	public static void continueSaved() throws Exception {
		if (!(MMain.activeScreen instanceof StudyScene)) {
			start();
			press(SELECT);
			// Set before '2' is pressed, whatever startApp found for slot 0.
			MMain.hasSaveData = true;
			press('2');
		} else {
			press(SELECT);
			press(SOFT_RIGHT);
		}
		if (mode() != 0) {
			throw new AssertionError("main menu expected, mode " + mode());
		}
	}

	/**
	 * From the main menu, queues the grid cells and runs them; tells whether the month's calendar
	 * came first.
	 */
	public static boolean schedule(int[] cells) throws Exception {
		press(SELECT);
		// Mode 1 is the month's calendar, closed with one more press.
		boolean calendar = mode() == 1;
		if (calendar) {
			press(SELECT);
		}
		int cursor = 0;
		for (int i = 0; i < cells.length; i++) {
			// The cursor wraps over 9 cells and stays where the last cell left it: from 7 to 1
			// takes 3 presses, through 8 and 0.
			for (; cursor != cells[i]; cursor = (cursor + 1) % 9) {
				press(RIGHT);
			}
			press(SELECT);
		}
		// The select after the last cell leads to the confirmation, mode 3; the two selects after
		// it run the month.
		press(SELECT);
		if (mode() != 3) {
			throw new AssertionError("confirmation expected, mode " + mode());
		}
		press(SELECT);
		press(SELECT);
		return calendar;
	}

	/** Presses select through talks and results, the right soft key on the town map, until the given mode. */
	public static String playUntil(int until) throws Exception {
		StringBuffer seen = new StringBuffer();
		long end = System.currentTimeMillis() + 120000;
		for (int last = -1; last != until;) {
			assertTrue(seen.toString(), System.currentTimeMillis() < end);
			int m = mode();
			if (m != last) {
				seen.append(' ').append(m);
			}
			last = m;
			if (m == 18) {
				press(SOFT_RIGHT);
			} else if (m >= 11 && m <= 13 || m == 29) {
				Thread.sleep(50);
			} else if (m != until) {
				press(SELECT);
			}
		}
		return seen.toString().trim();
	}
}
