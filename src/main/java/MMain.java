import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the screens once, shows the splash and switches screens on request.
 */
public class MMain extends MIDlet {

	public static int screenWidth;
	public static int screenHeight;
	public static Display display;
	public static GameCanvas activeScreen;
	public static CompressedImageReader imageReader;
	public static boolean hasSaveData;
	public static boolean vibrationOn;

	private static final Random random = new Random();
	private static final Hashtable loops = new Hashtable();

	public IntroCanvas titleScreen;
	public StudyScene storyScreen;
	public SplashCanvas splashScreen;

	private boolean started = false;

	public void startApp() {
		// startApp runs again after a pause, so the screens, the store reads and the splash thread
		// must happen only once.
		if (started) {
			return;
		}
		started = true;
		display = Display.getDisplay(this);
		GameCanvas.app = this;
		SplashCanvas splash = new SplashCanvas();
		splashScreen = splash;

		screenWidth = splash.getWidth();
		screenHeight = splash.getHeight();
		// The game draws into a fixed 176x208 area centred on the screen; on a 240x320 screen that
		// puts it at 32, 56, and on a smaller screen the offsets go negative.
		GameCanvas.drawWidth = 176;
		GameCanvas.drawHeight = 208;
		GameCanvas.drawX = (screenWidth - GameCanvas.drawWidth) / 2;
		GameCanvas.drawY = (screenHeight - GameCanvas.drawHeight) / 2;

		GameCanvas.maxVolume = 5;
		SaveManager.loadSound();
		GameCanvas.volumeLevel = SaveManager.soundVolume;
		vibrationOn = SaveManager.vibrationOn;
		// hasSaveData is true unless the check reports slot 0's record missing, and the store is
		// closed before slot 0 is loaded.
		hasSaveData = !SaveManager.openStoreCheckNotFound(SaveManager.SAVE_FILE_PREFIX + "0.dat");
		SaveManager.closeStore();
		if (hasSaveData) {
			SaveManager.loadSlot(0);
		}

		// loadNumberedImages goes through this reader, so it is created before any screen is
		// built.
		imageReader = new CompressedImageReader();
		titleScreen = new IntroCanvas(display);
		storyScreen = new StudyScene();

		activeScreen = splash;
		display.setCurrent(splash);
		new Thread(splash).start();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public static Image loadImage(String name) {
		try {
			// A name such as "title" becomes "/res/title.png"; any failure gives null.
			return Image.createImage(new StringBuffer().append("/res/").append(name).append(".png").toString());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Any failure ends the loop quietly, and entries from the failing one on keep their old
	 * values; the reader is closed either way.
	 */
	public static void loadNumberedImages(Image[] dst, int n, String path) {
		try {
			imageReader.openResource(path);
			for (int i = 0; i < n; i++) {
				dst[i] = imageReader.readImage();
			}
		} catch (Exception e) {
		}
		imageReader.close();
	}

	/**
	 * n must be above zero; the result lies in 0..n-1.
	 */
	public static int randomInt(int n) {
		return random.nextInt(n);
	}

	/**
	 * Only the duration reaches the display, and nothing happens while vibration is off.
	 */
	public static void vibrate(int strength, int millis) {
		if (vibrationOn) {
			display.vibrate(millis);
		}
	}

	public static void logStep(int step) {
	}

	/**
	 * Runs on the old screen's loop thread: the next screen loads while the old one is still
	 * shown (its hourglass and progress paints need that), then the old loop stops and the next
	 * one starts. A loop of next that is still alive (stuck waiting for a paint while its canvas
	 * was hidden) goes on once running is set again, so no second loop is started then;
	 * stopGame blocked its input, so that is opened again here.
	 */
	public static void requestScreen(GameCanvas next, int step) {
		GameCanvas old = activeScreen;
		next.onProgress(step);
		if (old != null) {
			old.stopGame();
		}
		if (next instanceof StudyScene) {
			// the new game has saved slot 0 by now
			hasSaveData = true;
		}
		activeScreen = next;
		next.resumeGame();
		next.inputBlocked = false;
		display.setCurrent(next);
		// Loops are kept per screen, so a canvas never gets a second live loop thread.
		Thread loop = (Thread) loops.get(next);
		if (loop == null || !loop.isAlive()) {
			loop = new Thread(next);
			loops.put(next, loop);
			loop.start();
		}
	}

	public void exitGame() {
		activeScreen.stopGame();
		GameCanvas.midi.close();
		GameCanvas.releaseResources();
		destroyApp(true);
		notifyDestroyed();
	}
}
