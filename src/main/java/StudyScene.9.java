import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StudyScene extends GameCanvas {

	public static final short[] itemPrices =
	{ 40, 40, 40, 40, 300, 30, 80, 60, 300, 0, 90, 250, 330, 500 };

	public static final byte[][] itemGroups =
	{ { 0, 1, 2, 3, 4 }, { 10, 11, 12, 13 }, { 5, 6, 7, 8 } };

	public static final byte[][] statGroups2 =
	{ { 0, 1, 2, 3, 4, 5, 6, 7 }, { 10, 11 } };

	public static final String[] menuItems3 =
	{ "1.\u7ee7\u7eed", "2.\u50a8\u5b58", "3.\u8bfb\u53d6" };

	public static int currentGroup = 0;

	public static byte[] eventTable;

	public static int lastSelection;

	public static int cursor;

	public int animFrame;

	public static int animFrame2;

	public static int level;

	public static String[] eventTexts;

	public static int choiceCount = 0;

	public static String[] choiceTexts;
	
	public static boolean[] choiceFlags;

	public static int menuSelection;

	public static int eventIndex;

	public static int dialogCount = 0;

	public static int[][] actionQueue = new int[4][2];

	public static int[][] actionRequirements = new int[4][3];

	public static String pendingText;

	public static int[] dialogCharacters;

	public static String[] messages;

	public static int currentActionIndex;

	public static Image[] npcFaceImgs;

	public static short[] statValues = new short[12];

	public static final byte[] staminaDeltas =
	{ -5, -15, -30 };

	public static final byte[] costTable =
	{ 6, 10, 14, 7, 11, 15, 5, 9, 13, 6, 9, 12 };

	public static int costLevel;

	public static int money;

	public static boolean actionCompleted;

	public static int birthdayIndex;

	public static int costPaid;

	public static Image backgroundImage;

	public static Image[] backImages;

	public static Image[] heartImages;

	public static Image[] dayImages;

	public static Image[] digitImages;

	
	public void moveMenuCursor(int dir)
	{
		switch (dir)
		{
			// -2 moves down and -1 moves up. Both wrap around the three menu entries.
			case -2:
				menuSelection++;
				if (menuSelection > menuItems3.length - 1)
				{
					menuSelection = 0;
				}
				this.resetDirty();
				break;
			case -1:
				menuSelection--;
				if (menuSelection < 0)
				{
					menuSelection = menuItems3.length - 1;
				}
				this.resetDirty();
				break;
		}
	}

	/**
	 * A list of one item or fewer never moves. Otherwise the cursor wraps at both ends, and the
	 * previous position is kept in lastSelection.
	 */
	private void moveSelection(int dir, int size)
	{
		if (size > 1)
		{
			switch (dir)
			{
				case -2:
					lastSelection = cursor;
					cursor++;
					if (cursor >= size)
					{
						cursor = 0;
					}
					break;
				case -1:
					lastSelection = cursor;
					cursor--;
					if (cursor < 0)
					{
						cursor = size - 1;
					}
					break;
			}
		}
	}

	public void releaseResources2()
	{
		pendingText = null;
		choiceTexts = null;
		dialogCharacters = null;
		npcFaceImgs = null;
		messages = null;

		System.gc();
	}

	
	public void handleUnlockCheck()
	{
		if (!checkAndUnlock())
		{
			// The event table and base images are released before leaving for mode 141, since no
			// unlock event will use them.
			eventTable = null;
			releaseBaseImages();
			changeMode(141);
		}
		else
		{
			changeMode(110);
		}
		this.resetDirty();
	}

	public void selectMenuAction(int idx)
	{
		switch (idx)
		{
		case 0:
			changeMode(11);
			break;
		case 1:
			changeMode(12);
			break;
		case 2:
			changeMode(13);
			break;
		}
		this.resetDirty();
	}

	public void handleSoftKey(int key)
	{

		if (key == -1)
		{
			loadScreen.selectPrevious();
		}
		else if (key == -2)
		{
			loadScreen.selectNext();
		}
		this.resetDirty();
	}

	public void addEventBonus(int eventId)
	{
		// Both branches add to the counter at birthdayIndex: 15 when eventId matches it, 10
		// otherwise.
		if (eventId == StudyScene.birthdayIndex)
		{
			GameData.counters[StudyScene.birthdayIndex] += 15;
		}
		else
		{
			GameData.counters[StudyScene.birthdayIndex] += 10;
		}
	}

	public void chooseNextScene()
	{
		if (isBusyPeriod())
		{
			changeMode(1);
		}
		else
		{
			changeMode(2);
		}
		this.resetDirty();
	}

	public static boolean isBusyPeriod()
	{
		// Months in this list send chooseNextScene to mode 1. All other months go to mode 2.
		int[] months =
		{ 2, 5, 6, 8, 9, 10 };
		boolean busy = false;
		for (int i = 0; i < months.length; ++i)
		{
			if (GameData.savedDate[1] == months[i])
			{
				busy = true;
			}
		}
		months = null;
		return busy;
	}

	public void paintShop(Graphics g)
	{
		int boxHeight = 120;
		int boxWidth = 160;
		int boxX = (MMain.scrWidth - boxWidth) / 2;
		int boxY = (MMain.scrHeight - (boxHeight + 40)) / 2;

		drawIconRow(g, StudyScene.backImages, animFrame);

		UiDraw.drawRedBox(g, boxX, boxY, boxWidth, boxHeight);
		
		for (int row = 0; row < StudyScene.itemGroups[currentGroup].length; row++)
		{
			UiDraw.drawText(g, StudyScene.itemNames[StudyScene.itemGroups[currentGroup][row]], boxX + 6, boxY + 9 + row * 20,
					16777215);
			// Item 9 has price 0 and still shows a single "0" because the loop runs at least once.
			int price = Math.abs(StudyScene.itemPrices[StudyScene.itemGroups[currentGroup][row]]);
			int digitX = boxX + 100;
			UiDraw.drawText(g, "G", digitX + 30, boxY + 9 + row * 20, 16777215);
			// price digits are drawn right to left
			for (int digit = 0; digit == 0 || price != 0; price /= 10, digit++, digitX -= 12)
			{
				UiDraw.drawText(g, "" + price % 10, digitX + 12, boxY + 9 + row * 20, 16777215);
			}
		}
		g.setColor(255, 255, 128);
		// The highlight is redrawn over the selected row, and its name is drawn again in black on
		// top.
		UiDraw.fillRectangle(g, boxX + 4, boxY + 8 + cursor * 20, 80, 21);
		UiDraw.drawText(g, StudyScene.itemNames[StudyScene.itemGroups[currentGroup][cursor]], boxX + 6, boxY + 9 + cursor
				* 20, 0);

		UiDraw.drawBevelFrame(g, GameCanvas.drawX, GameCanvas.drawY + GameCanvas.drawHeight - 64, GameCanvas.drawWidth, 54);
		
		UiDraw.drawText(g, "\u8bf7\u9009\u62e9\u9700\u8981\u7684\u7269\u54c1", GameCanvas.drawX + 10, GameCanvas.drawY
				+ GameCanvas.drawHeight - 54, 16777215);
		g.setColor(0);

		UiDraw.drawOutlineRect(g, GameCanvas.drawX + GameCanvas.drawWidth - 54, GameCanvas.drawY
				+ GameCanvas.drawHeight - 28, 51, 15);
		g.setColor(206, 93, 99);
		UiDraw.drawOutlineRect(g, GameCanvas.drawX + GameCanvas.drawWidth - 53, GameCanvas.drawY
				+ GameCanvas.drawHeight - 27, 50, 14);

		g.setColor(33, 0, 0);
		UiDraw.fillRectangle(g, GameCanvas.drawX + GameCanvas.drawWidth - 53, GameCanvas.drawY
				+ GameCanvas.drawHeight - 27, 49, 13);

		String s3 = "" + money;
		// Text is shifted left 9 px per character so the amount stays right-aligned inside the
		// box.
		UiDraw.drawText(g, s3 + "G", GameCanvas.drawX + GameCanvas.drawWidth - 18 - 9 * s3.length(), GameCanvas.drawY + GameCanvas.drawHeight - 30,
				16767744);
	}

	public void paintStatNumbers(Graphics g, int stamina, int sick, int money2)
	{
		paintNumber(g, heartImages, stamina, GameCanvas.drawX + 10, GameCanvas.drawY + 7);
		paintNumber(g, dayImages, sick, GameCanvas.drawX + 24, GameCanvas.drawY + 17);
		paintNumber(g, digitImages, money2, GameCanvas.drawX + 59, GameCanvas.drawY + 5);
	}

	public void paintNumber(Graphics g, Image[] nums, int val, int x, int y)
	{
		// The sign is dropped. A value of 0 still draws one "0" image.
		int rest = Math.abs(val);
		// digits are drawn right to left, each image overlapping the previous by one pixel
		for (int digit = 0; digit == 0 || rest != 0; digit++, rest /= 10)
		{
			UiDraw.drawImageIfPresent(g, nums[rest % 10], x, y);
			// The next digit to the left is placed one pixel closer than the image width, so
			// adjacent digits overlap by one pixel.
			x -= nums[rest % 10].getWidth() - 1;
		}
	}

	/**
	 * Only n is used: up to 7 gives band 0, 8 to 14 gives band 1, and anything higher gives band
	 * 2.
	 */
	public static int getBandIndex(int val, int n)
	{
		int res;

		if (n <= 7)
		{
			res = 0;
		}
		else
		{
			if (7 < n && n <= 14)
			{
				res = 1;
			}
			else
			{
				res = 2;
			}
		}
		return res;
	}

	public static int classifyRank(int g)
	{
		// A progress of 5 or less is rank 0. Anything higher is rank 1.
		return (GameData.levelProgress[g] <= 5) ? 0 : 1;
	}

	public void playEvent(int week, int dow, int a)
	{
		String n2 = readTextFile("txt/talk_work_event.txt");
		String choiceStr = "";
		// The section key is the three numbers concatenated, e.g. week 0, dow 1, a 0 gives "#010".
		// Text runs from the next "$" to the next "---".
		int m = n2.indexOf("#" + week + dow + a);
		String dialog = n2.substring(n2.indexOf("$", m) + 1, n2.indexOf("---", m));

		// These two events append a second section whose last digit is a tier picked from a stat
		// threshold: 1 when the stat is at or above the threshold, 2 below it.
		if (week == 0 && dow == 1)
		{
			int tier = (statValues[2] < 300) ? 2 : 1;
			int q = n2.indexOf("#" + week + dow + tier);
			int r = n2.indexOf("$", q) + 1;
			int rr = n2.indexOf("---", q);
			dialog += n2.substring(r, rr);
		}
		else if (week == 1 && dow == 0)
		{
			int tier = (statValues[0] < 400) ? 2 : 1;

			int q = n2.indexOf("#" + week + dow + tier);
			int r = n2.indexOf("$", q) + 1;
			int rr = n2.indexOf("---", q);
			dialog += n2.substring(r, rr);
		}

		parseDialog(dialog);
		loadNpcFaces();

		n2 = choiceStr = null;
		System.gc();
	}

	public boolean checkAndUnlock()
	{
		boolean unlocked = false;
		eventIndex = 0;
		// One slot per unlock. Slots that stay -1 mark events that did not fire.
		eventTable = new byte[3];
		for (int i = 0; i < eventTable.length; i++)
		{
			eventTable[i] = -1;
		}

		// Checked in fixed order (stat 0, then 2, then 1), so at most one unlock happens per call
		// even if several stats qualify.
		if (statValues[0] >= 400 && !GameData.unlocks[0])
		{
			eventTable[0] = 0;
			eventIndex = 0;
			unlocked = true;
			GameData.unlocks[0] = true;
		}
		else if (statValues[2] >= 400 && !GameData.unlocks[1])
		{
			eventTable[1] = 1;
			eventIndex = 1;
			unlocked = true;
			GameData.unlocks[1] = true;
		}
		else if (statValues[1] >= 400 && !GameData.unlocks[2])
		{
			eventTable[2] = 2;
			eventIndex = 2;
			unlocked = true;
			GameData.unlocks[2] = true;
		}

		if (!unlocked)
		{
			// The table is dropped when nothing unlocked. Callers must not read it after a false
			// return.
			eventTable = null;
		}
		return unlocked;
	}

	public boolean tryRandomEvent(int kind)
	{
		boolean played = false;
		dialogCount = 0;

		switch (kind)
		{
		case 0:
			// Fixed progress values always play the scripted event. The random event is only
			// rolled when that does not apply, with a 20% chance.
			if (GameData.levelProgress[kind] == 7)
			{
				playEvent(kind, 0, 0);
				played = true;
				break;
			}
			if (GameData.levelProgress[kind] >= 8 && MMain.randomInt(100) < 20)
			{
				playEvent(kind, 1, 0);
				// The reward depends on the stat before any change, so the low branch can raise
				// statValues[2] to 300 or more for the next roll.
				if (statValues[2] >= 300)
				{
					money += 100;
					statValues[6] += 10;
				}
				else
				{
					statValues[2] += 20;
					statValues[5] += 10;
				}
				played = true;
			}
			break;
		case 1:
			if (GameData.levelProgress[kind] == 7 || GameData.levelProgress[kind] == 12 || GameData.levelProgress[kind] == 17)
			{
				playEvent(kind, 0, 0);
				if (statValues[0] >= 400)
				{
					statValues[2] += 30;
				}
				else
				{
					statValues[2] += 10;
				}
				played = true;
				break;
			}
			if (GameData.levelProgress[kind] >= 8 && MMain.randomInt(100) < 20)
			{
				playEvent(kind, 1, 0);
				played = true;
			}
			break;
		case 2:
			if ((GameData.levelProgress[kind] == 10 || GameData.levelProgress[kind] == 16
					|| GameData.levelProgress[kind] == 22 || GameData.levelProgress[kind] == 28))
			{
				playEvent(kind, 0, 0);
				statValues[4] += 20;
				money += 120;
				played = true;
				break;
			}
			if (GameData.levelProgress[kind] >= 6 && MMain.randomInt(100) < 20)
			{
				playEvent(kind, 1, 0);
				played = true;
			}
			break;
		}

		return played;
	}

	public static void clampStats()
	{
		// Group 0 stats are capped at 999 and group 1 stats at 100. Both are floored at 0.
		for (int i = 0; i < 2; i++)
		{
			// The loop stops one short, so the last entry of each group (stats 7 and 11) is never
			// clamped here.
			for (int n = 0; n < StudyScene.statGroups2[i].length - 1; n++)
			{
				if (StudyScene.statValues[StudyScene.statGroups2[i][n]] > ((i == 0) ? 999 : 100))
				{
					StudyScene.statValues[StudyScene.statGroups2[i][n]] = (i == 0) ? (short) 999 : 100;
				}
				else if (StudyScene.statValues[StudyScene.statGroups2[i][n]] < 0)
				{
					StudyScene.statValues[StudyScene.statGroups2[i][n]] = 0;
				}
			}
		}
	}

	
	public void handleCombo(short keyCode, int keyIndex)
	{
		// Pairs of (month, requirement). The pair's position becomes birthdayIndex, which matches
		// the counters index tested in tryTriggerEvent. For example, (5, 26) is pair 3 and goes
		// with counters[3].
		int[] comboTable =
		{ 8, 15, 2, 2, 10, 16, 5, 26 };

		for (int i = 0; (i < comboTable.length / 2); i++)
		{
			if (keyCode == comboTable[i * 2] && keyIndex == comboTable[i * 2 + 1])
			{
				releaseBaseImages();
				releaseExtraImages();

				// Every matching pair overwrites this value, so if several pairs matched, the last
				// one would win.
				StudyScene.birthdayIndex = i;

				changeMode(25);
				this.resetDirty();
			}
		}

		comboTable = null;
	}

	public void advanceStage()
	{
		currentActionIndex++;

		// Text and images from the finished action are dropped, and a collection is requested,
		// before the next mode loads its own resources.
		StudyScene.eventTexts = null;
		StudyScene.backgroundImage = null;

		StudyScene.messages = null;
		System.gc();
		releaseBaseImages();

		if (currentActionIndex <= 3)
		{
			StudyScene.choiceFlags = null;
			// The queue holds four actions (indices 0 to 3), so an index past 3 means the whole
			// batch is done and the period is closed out in the else branch below.
			switch (actionQueue[currentActionIndex][0])
			{
			case 0:
				// Cost lookup uses three price levels per item: index = item * 3 + costLevel. For
				// example, item 1 at costLevel 2 reads costTable[5] = 15.
				if (money >= costTable[actionQueue[currentActionIndex][1] * 3 + costLevel])
				{
					GameData.itemCounts[actionQueue[currentActionIndex][1]]++;
					changeMode(9);
				}
				else
				{
					// When the fee cannot be paid, the slot is rewritten as a rest action (kind 2,
					// value 7), so the rest of this branch takes stamina exactly as case 2 does.
					actionQueue[currentActionIndex][0] = 2;
					actionQueue[currentActionIndex][1] = 7;
					choiceCount = 0;
					costPaid = 0;
					// Value 7 maps to staminaDeltas[0] = -5. With statValues[7] at 5 or more, 5 is
					// taken and costPaid becomes -5. With 1 to 4, all of it is taken and costPaid
					// is the negated remainder. At zero or below, the stat is forced to 0 and
					// costPaid stays 0.
					if (statValues[7] >= -staminaDeltas[actionQueue[currentActionIndex][1] - 7])
					{
						statValues[7] += staminaDeltas[actionQueue[currentActionIndex][1] - 7];
						costPaid += staminaDeltas[actionQueue[currentActionIndex][1] - 7]; 
					}
					else if (statValues[7] < -staminaDeltas[actionQueue[currentActionIndex][1] - 7]
							&& statValues[7] > 0)
					{
						costPaid += -statValues[7]; 
						statValues[7] -= statValues[7];
					}
					else
					{
						costPaid += 0;
						statValues[7] = 0;
					}
					changeMode(13);
					this.showTimedMessage("\u65e0\u6cd5\u652f\u4ed8\u5b66\u8d39\uff0c\u5728\u5bb6\u4f11\u606f.", 2000);
				}
				this.resetDirty();
				break;
			case 1:
				// Action values 4 and up select a progress track, so value 4 bumps
				// levelProgress[0].
				GameData.levelProgress[actionQueue[currentActionIndex][1] - 4]++;
				changeMode(9);
				this.resetDirty();
				break;
			case 2:
				actionCompleted = false;
				costPaid = 0;
				// Same stamina rule as the unpaid-fee path. costPaid ends as zero or negative,
				// never positive.
				if (statValues[7] >= -staminaDeltas[actionQueue[currentActionIndex][1] - 7])
				{
					statValues[7] += staminaDeltas[actionQueue[currentActionIndex][1] - 7];
					costPaid += staminaDeltas[actionQueue[currentActionIndex][1] - 7];
				}
				else if (statValues[7] < -staminaDeltas[actionQueue[currentActionIndex][1] - 7] && statValues[7] > 0)
				{
					costPaid += -statValues[7];
					statValues[7] -= statValues[7];
				}
				else
				{
					costPaid += 0;
					statValues[7] = 0;
				}
				changeMode(13);
				
				this.resetDirty();
				break;
			}
		}
		else
		{
			StudyScene.choiceFlags = null;
			GameData.money = money;

			// Copy the working stats back only once all four actions have run, so an interrupted
			// batch leaves the saved stats untouched.
			System.arraycopy(statValues, 0, GameData.playerStats, 0, statValues.length);

			// Month 13 is the rollover marker: it moves to month 1 of the next year.
			if (GameData.savedDate[1] == 13)
			{
				GameData.savedDate[0]++; // year++
				GameData.savedDate[1] = 1;
				GameData.savedDate[2] = 1;
			}
			else
			{
				// The month only advances when the last queued action's third requirement is 28.
				// Otherwise only the day resets.
				if (actionRequirements[3][2] == 28)
				{
					GameData.savedDate[1]++;
				}
				GameData.savedDate[2] = 1;
			}
			if (GameData.savedDate[1] == 12 && GameData.savedDate[2] == 1)
			{
				level = GameData.difficulty;
			}
			StudyScene.animFrame2 = 0;

			// The story event at statValues[9] >= 80 takes priority over the 50% difficulty event.
			// Both end in mode 111.
			setAffectionLevel(statValues[7], statValues[6]);
			if (statValues[9] >= 80)
			{
				GameCanvas.playSong("story", true);
				dialogCount = 0;

				MMain.activeScreen.showHourglassFrame(0);
				showEtcEventTalk(0);
				MMain.activeScreen.showHourglassFrame(1);

				changeMode(111);
			}
			else if (level == 3 && MMain.randomInt(100) < 50)
			{
				GameData.difficulty = 4;
				dialogCount = 0;

				MMain.activeScreen.showHourglassFrame(0);
				showEtcEventTalk(1);
				MMain.activeScreen.showHourglassFrame(1);

				changeMode(111);
			}
			else
			{
				changeMode(0);
			}
			// Saving happens after the next mode is chosen, so slot 0 holds the new date and the
			// copied stats.
			GameData.saveSlot(0);
			this.resetDirty();
		}
	}

	public int mapSceneId(int id, int time)
	{
		int base;

		base = -1;
		if (id == 5 && 22 <= time && time <= 27)
		{
			base = 27;
		}
		else if (id == 8 && time == 15)
		{
			base = 15;
		}
		else if (id == 10 && 8 <= time && time <= 13)
		{
			base = 13;
		}
		else if (id == 2 && 1 <= time && time <= 2)
		{
			base = 2;
		}
		else if (id == 6 && 8 <= time && time <= 12)
		{
			base = 12;
		}
		else if ((GameData.savedDate[0] == 2005 && id == 9 || GameData.savedDate[0] == 2006 && id == 2 || GameData.savedDate[0] == 2006 && id == 9) && 22 <= time && time <= 26)
		{
			base = 26;
		}
		else if (id == 9 && 15 <= time && time <= 17)
		{
			base = 17;
		}
		else if (GameData.savedDate[0] == 2007 && id == 2 && 22 <= time && time <= 26)
		{
			base = 26;
		}

		return base;
	}

	
	public boolean tryTriggerEvent()
	{
		boolean triggered = false;

		if (!actionCompleted)
		{
			// Each branch needs the month, the current action's first requirement and, for combo
			// branches, a positive counter. Only the first matching branch runs.
			if ((GameData.savedDate[1] == 5) && (actionRequirements[currentActionIndex][0] == 26) && (GameData.counters[3] > 0))
			{
				triggered = true;

				handleCombo(GameData.savedDate[1], actionRequirements[currentActionIndex][0]);
			}
			else if ((GameData.savedDate[1] == 8) && (actionRequirements[currentActionIndex][0] == 15) && (GameData.counters[0] > 0))
			{
				triggered = true;

				handleCombo(GameData.savedDate[1], actionRequirements[currentActionIndex][0]);
			}
			else if ((GameData.savedDate[1] == 10) && (actionRequirements[currentActionIndex][0] == 16) && (GameData.counters[2] > 0))
			{
				triggered = true;

				handleCombo(GameData.savedDate[1], actionRequirements[currentActionIndex][0]);
			}
			else if ((GameData.savedDate[1] == 2) && (actionRequirements[currentActionIndex][0] == 2) && (GameData.counters[1] > 0))
			{
				triggered = true;

				handleCombo(GameData.savedDate[1], actionRequirements[currentActionIndex][0]);
			}
			else if ((GameData.savedDate[1] == 6) && (actionRequirements[currentActionIndex][0] == 12))
			{
				triggered = true;

				releaseBaseImages();
				changeMode(23);
				this.resetDirty();

				this.showTimedMessage("\u4eca\u5929\u662f '" + GameData.playerName + "' \u7684\u751f\u65e5.", 3000);
			}
			else if ((GameData.savedDate[0] == 2005 && GameData.savedDate[1] == 9 || GameData.savedDate[0] == 2006 && GameData.savedDate[1] == 2 || GameData.savedDate[0] == 2006 && GameData.savedDate[1] == 9)
					&& actionRequirements[currentActionIndex][0] == 26)
			{
				GameCanvas.playSong("study", true);
				actionRequirements[currentActionIndex][0] = 28;
				releaseBaseImages();
				releaseExtraImages();
				triggered = true;

				changeMode(28);
				this.resetDirty();
			}
			else if ((GameData.savedDate[1] == 9) && (actionRequirements[currentActionIndex][0] == 17))
			{
				triggered = true;

				releaseBaseImages();

				GameCanvas.playSong("title", true);
				changeMode(32);
				this.resetDirty();

				this.showTimedMessage("\u73b0\u5728\u662f\u5e86\u5178\u65f6\u95f4.. \u8bf7\u9009\u62e9\u8981\u53c2\u52a0\u7684\u5927\u4f1a.", 3000);
			}
			else if ((GameData.savedDate[0] == 2007 && GameData.savedDate[1] == 2)
					&& actionRequirements[currentActionIndex][0] == 26)
			{
				releaseBaseImages();
				releaseExtraImages();
				triggered = true;

				changeMode(50);
				this.resetDirty();
			}
		}
		return triggered;
	}
}
