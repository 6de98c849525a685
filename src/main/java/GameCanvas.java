/*
 * A Canvas base class for MIDP screens that runs a game loop on its own thread and handles several
 * shared concerns: queued keys, dirty-rectangle repaints, an in-game menu, help and pause
 * overlays, delayed and timed messages, loading indicators, and MIDI music with saved volume and
 * vibration settings. keyPressed and keyReleased are called on the event thread and only add codes
 * to a small ring buffer. run drains that buffer each frame through processKeys, which either
 * drives the overlays or calls the onKeyPressed hook. Handlers mark areas dirty, and the loop
 * flushes them and waits until paint clears repaintPending. Subclasses plug in through onStart,
 * onIdle, onKeyPressed and paintHook, and most state is static, so every instance shares it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

	static boolean initialized = false;
	public static MidiPlayer midi = new MidiPlayer();

	public static MMain app;
	public static int selectedIndex;
	public static int sessionCounter;
	public static int sessionId;
	public static int soundState;
	public static int drawX;
	public static int drawY;
	public static int drawWidth;
	public static int cursorPage;
	public static int drawHeight;

	protected boolean running = true;
	public boolean paused = false;
	public long lastFrameTime;

	public boolean inputBlocked = true;

	private boolean repaintPending = true;
	private boolean threadRunning = false;

	public static final int KEY_DOWN = 8;
	public static final int KEY_7 = 7;
	public static final int KEY_1 = 1;
	public static final int KEY_0 = 0;
	public static final int KEY_LEFT = 4;
	public static final int KEY_RIGHT = 6;

	public static StringBuffer logBuffer = new StringBuffer();

	/**
	 * Ring buffer of pending key codes; head == tail means empty, so it holds four unread keys
	 * and a key that comes while it is full is dropped.
	 */
	private static int[] keyQueue = new int[5];
	private static int keyQueueHead = 0;
	private static int keyQueueTail = 0;

	private static final boolean KEY_REPEAT_ENABLED = true;

	protected int eventCount = 0;
	protected int frameCount = 0;
	public static boolean needsResume;
	private int dirtyX, dirtyY, dirtyW, dirtyH;
	private boolean dirty = false;

	public static boolean menuOpen;
	public boolean optionsOpen = false;
	public static boolean helpOpen;
	public static boolean pauseOpen;

	public static final String[] menuItems = { "1\u7ee7\u7eed\u6e38\u620f", "2\u6e38\u620f\u5e2e\u52a9", "3\u97f3\u91cf", "4\u4e3b\u83dc\u5355", "5\u9000\u51fa\u6e38\u620f" };

	public int menuIndex;

	public static Image[] menuBackgrounds;
	public static Image tileImage;
	public static Image hourglassImage;
	public static Image[] cursorImages;
	public static Image[] hourglassFrames;
	public static Image[] buttonImages;

	public static ResourceTextReader resourceLoader = new ResourceTextReader();
	public static OptionMenu loadScreen;
	public static UiDraw drawHelper;

	public static boolean showingHourglassFrame = false;
	public static boolean showingHourglass = false;
	public static int hourglassFrame = -1;
	public static int loadProgress = -1;

	public static String currentSong;
	public static boolean songLooping;
	public static int maxVolume;
	public static int volumeLevel;
	public static boolean soundEnabled;
	public static String lastSongName;

	private int frameDelay = 100;
	public static long currentTime;

	private static final ClipLock clipLock = new ClipLock();

	static String messageText;
	static String pendingMessage;
	static long messageTimer;
	static long autoCloseTime;
	static int messageParam;
	/**
	 * Guards messageText, pendingMessage, messageTimer, autoCloseTime and messageParam, which the
	 * game thread and paint both touch.
	 */
	private static Object messageLock = new Object();

	public static boolean clearScreen = false;
	public static int showCount = 0;
	public static Font font = null;
	public GameCanvas() {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		setFullScreenMode(true);
	}

	/**
	 * Loads the overlay images in a fixed order and logs a step number before each one. paint,
	 * paintBackdrop and paintMessage read these arrays, so this must run before any of them.
	 */
	public void loadResources() {
		MMain.logStep(8);

		GameCanvas.loadScreen = new OptionMenu();
		GameCanvas.drawHelper = new UiDraw();
		GameCanvas.loadScreen = null;
		GameCanvas.drawHelper = null;
		System.gc();

		MMain.logStep(9);
		GameCanvas.menuBackgrounds = new Image[4];
		MMain.loadNumberedImages(GameCanvas.menuBackgrounds, GameCanvas.menuBackgrounds.length, "res/MImg/menu.mbm");

		MMain.logStep(10);
		GameCanvas.tileImage = MMain.loadImage("MImg/setup_BACK");

		MMain.logStep(11);
		GameCanvas.hourglassImage = MMain.loadImage("MImg/hourg");

		MMain.logStep(12);
		GameCanvas.hourglassFrames = new Image[3];
		MMain.loadNumberedImages(GameCanvas.hourglassFrames, GameCanvas.hourglassFrames.length, "res/MImg/aniHourg.mbm");

		MMain.logStep(13);
		GameCanvas.cursorImages = new Image[2];
		MMain.loadNumberedImages(GameCanvas.cursorImages, GameCanvas.cursorImages.length, "res/MImg/cursor.mbm");

		MMain.logStep(14);
		GameCanvas.buttonImages = new Image[10];
		MMain.loadNumberedImages(GameCanvas.buttonImages, GameCanvas.buttonImages.length, "res/MImg/menu_button.mbm");
	}

	public static void releaseResources() {
		resourceLoader = null;
		menuBackgrounds = null;
		tileImage = null;
		hourglassImage = null;
		hourglassFrames = null;
		cursorImages = null;
		System.gc();
	}

	public void onProgress(int i) {

	}

	public void onTick() {

	}

	public void paintOverlay(Graphics g) {

	}

	/**
	 * Marks the whole screen for the next flush, for example after a menu closes and the overlay
	 * must be painted over everywhere.
	 */
	protected synchronized void resetDirty() {
		dirtyX = 0;
		dirtyY = 0;
		dirtyW = MMain.screenWidth;
		dirtyH = MMain.screenHeight;
		dirty = true;
	}

	/**
	 * Grows the dirty box to enclose the new rectangle; the old right and bottom edges, where the
	 * box is not empty, are taken before the left and top move, so they are kept.
	 */
	protected synchronized void markDirty(int x, int y, int w, int h) {
		// Example: with a box of (10,10,20,20) and a new rect of (0,5,5,5), right becomes 30 and
		// bottom becomes 30, so the box grows to (0,5,30,25). After flushDirty the width and
		// height are 0, so the first rect is taken as it stands.
		int right = dirtyW > 0 ? Math.max(x + w, dirtyX + dirtyW) : x + w;
		int bottom = dirtyH > 0 ? Math.max(y + h, dirtyY + dirtyH) : y + h;
		dirtyX = (dirtyX <= x) ? dirtyX : x;
		dirtyY = (dirtyY <= y) ? dirtyY : y;
		dirtyW = right - dirtyX;
		dirtyH = bottom - dirtyY;
		dirty = true;
	}

	/**
	 * Sends the box to repaint, then resets it to an empty box with origin at MAX_VALUE, so the
	 * next markDirty's min picks up the new x and y.
	 */
	protected synchronized void flushDirty() {
		dirty = false;
		repaintPending = true;
		repaint(dirtyX, dirtyY, dirtyW, dirtyH);
		dirtyY = dirtyX = Integer.MAX_VALUE;
		dirtyW = dirtyH = 0;
	}

	/**
	 * Only one layer is drawn per pass, in this priority: hourglass frame, static hourglass,
	 * progress bar, message box, then the normal scene with its overlays. Clearing repaintPending
	 * at the end releases callers that are busy-waiting for this frame.
	 */
	public void paint(Graphics g) {
		g.setFont(font);
		if (clearScreen) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, MMain.screenWidth, MMain.screenHeight);
		}
		if (showingHourglassFrame) {
			// Centres a 12 by 16 image in the draw area, the same rectangle the show methods
			// repaint.
			UiDraw.drawImageIfPresent(g, GameCanvas.hourglassFrames[hourglassFrame % 3], drawX + drawWidth / 2 - 6, drawY + drawHeight / 2 - 8);
		} else if (showingHourglass) {
			UiDraw.drawImageIfPresent(g, GameCanvas.hourglassImage, drawX + drawWidth / 2 - 6, drawY + drawHeight / 2 - 8);
		} else if (loadProgress > -1) {
			int boxW = 115;
			int boxH = 44;
			int boxX = (MMain.screenWidth - boxW) / 2;
			int boxY = (MMain.screenHeight - boxH) / 2;
			// The bar is 20 + fill pixels wide, so progress 0 gives 20 px and progress 100 gives
			// 93 px, the full trough. For example, 50 gives fill 36 and a 56 px bar.
			int fill = 73 * loadProgress / 100;
			UiDraw.drawBevelFrame(g, boxX, boxY, boxW, boxH);
			UiDraw.drawText(g, "\u8bfb\u53d6\u4e2d...", boxX + 11, boxY + 11, 16777215);
			g.setColor(0);
			UiDraw.fillRectangle(g, boxX + 11, boxY + 28, 93, 5);
			g.setColor(82, 82, 82);
			UiDraw.fillRectangle(g, boxX + 11, boxY + 33, 93, 1);
			g.setColor(255, 159, 63);
			UiDraw.fillRectangle(g, boxX + 11, boxY + 28, 20 + fill, 1);
			g.setColor(255, 255, 191);
			UiDraw.fillRectangle(g, boxX + 11, boxY + 29, 20 + fill, 1);
			g.setColor(255, 223, 63);
			UiDraw.fillRectangle(g, boxX + 11, boxY + 30, 20 + fill, 1);
			g.setColor(255, 159, 63);
			UiDraw.fillRectangle(g, boxX + 11, boxY + 31, 20 + fill, 1);
			g.setColor(255, 128, 64);
			UiDraw.fillRectangle(g, boxX + 11, boxY + 32, 20 + fill, 1);
		} else if (messageText != null) {
			paintMessage(g);
		} else {
			paintHook(g);
			if (menuOpen) {
				// A 100 by 120 panel at the bottom-left of the draw area, with item rows 21 px
				// apart starting 110 px above the bottom.
				UiDraw.drawPanelWithCorners(g, GameCanvas.menuBackgrounds, drawX, drawY + drawHeight - 120, 100, 120);
				for (int i = 0; i < menuItems.length; i++) {
					if (i == 2) {
						// The item at index 2 is the volume entry, so the current level is shown
						// after it in brackets.
						UiDraw.drawText(g, new StringBuffer().append(menuItems[i]).append("[").append(volumeLevel).append("]").toString(), drawX + 6, drawY + drawHeight - 110 + i * 21, 16777215);
					} else {
						UiDraw.drawText(g, menuItems[i], drawX + 6, drawY + drawHeight - 110 + i * 21, 16777215);
					}
				}
				g.setColor(255, 255, 173);
				// Highlight bar behind the selected row, after which that row's text is drawn
				// again in black so it stays legible on the light fill.
				UiDraw.fillRectangle(g, drawX + 3, drawY + drawHeight - 111 + menuIndex * 21, 92, 22);
				if (menuIndex == 2) {
					UiDraw.drawText(g, new StringBuffer().append(menuItems[menuIndex]).append("[").append(volumeLevel).append("]").toString(), drawX + 6, drawY + drawHeight - 110 + menuIndex * 21, 0);
				} else {
					UiDraw.drawText(g, menuItems[menuIndex], drawX + 6, drawY + drawHeight - 110 + menuIndex * 21, 0);
				}
			}
			if (helpOpen) {
				app.titleScreen.drawHelpPage(g);
			}
			if (pauseOpen) {
				int boxW = 115;
				int boxH = 40;
				int boxX = (MMain.screenWidth - boxW) / 2;
				int boxY = (MMain.screenHeight - boxH) / 2;
				UiDraw.drawRedBox(g, boxX, boxY, boxW, boxH);
				UiDraw.drawText(g, "\u6682\u505c", (MMain.screenWidth - 29) / 2, boxY + 15, 16777215);
			}
		}
		repaintPending = false;
		clearScreen = false;
	}

	/**
	 * Blocks the caller until paint has run once. Unlike showHourglassFrame it spins with yield,
	 * not sleep.
	 */
	public void showHourglass() {
		showingHourglass = true;
		repaintPending = true;
		repaint(drawX + drawWidth / 2 - 6, drawY + drawHeight / 2 - 8, 12, 16);
		while (repaintPending) {
			Thread.yield();
		}
	}

	public void showHourglassFrame(int frame) {
		showingHourglassFrame = true;
		hourglassFrame = frame;
		repaintPending = true;
		repaint(drawX + drawWidth / 2 - 6, drawY + drawHeight / 2 - 8, 12, 16);
		while (repaintPending) {
			try {
				Thread.sleep(50);
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Repaints the full screen because the progress box is centred on the screen, not on the draw
	 * area.
	 */
	public void showLoadProgress(int progress) {
		loadProgress = progress;
		repaintPending = true;
		repaint(0, 0, MMain.screenWidth, MMain.screenHeight);
		while (repaintPending) {
			Thread.yield();
		}
	}

	public void paintBackdrop(Graphics g) {
		// The <= bounds add one extra tile past the edge. For example, a width of 176 gives
		// columns 0 to 5, covering 198 px, so a partial last column is not left bare.
		for (int col = 0; col <= MMain.screenWidth / 33; col++) {
			for (int row = 0; row <= MMain.screenHeight / 16; row++) {
				UiDraw.drawImageIfPresent(g, GameCanvas.tileImage, col * 33, row * 16);
			}
		}
		for (int i = 0; i < menuBackgrounds.length; i++) {
			// Places the four images at the corners: odd indices go to the right edge and indices
			// 2 and 3 to the bottom, 9 px in. For example, index 3 lands at the bottom-right.
			UiDraw.drawImageIfPresent(g, GameCanvas.menuBackgrounds[i], (i % 2 != 0) ? MMain.screenWidth - 9 : 0, (i >= 2) ? MMain.screenHeight - 9 : 0);
		}
	}

	public void paintHook(Graphics g) {
		
	}

	public void setFrameDelay(int i) {
		frameDelay = i;
	}

	public void run() {
		if (!initialized) {
			inputBlocked = false;
			onStart();
			threadRunning = true;
			// currentTime is the frame's start time. It only advances at the end of each pass, so
			// every timer check within a frame compares against the same value.
			currentTime = System.currentTimeMillis();
			while (running) {
				processKeys();
				if (messageText == null) {
					onIdle();
				}
				// Turns a message scheduled by setMessage into a visible one. messageParam becomes
				// its auto-close duration.
				if (messageTimer != 0 && currentTime > messageTimer) {
					messageTimer = 0;
					showTimedMessage(pendingMessage, messageParam);
				}
				if (autoCloseTime != 0 && currentTime > autoCloseTime) {
					autoCloseTime = 0;
					messageText = null;
					if (!needsResume) {
						needsResume = true;
					}
					// Forces a full repaint so the whole message box is drawn over.
					if (messageText == null) {
						resetDirty();
					}
				}
				// When something is dirty, the loop waits until paint has actually run, so
				// handlers in the next frame never race an unpainted one.
				if (dirty) {
					flushDirty();
					while (repaintPending) {
						try {
							Thread.sleep(50);
						} catch (Exception ignored) {
						}
					}
				} else {
					try {
						Thread.sleep(frameDelay);
					} catch (Exception ignored) {
						
					}
				}
				long now;
				// Pads each pass in 50 ms steps until at least frameDelay ms have passed since the
				// frame began, which caps the frame rate. With the default of 100 ms, that is
				// about ten frames per second.
				for (now = System.currentTimeMillis(); now - currentTime < frameDelay; now = System.currentTimeMillis()) {
					try {
						Thread.sleep(50);
					} catch (Exception ignored) {
					}
				}
				currentTime = now;
				frameCount++;
			}
		}
	}

	public void onStart() {

	}

	public void onIdle() {

	}

	public void processKeys() {
		// Draining stops early if a handler changes eventCount, leaving any remaining keys for the
		// next frame.
		int initialEvents = eventCount;
		while (keyQueueHead != keyQueueTail && initialEvents == eventCount) {
			int key = keyQueue[keyQueueHead];
			keyQueueHead = (keyQueueHead + 1) % keyQueue.length;
			// released keys are queued with an offset of 1000
			if (key > 500) {
				onKeyReleased(key - 1000);
			} else {
				if (autoCloseTime != 0) {
					// Any key press while an auto-closing message is up sets the deadline to 1, so
					// the run loop closes it on its next check.
					autoCloseTime = 1;
				} else if (messageText == null) {
					if (menuOpen) {
						// -2 moves the selection forward and -1 moves it back, both wrapping
						// around the five items. Only the menu panel area is marked dirty.
						if (key == -2) {
							menuIndex++;
							if (menuItems.length <= menuIndex) {
								menuIndex = 0;
							}
							markDirty(drawX, drawY + drawHeight - 120, 100, 120);
						} else if (key == -1) {
							menuIndex--;
							if (menuIndex < 0) {
								menuIndex = menuItems.length - 1;
							}
							markDirty(drawX, drawY + drawHeight - 120, 100, 120);
						} else if (key == -5 || (key >= '1' && key <= '5') || key == '*' || key == -6) {
							if (key >= '1' && key <= '5') {
								// Digits pick items directly. For example, '3' selects index 2,
								// the volume entry.
								menuIndex = key - '1';
							}
							if (key == '*' || key == -6) {
								menuIndex = 0;
							}
							switch (menuIndex) {
							case 0:
								// changeVolume plays the "sel" sound, which replaces currentSong,
								// so resuming restarts the saved song only when something else is
								// playing.
								if (soundEnabled) {
									if (!lastSongName.equals(currentSong)) {
										playSong(lastSongName, true);
									}
								}
								optionsOpen = false;
								menuOpen = false;
								helpOpen = false;
								resetDirty();
								break;
							case 1:
								app.titleScreen.helpPage = 0;
								menuOpen = false;
								helpOpen = true;
								resetDirty();
								break;
							case 2:
								// Steps the volume up by one and clamps at maxVolume. From level 5
								// or more, volDelta becomes 0, which handleMenuSelect turns into a
								// wrapping step. For example, with maxVolume 5, level 5 goes to 0.
								int volDelta = 0;
								volDelta++;
								if (volumeLevel >= 5) {
									volDelta = 0;
								}
								handleMenuSelect(0, volDelta);
								resetDirty();
								break;
							case 3:
								optionsOpen = false;
								menuOpen = false;
								helpOpen = false;
								// Stops the story screen and frees its images before the title
								// screen is requested.
								app.storyScreen.stopGame();
								app.storyScreen.releaseBaseImages();
								MMain.requestScreen(app.titleScreen, 1);
								break;
							case 4:
								app.exitGame();
								break;
							}
						}
					} else if (helpOpen) {
						// The open page is chosen by menuIndex: index 1 sends keys to the help
						// pages, which close on -5 or -7. Index 2 sends them to the settings page,
						// which closes on -8. Either way the menu reopens.
						switch (menuIndex) {
						case 1:
							app.titleScreen.handleHelpKey(key);
							if (key == -5 || key == -7) {
								helpOpen = false;
								menuOpen = true;
							}
							resetDirty();
							break;
						case 2:
							app.titleScreen.handleSettingsKey(key);
							if (key == -8) {
								helpOpen = false;
								menuOpen = true;
							}
							resetDirty();
							break;
						}
					} else if (pauseOpen) {
						if (key == '#' || key == -7) {
							optionsOpen = false;
							pauseOpen = false;
							// Repaints only the 115 by 40 pause box that paint centres on the
							// screen.
							repaint((MMain.screenWidth - 115) / 2, (MMain.screenHeight - 40) / 2, 115, 40);
						}
					} else {
						onKeyPressed(key);
					}
				}
			}
		}
	}

	protected void keyPressed(int keyCode) {
		if (inputBlocked) {
			return;
		}
		// Full check: one slot always stays unused, so a full queue is told apart from an empty
		// one.
		if ((keyQueueTail + 1) % keyQueue.length == keyQueueHead) {
			return;
		}
		keyQueue[keyQueueTail] = keyCode;
		keyQueueTail = (keyQueueTail + 1) % keyQueue.length;
	}

	protected void onKeyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
		if (inputBlocked) {
			return;
		}
		if ((keyQueueTail + 1) % keyQueue.length == keyQueueHead) {
			return;
		}
		// Release events share the press queue so they reach the game thread in order with
		// presses.
		keyQueue[keyQueueTail] = keyCode + 1000;
		keyQueueTail = (keyQueueTail + 1) % keyQueue.length;
	}

	protected void onKeyReleased(int keyCode) {

	}

	/**
	 * Repeats skip the queue and the inputBlocked check, and go straight to the hook on the
	 * calling thread.
	 */
	protected void keyRepeated(int keyCode) {
		onKeyRepeated(keyCode);
	}

	protected void onKeyRepeated(int i) {

	}

	
	public void resumeGame() {
		running = true;
	}

	public void stopGame() {
		
		inputBlocked = true;
		threadRunning = false;
		running = false;
	}

	public static final void setClip(int x, int y, int w, int h) {
		clipLock.acquire(x, y, w, h);
	}

	public static final void clearClip() {
		clipLock.release();
	}

	/**
	 * Repaints the rectangle most recently stored by setClip.
	 */
	public void repaintScreen() {
		repaintPending = true;
		repaint(ClipLock.clipX, ClipLock.clipY, ClipLock.clipW, ClipLock.clipH);
	}

	/**
	 * A null text cancels both the pending and the shown message. Otherwise the text is held until
	 * currentTime + duration, and param becomes its display time.
	 */
	public void setMessage(String text, int param, int duration) {
		synchronized (messageLock) {
			if (text == null) {
				messageTimer = 0;
				autoCloseTime = 0;
				messageText = null;
				pendingMessage = null;
			} else {
				messageTimer = currentTime + duration;
				pendingMessage = text;
				messageParam = param;
			}
		}
	}

	public void showTimedMessage(String text, int duration) {
		synchronized (messageLock) {
			messageTimer = 0;
			// A duration of 0 leaves the message up until setMessage(null) or a key press clears
			// it.
			autoCloseTime = (duration != 0) ? currentTime + duration : 0;
			messageText = text;
		}
		resetDirty();
	}

	protected void paintMessage(Graphics g) {
		synchronized (messageLock) {
			if (messageText != null) {
				int boxW = 130;
				int boxH = 100;
				int boxX = (MMain.screenWidth - boxW) / 2;
				int boxY = (MMain.screenHeight - boxH) / 2;
				// Wraps to 118 px with blank lines padded to pairs, and the lines are drawn 18 px
				// apart inside a 130 by 100 box.
				String[] lines = wrapText(messageText, boxW - 12, 2);
				UiDraw.drawPanelWithCorners(g, GameCanvas.menuBackgrounds, boxX, boxY, boxW, boxH);
				for (int i = 0; i < lines.length; i++) {
					UiDraw.drawText(g, lines[i], boxX + 4, boxY + 9 + i * 18, 16776960);
				}
			}
		}
	}

	/**
	 * Every character counts as 17 px and width is capped at 145. For example, 118 px fits six
	 * characters per line, since 6 × 17 = 102 and 7 × 17 = 119. A newline ends the line and pads
	 * the count to a multiple of lineGroup with empty strings. Spaces at the start of a wrapped
	 * line are dropped, except at the very first character, and a final lone '.' is left out.
	 */
	public static final String[] wrapText(String text, int maxWidth, int lineGroup) {
		if (maxWidth > 145) {
			maxWidth = 145;
		}
		// Results are gathered in a fixed 50-slot array and then trimmed to lineCount.
		String[] lines = new String[50];
		int lineCount = 0;
		char[] chars = text.toCharArray();
		char[] buffer = new char[maxWidth / 8 + 5];
		int bufferLen = 0;
		int lineWidth = 0;
		for (int i = 0; i < chars.length; i++) {
			int charWidth = 17;
			if (chars[i] == '\n' || (maxWidth != -1 && lineWidth + charWidth > maxWidth)) {
				lineWidth = 0;
				lines[lineCount++] = new String(buffer, 0, bufferLen);
				bufferLen = 0;
				if (chars[i] == '\n') {
					while (lineCount % lineGroup != 0) {
						lines[lineCount++] = "";
					}
					continue;
				}
			}
			if (chars[i] != ' ' || lineWidth != 0 || i == 0) {
				lineWidth += charWidth;
				buffer[bufferLen++] = chars[i];
			}
		}
		if (bufferLen > 0 && (bufferLen > 1 || buffer[0] != '.')) {
			lines[lineCount++] = new String(buffer, 0, bufferLen);
		}
		String[] result = new String[lineCount];
		System.arraycopy(lines, 0, result, 0, lineCount);
		return result;
	}

	/**
	 * The file is looked up as /sound/<name>.mid, and the 0-to-maxVolume level is scaled by 20
	 * before it is passed to the player. For example, level 3 becomes 60.
	 */
	public static void playSong(String name, boolean loop) {
		currentSong = name;
		songLooping = loop;
		midi.play(new StringBuffer().append("/sound/").append(name).append(".mid").toString(), loop);
		midi.setVolume(volumeLevel * 20);
		midi.prefetch();
		midi.start();
	}

	/**
	 * Past the maximum, wrap sends the level back to 0 and otherwise holds it at maxVolume; below
	 * 0 it is held at 0. A real change plays the "sel" sound once as feedback, which replaces
	 * currentSong and sets songLooping to false. Any exception is swallowed, so a sound failure
	 * never stops input.
	 */
	public static void changeVolume(int i, boolean wrap) {
		try {
			int newLevel = volumeLevel + i;
			if (newLevel > maxVolume) {
				newLevel = wrap ? 0 : maxVolume;
			} else if (newLevel < 0) {
				newLevel = 0;
			}
			if (volumeLevel != newLevel) {
				volumeLevel = newLevel;
				midi.setVolume(volumeLevel * 20);
				playSong("sel", false);
			}
		} catch (Exception ignored) {
		}
	}

	public static void stopSound() {
		midi.stop();
	}

	/**
	 * Also marks the screen for clearing and resuming. The looping song only restarts when no
	 * overlay is open, so the menu stays silent.
	 */
	public static void resumeMusic() {
		clearScreen = true;
		needsResume = true;
		if (songLooping && !menuOpen && !helpOpen && !pauseOpen) {
			playSong(currentSong, songLooping);
		}
	}

	public void hideNotify() {
		midi.stop();
	}

	/**
	 * The first showing only starts the player. Later showings also go through resumeMusic.
	 */
	public void showNotify() {
		if (showCount > 0) {
			resumeMusic();
		}
		midi.start();
		showCount++;
	}

	/**
	 * Group 0 changes the volume, and a value of 0 there means a wrapping step of one. Any other
	 * group toggles vibration and buzzes when it turns on. Settings are saved only when either
	 * value differs from SaveManager's copy.
	 */
	public static void handleMenuSelect(int group, int value) {
		if (group == 0) {
			if (value == 0) {
				changeVolume(1, true);
			} else {
				changeVolume(value, false);
			}
		} else {
			MMain.vibrationOn = !MMain.vibrationOn;
			if (MMain.vibrationOn) {
				MMain.vibrate(50, 150);
			}
		}
		if (volumeLevel != SaveManager.soundVolume || MMain.vibrationOn != SaveManager.vibrationOn) {
			SaveManager.soundVolume = volumeLevel;
			SaveManager.vibrationOn = MMain.vibrationOn;
			SaveManager.saveSound();
		}
	}

	public static void drawVolumeBar(Graphics g, int x, int y) {
		// Scales the level to 0 to 5 bars. For example, with maxVolume 10, level 4 gives 2 bars.
		int bars = Math.min(5, 5 * volumeLevel / maxVolume);
		if (bars > 0) {
			g.setColor(200, 192, 224);
			for (int i = 0; i < bars; i++) {
				// Bar i is 4 px right and one pixel taller than the one before, with all bottoms
				// level at y + 7. The red fill below is one pixel narrower and shorter, leaving a
				// light edge.
				g.fillRect(x + i * 4, y + 5 - i, 3, 2 + i);
			}
			g.setColor(240, 24, 0);
			for (int i = 0; i < bars; i++) {
				g.fillRect(x + i * 4, y + 5 - i, 2, 1 + i);
			}
		} else {
			UiDraw.drawText(g, "\u5173", x, y - 6, 16711680);
		}
	}

	/**
	 * Serialises use of the shared clip rectangle: acquire blocks while another thread holds it,
	 * and the rectangle it stores is what repaintScreen later repaints.
	 */
	public static class ClipLock {

		private static int clipX, clipY, clipW, clipH;
		private Thread owner = null;

		public synchronized void acquire(int x, int y, int w, int h) {
			while (owner != null) {
				try {
					wait();
				} catch (InterruptedException e) {
					// An interrupt clears the owner, so the interrupted waiter takes the lock
					// instead of waiting on.
					owner = null;
				}
			}
			owner = Thread.currentThread();
			clipX = x;
			clipY = y;
			clipW = w;
			clipH = h;
		}

		/**
		 * Clears ownership no matter which thread calls it, and wakes every waiter so one of them
		 * can claim the lock.
		 */
		public synchronized void release() {
			owner = null;
			notifyAll();
		}
	}

}
