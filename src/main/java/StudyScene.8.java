import javax.microedition.lcdui.Image;

/** 学习模式界面 */
public class StudyScene extends GameCanvas {

    // 道具价格
    public static final short[] itemPrices = {40, 40, 40, 40, 300, 30, 80, 60, 300, 0, 90, 250, 330, 500};

    // 各类商店中出售的道具索引
    public static final byte[][] itemGroups = {{0, 1, 2, 3, 4}, {10, 11, 12, 13}, {5, 6, 7, 8}};

    // 礼物选项对应的道具索引
    public static final byte[] flagIndex = {1, 0, 3, 2};

    // 休息类行动的体力变化
    public static final byte[] staminaDeltas = {-5, -15, -30};

    // 上课所需学费, 每门课三个等级
    public static final byte[] costTable = {6, 10, 14, 7, 11, 15, 5, 9, 13, 6, 9, 12};

    /**
     * Fee tier for lessons, used as the column in costTable: the fee is costTable[lesson * 3 +
     * costLevel], so it must stay in 0..2.
     */
    public static int costLevel;
    public static int inventoryCount;
    /**
     * Item ids shown in the inventory grid, indexed by cursor. Ids 9 and above open the equip
     * prompt (mode 83); lower ids only show a description.
     */
    public static int[] ownedItemIds;
    public static boolean hasEndingEvent;
    public static boolean endingEventPending;
    public static int workChoice;
    public static int selectedItem;
    /**
     * Per-item bought flags, indexed by item id. A set flag blocks buying that item again in the
     * shop.
     */
    public static boolean[] purchased;
    /**
     * Position of the moving marker in the timing mini-game (mode 79). It may be negative; its
     * absolute value is compared against 48 to decide a hit.
     */
    public static int markerPosition;
    /**
     * Number of hits in the timing mini-game. The tenth hit pays the bonus.
     */
    public static int hitCount;
    /**
     * Level of the key-sequence mini-game. Input only advances while this is at most 4, and level
     * 4 plays the big success sound.
     */
    public static int sequenceLevel = 0;
    public static int timeLeft;
    public static int sequenceLength;
    public static int sequenceIndex;
    /**
     * Mini-game outcome: 1 is a success step, 2 is a miss, 3 is the bonus on the tenth hit.
     */
    public static int miniGameResult;
    /**
     * Cleared on each judged press, so one press counts only once until the mini-game turns input
     * back on.
     */
    public static boolean inputEnabled;
    /**
     * Main menu entry, 0..4, wrapping at both ends. A short is enough for this range.
     */
    public static short mainMenuIndex = 0;
    public static int money;
    public static int placeIndex;
    /**
     * Cursor value before the last move. It is kept so the old cell can be redrawn.
     */
    public static int previousCursor;
    public static int cursor;
    /**
     * Number of actions scheduled so far, 0..4. It indexes actionQueue, and a fifth confirm starts
     * the schedule.
     */
    public static int selectedOption;
    public static int dataSlot;
    /**
     * Added to cursor when the rest entry (cursor 7) is queued. It is reset to 0 when a lesson
     * falls back to rest, so the queued index becomes 7.
     */
    public static int choiceCount = 0;
    public static int currentActionIndex;
    public static int costType;
    /**
     * Dialog lines in the current script. Once dialogIndex reaches it, the script is over.
     */
    public static int dialogCount = 0;
    public static int dialogIndex;
    /**
     * Index of the first wrapped line on screen. It moves by 2 per key press, or by 6 once when
     * fastForward is set.
     */
    public static int textFlag;
    public static boolean fastForward;
    public static String[] resultTexts;
    public static String[] messages;
    public static int charIndex;
    public static int choice;
    public static String infoMessage;
    public static int menuRowCount;
    public static int pageIndex;
    public static int sellListCount;
    public static int[] sellItemIds;
    public static int menuSelection;
    public static int costPaid;
    /**
     * Position in eventTable of the event now playing. Negative entries in the table are skipped.
     */
    public static int eventSlot;
    public static boolean actionRepeat;
    public static int[] skillLevels;
    public static int[] sceneData;
    public static int[][] workAnimData;
    public static String[] itemDescriptions;
    public static String[] choiceTexts;
    public static int[] dialogCharacters;
    public static int[] statGains;
    public static int[] statBase;
    public static byte[] eventTable;
    /**
     * Key codes the player must enter in order in the sequence mini-game; sequenceLength of them
     * are used.
     */
    public static byte[] codeSequence = new byte[8];
    // 记录角色行动: [类型, 行动索引]
    public static int[][] actionQueue = new int[4][2];
    /**
     * Per-action progress. The code reads [0] as the current count and [1] as the target; while
     * [0] < [1], the action is repeated.
     */
    public static int[][] actionProgress = new int[4][3];
    // 角色的状态
    public static short[] statValues = new short[12];
    public static int placeCursor;
    public static boolean workFinished;
    public static Image[] bgImages;
    public static Image heroFaceImage;
    public static Image[] digitImages;

    /**
     * Routes a key press by the current mode (eventCount). The star key opens the options menu in
     * listed modes. While a timed message is shown, any key only shortens it. While options are
     * open, nothing else is handled.
     */
    protected void onKeyPressed(int keyCode) {
        if (keyCode == KEY_STAR) {
            switch (eventCount) {
                case 0:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 11:
                case 12:
                case 13:
                case 18:
                case 29:
                case 51:
                case 54:
                case 55:
                case 56:
                case 58:
                case 59:
                case 63:
                case 65:
                case 68:
                case 69:
                case 77:
                case 79:
                case 80:
                case 131:
                case 142:
                    optionsOpen = true;  // 设置菜单开关
                    menuOpen = true;
                    helpOpen = false;
                    menuCursor = 0;
                    // Only the bottom-left 100x120 area, where the menu is drawn, is repainted.
                    repaint(drawX, drawY + drawHeight - 120, 100, 120);
                    // The playing song is saved so it can be resumed when the menu closes.
                    prevMusicName = currentSong;
                    prevMusicLoop = songLooping;
                    break;
                default:
                    break;
            }
        }

        if (autoCloseTime != 0L) {
            // A value of 1 leaves the flag non-zero, so the popup closes on the next timer check
            // rather than at once. The key is swallowed.
            autoCloseTime = 1L;  // 快速关闭信息弹框
            return;
        }

        if (!optionsOpen) {
            switch (eventCount) {
                case 0:
                    switch (keyCode) {
                        // -6 and -5 both confirm the choice.
                        case -6:
                        case -5:
                            switch (mainMenuIndex) {
                                case 0:
                                    // Base images are freed before the next scene loads, to keep
                                    // memory use down.
                                    releaseBaseImages();
                                    chooseNextScene();
                                    break;
                                case 1:
                                    changeMode(6);
                                    resetDirty();
                                    break;
                                case 2:
                                    changeMode(4);
                                    resetDirty();
                                    break;
                                case 3: {
                                    int itemCount = 0;
                                    // Only the first 9 item slots count here. If none is held, the
                                    // inventory is not opened.
                                    for (int i = 0; i < 9; i++) {
                                        if (SaveManager.itemCounts[i] > 0) {
                                            itemCount++;
                                        }
                                    }
                                    if (itemCount > 0) {
                                        changeMode(5);
                                    } else {
                                        showTimedMessage("你没有物品.", 1500);
                                    }
                                    resetDirty();
                                    break;
                                }
                                case 4:
                                    heroFaceImage = null;
                                    menuSelection = 0;
                                    changeMode(7);
                                    resetDirty();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case -4:
                            mainMenuIndex++;
                            if (mainMenuIndex > 4) {  // 循环选择
                                mainMenuIndex = 0;
                            }
                            // Only the menu strip is redrawn: a band 90 px above the bottom edge,
                            // 81 px high.
                            markDirty(drawX, drawY + drawHeight - 90, drawX + drawWidth, 81);
                            break;
                        case -3:
                            mainMenuIndex--;
                            if (mainMenuIndex < 0) {  // 循环选择
                                mainMenuIndex = 4;
                            }
                            markDirty(drawX, drawY + drawHeight - 90, drawX + drawWidth, 81);
                            break;
                        default:
                            break;
                    }
                    break;

                case 1:
                    switch (keyCode) {
                        // The right soft key (-7) backs out to the main menu; any other key goes
                        // on to scheduling.
                        case -7:
                            changeMode(0);
                            break;
                        default:
                            changeMode(2);
                            break;
                    }
                    resetDirty();
                    break;

                // Weekly scheduling on a 3x3 grid (cursor 0..8). Cells 0-3 are lessons (type 0),
                // 4-6 are training (type 1), and 7-8 are rest (type 2).
                case 2: {
                    boolean isOverLimit = false;
                    switch (keyCode) {
                        case -4:
                            playSong("cursor", false);
                            previousCursor = cursor;
                            cursor++;
                            if (cursor > 8) {
                                cursor = 0;
                            }
                            break;
                        case -3:
                            playSong("cursor", false);
                            previousCursor = cursor;
                            cursor--;
                            if (cursor < 0) {
                                cursor = 8;
                            }
                            break;
                        case -2:
                            playSong("cursor", false);
                            previousCursor = cursor;
                            cursor += 3;
                            // Moving down from the last row wraps to the top row of the same
                            // column. For example, 7 + 3 = 10 gives 10 / 3 = 3, so it becomes 1.
                            if (cursor / 3 == 3) {
                                cursor -= 9;
                            }
                            break;
                        case -1:
                            playSong("cursor", false);
                            previousCursor = cursor;
                            cursor -= 3;
                            if (cursor < 0) {
                                cursor += 9;
                            }
                            break;
                        default:
                            break;
                    }
                    // Only confirm keys queue an entry; the back key undoes the last one.
                    if (keyCode != -5 && keyCode != -6) {
                        if (keyCode == -7) {
                            if (selectedOption > 0) {
                                selectedOption--;
                                // Undoing a lesson lowers the level that was raised when it was
                                // queued. The test uses the current cursor, not the type of the
                                // removed entry.
                                if (cursor < 4 && actionQueue[selectedOption][0] == 0) {
                                    skillLevels[actionQueue[selectedOption][1]]--;
                                }
                            } else {
                                messages = null;
                                changeMode(0);
                            }
                        }
                    } else {
                        if (cursor < 4) {
                            costType = 0;
                            // Lesson levels stop at 21. At the cap the entry is not queued and the
                            // level is not raised.
                            if (skillLevels[cursor] >= 21) {  // 等级已达到上限
                                isOverLimit = true;
                                showTimedMessage(attachParticle(actionNames[cursor], ' ') + " 无法继续学习了.", 1500);
                            } else {
                                skillLevels[cursor]++;
                            }
                        } else if (cursor < 7) {
                            costType = 1;
                        } else {
                            costType = 2;
                        }
                        // With 4 entries already queued, one more confirm ends the schedule. Lists
                        // and base images are released before the confirm screen.
                        if (selectedOption >= 4) {
                            messages = null;
                            skillLevels = null;
                            releaseBaseImages();
                            System.gc();
                            changeMode(3);
                            resetDirty();
                        } else {
                            if (!isOverLimit) {
                                actionQueue[selectedOption][0] = costType;
                                if (cursor == 7) {
                                    // Rest entries keep an index of 7 or more, so
                                    // staminaDeltas[index - 7] picks the rest kind.
                                    actionQueue[selectedOption][1] = cursor + choiceCount;
                                } else {
                                    actionQueue[selectedOption][1] = cursor;
                                }
                                selectedOption++;
                                playSong("sel", false);
                            }
                            resetDirty();
                        }
                    }
                    resetDirty();
                    break;
                }

                case 3:
                    // On first entry to this mode, a run/cancel dialog is built and shown. Later
                    // keys are handled by that dialog.
                    if (confirmUI == null) {
                        if (keyCode != -5 && keyCode != -6) {
                            break;
                        }
                        currentActionIndex = 0;
                        String[] optionText = {"执行", "取消"};
                        showDialog(optionText, optionText.length);
                        optionText = (String[]) null;
                        popupVisible = true;
                        markDirty(drawX, (MMain.screenHeight - 80) / 2, MMain.screenWidth, 80);
                        break;
                    }
                    handleDialogKey(keyCode);
                    // True only for -6 and -5, the confirm keys.
                    if (keyCode >= -6 && keyCode <= -5) {
                        if (confirmUI.getSelection() == 1) {  // 取消
                            releaseBaseImages();
                            confirmUI.dispose();
                            confirmUI = null;
                            System.gc();
                            changeMode(0);
                            resetDirty();
                            break;
                        }
                        releaseBaseImages();
                        confirmUI.dispose();
                        confirmUI = null;
                        startSchedule();
                        // Starts the first queued action (currentActionIndex 0) according to its
                        // type.
                        switch (actionQueue[currentActionIndex][0]) {
                            case 0:
                                // The fee is taken from row lesson*3 plus the tier. For example,
                                // lesson 1 at tier 2 gives costTable[5] = 15.
                                if (money >= costTable[actionQueue[currentActionIndex][1] * 3 + costLevel]) {
                                    SaveManager.lessonCounts[actionQueue[currentActionIndex][1]]++;
                                    changeMode(9);
                                } else {
                                    // 学费不够, 改为在家休息
                                    actionQueue[currentActionIndex][0] = 2;
                                    actionQueue[currentActionIndex][1] = 7;
                                    choiceCount = 0;
                                    costPaid = 0;
                                    // Rest lowers stamina (statValues[7]) by at most its delta and
                                    // never below 0. costPaid records the (negative) amount
                                    // applied. For example, a delta of -15 with stamina 10 gives
                                    // costPaid -10 and stamina 0.
                                    if (statValues[7] >= -staminaDeltas[actionQueue[currentActionIndex][1] - 7]) {
                                        statValues[7] += staminaDeltas[actionQueue[currentActionIndex][1] - 7];
                                        costPaid += staminaDeltas[actionQueue[currentActionIndex][1] - 7];
                                    } else if (statValues[7] < -staminaDeltas[actionQueue[currentActionIndex][1] - 7]
                                            && statValues[7] > 0) {
                                        costPaid += -statValues[7];
                                        statValues[7] -= statValues[7];
                                    } else {
                                        costPaid += 0;
                                        statValues[7] = 0;
                                    }
                                    changeMode(13);
                                    showTimedMessage("无法支付学费，在家休息.", 2000);
                                }
                                resetDirty();
                                break;
                            case 1:
                                // Training entries are 4..6, so subtracting 4 gives the training
                                // counter index 0..2.
                                SaveManager.trainingCounts[actionQueue[currentActionIndex][1] - 4]++;
                                changeMode(9);
                                resetDirty();
                                break;
                            case 2:
                                costPaid = 0;
                                if (statValues[7] >= -staminaDeltas[actionQueue[currentActionIndex][1] - 7]) {
                                    statValues[7] += staminaDeltas[actionQueue[currentActionIndex][1] - 7];
                                    costPaid += staminaDeltas[actionQueue[currentActionIndex][1] - 7];
                                } else if (statValues[7] < -staminaDeltas[actionQueue[currentActionIndex][1] - 7]
                                        && statValues[7] > 0) {
                                    costPaid += -statValues[7];
                                    statValues[7] -= statValues[7];
                                } else {
                                    costPaid += 0;
                                    statValues[7] = 0;
                                }
                                // In month 5, on the first repeat of the action, an event scene
                                // replaces the normal result.
                                if (SaveManager.date[1] == 5 && actionProgress[currentActionIndex][0] == 1) {
                                    releaseBaseImages();
                                    playSong("event", true);
                                    changeMode(19);
                                    resetDirty();
                                    break;
                                }
                                changeMode(13);
                                resetDirty();
                                break;
                            default:
                                break;
                        }
                    }
                    break;

                case 4:
                case 5:
                    // Inventory grid. A confirm on ids 9 and up opens equipping; on lower ids it
                    // only shows the description.
                    moveGridCursor(keyCode, inventoryCount);
                    if (keyCode != -5 && keyCode != -6) {
                        if (keyCode == -7) {
                            itemDescriptions = null;
                            playSong("start_menu", true);
                            changeMode(0);
                        }
                    } else if (ownedItemIds[cursor] >= 9) {
                        changeMode(83);
                    } else {
                        showTimedMessage(itemDescriptions[ownedItemIds[cursor]], 1500);
                    }
                    resetDirty();
                    break;

                case 6:
                    switch (keyCode) {
                        case -7:
                            changeMode(0);
                            break;
                        case -4:
                            pageIndex++;
                            // Page index wraps within 0..menuRowCount-1.
                            if (pageIndex >= menuRowCount) {
                                pageIndex -= menuRowCount;
                            }
                            break;
                        case -3:
                            pageIndex--;
                            if (pageIndex < 0) {
                                pageIndex += menuRowCount;
                            }
                            break;
                        default:
                            break;
                    }
                    resetDirty();
                    break;

                case 7:
                    moveSelect(keyCode);
                    // Keys 1-3 (49..51) pick a row directly. Confirm uses the highlighted row
                    // instead.
                    if (keyCode >= 49 && keyCode <= 51 || keyCode == -5 || keyCode == -6) {
                        if (keyCode >= 49 && keyCode < 52) {
                            menuSelection = keyCode - 49;
                        }
                        switch (menuSelection) {
                            case 0:
                                changeMode(0);
                                resetDirty();
                                break;
                            case 1:
                                cursor = 0;
                                changeMode(117);
                                resetDirty();
                                break;
                            case 2:
                                cursor = 0;
                                changeMode(118);
                                resetDirty();
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    if (keyCode == -7) {
                        changeMode(0);
                        resetDirty();
                    }
                    break;

                case 9:
                    if (keyCode == -5) {
                        resultTexts = null;
                        changeMode(10);
                        resetDirty();
                    }
                    break;

                // Story text advances 2 wrapped lines per press. When the last line is done, the
                // next script line is wrapped, or the action result follows.
                case 10:
                    switch (keyCode) {
                        case -5:
                            textFlag += 2;
                            if (textFlag >= messages.length) {  // 当前对话已显示完
                                dialogIndex++;
                                if (dialogIndex >= dialogCount) {
                                    releaseBaseImages();
                                    releaseResources2();
                                    if (SaveManager.date[1] == 5 && actionProgress[currentActionIndex][0] == 1) {
                                        releaseBaseImages();
                                        playSong("event", true);
                                        changeMode(19);
                                        resetDirty();
                                    } else {
                                        selectMenuAction(actionQueue[currentActionIndex][0]);
                                    }
                                } else {
                                    messages = GameCanvas.wrapText(choiceTexts[dialogIndex], drawWidth - 8, 2);
                                    // The speaker counter moves on only when the speaker changes
                                    // to a real character (index ≥ 0) and the counter is still in
                                    // step with choice.
                                    if (charIndex == choice && dialogCharacters[dialogIndex - 1] != dialogCharacters[dialogIndex]
                                            && choiceTexts[dialogIndex] != null && -1 < dialogCharacters[dialogIndex]) {
                                        charIndex++;
                                    }
                                    textFlag = 0;
                                }
                            }
                            resetDirty();
                            break;
                        default:
                            break;
                    }
                    break;

                case 11:
                case 12:
                case 13:
                case 29:
                case 51:
                case 77:
                    // Only # (35) or -8 toggles pause in these animated modes.
                    if (keyCode != 35 && keyCode != -8) {
                        break;
                    }
                    optionsOpen = true;
                    PAUSE_TOGGLE = !PAUSE_TOGGLE;
                    repaint((MMain.screenWidth - 115) / 2, (MMain.screenHeight - 40) / 2, 115, 40);
                    break;

                case 14:
                    switch (keyCode) {
                        case -5:
                            textFlag += 2;
                            if (textFlag >= messages.length) {
                                dialogIndex++;
                                if (dialogIndex >= dialogCount) {
                                    releaseResources2();
                                    changeMode(15);
                                } else {
                                    messages = GameCanvas.wrapText(choiceTexts[dialogIndex], drawWidth - 8, 2);
                                    if (charIndex == choice && dialogCharacters[dialogIndex - 1] != dialogCharacters[dialogIndex]
                                            && choiceTexts[dialogIndex] != null && -1 < dialogCharacters[dialogIndex]) {
                                        charIndex++;
                                    }
                                    textFlag = 0;
                                }
                            }
                            resetDirty();
                            break;
                        default:
                            break;
                    }
                    break;

                case 15:
                    if (keyCode != -5) {
                        break;
                    }
                    if (actionQueue[currentActionIndex][0] == 0) {
                        int lesson = actionQueue[currentActionIndex][1];
                        statBase = null;
                        statGains = null;
                        releaseBaseImages();
                        System.gc();
                        // A stat of 300 or more unlocks its lesson achievement once, through mode
                        // 101.
                        if (statValues[lesson] >= 300 && !SaveManager.achievements[lesson]) {
                            changeMode(101);
                            resetDirty();
                        } else {
                            optimizationState();
                        }
                    } else if (actionQueue[currentActionIndex][0] == 1) {
                        int training = actionQueue[currentActionIndex][1] - 4;
                        releaseBaseImages();
                        System.gc();
                        // After 6 sessions of one training type, a special event may fire.
                        if (SaveManager.trainingCounts[training] >= 6) {
                            if (hasSpecialEvent(training)) {
                                changeMode(116);
                                resetDirty();
                            } else {
                                optimizationState();
                            }
                        } else {
                            optimizationState();
                        }
                    } else if (actionQueue[currentActionIndex][0] == 2) {
                        releaseBaseImages();
                        optimizationState();
                    }
                    resetDirty();
                    break;

                case 18: {
                    // Town map: 8 places in 2 rows of 4, so up and down move by 4 with
                    // wrap-around.
                    int placeCount = 8;
                    if (keyCode == -3) {
                        playSong("cursor", false);
                        previousCursor = placeCursor;
                        placeCursor--;
                        if (placeCursor < 0) {
                            placeCursor += placeCount;
                        }
                    } else if (keyCode == -4) {
                        playSong("cursor", false);
                        previousCursor = placeCursor;
                        placeCursor++;
                        if (placeCursor >= placeCount) {
                            placeCursor -= placeCount;
                        }
                    } else if (keyCode == -1) {
                        if (placeCount > 2) {
                            playSong("cursor", false);
                            previousCursor = placeCursor;
                            placeCursor -= 4;
                            if (placeCursor < 0) {
                                placeCursor += placeCount;
                            }
                        }
                    } else if (keyCode == -2) {
                        if (placeCount > 2) {
                            playSong("cursor", false);
                            previousCursor = placeCursor;
                            placeCursor += 4;
                            if (placeCursor >= placeCount) {
                                placeCursor -= placeCount;
                            }
                        }
                    } else if (keyCode != -5 && keyCode != -6) {
                        if (keyCode == -7) {
                            endFreeTime();
                        }
                    } else {
                        placeIndex = placeCursor;
                        switch (placeIndex) {
                            case 0:
                            case 1:
                            case 2:
                                MMain.activeScreen.clear();
                                loadFaceImage(placeIndex);
                                System.out.println("-读取对话开始");
                                loadShopTalk();
                                System.out.println("-读取对话结束");
                                changeMode(54);
                                resetDirty();
                                break;
                            case 3:
                                changeMode(69);
                                break;
                            case 4:
                                changeMode(77);
                                break;
                            case 5: {
                                boolean hasFriend = false;
                                for (int i = 0; i < 4; i++) {
                                    // Visiting needs at least one of the 4 friend counters above
                                    // 0.
                                    if (SaveManager.counters[i] > 0) {
                                        hasFriend = true;
                                    }
                                }
                                if (hasFriend) {
                                    changeMode(73);
                                    break;
                                }
                                showTimedMessage("无法拜访朋友. 请去学校听课，并且提升与其好感度.", 1500);
                                break;
                            }
                            case 6:
                                releaseBaseImages();
                                changeMode(79);
                                break;
                            case 7:
                                releaseBaseImages();
                                changeMode(80);
                                break;
                            default:
                                break;
                        }
                    }
                    resetDirty();
                    break;
                }

                case 19:
                    changeMode(20);
                    resetDirty();
                    break;

                case 20:
                case 23:
                case 27:
                case 28:
                case 30:
                case 33:
                case 35:
                case 36:
                case 38:
                case 44:
                case 46:
                case 50:
                case 52:
                case 53:
                case 61:
                case 101:
                case 110:
                case 111:
                // Shared scripted-dialog modes. What happens after the last line depends on which
                // mode is running.
                case 116:
                    // 以MENU开头的对话行是二选一的选项
                    if (choiceTexts[dialogIndex].substring(0, 4).equals("MENU")) {
                        if (keyCode == 49) {
                            dialogCount = 0;
                            if (eventCount == 116) {
                                int training = actionQueue[currentActionIndex][1] - 4;
                                if (training == 0) {
                                    recordChoice(training, 0, 1);
                                    statValues[10] -= 3;
                                    money += 300;
                                } else if (training == 1) {
                                    recordChoice(training, 1, 1);
                                    statValues[11] += 5;
                                    statValues[2] += 20;
                                } else if (training == 2) {
                                    recordChoice(training, 1, 1);
                                    statValues[10] -= 2;
                                }
                            } else if (eventCount == 110) {
                                money += 400;
                                statValues[10] -= 8;
                                applyEventChoice(eventSlot, 0);
                            }
                            startDialog();
                            resetDirty();
                            break;
                        }
                        if (keyCode != 50) {
                            break;
                        }
                        dialogCount = 0;
                        if (eventCount == 116) {
                            int training = actionQueue[currentActionIndex][1] - 4;
                            if (training == 0) {
                                recordChoice(training, 0, 2);
                                statValues[10] += 3;
                            } else if (training == 1) {
                                recordChoice(training, 1, 2);
                                statValues[11] -= 3;
                                statValues[7] -= 30;
                            } else if (training == 2) {
                                recordChoice(training, 1, 2);
                                statValues[7] += 25;
                            }
                        } else if (eventCount == 110) {
                            statValues[10] += 8;
                            statValues[11] += 4;
                            applyEventChoice(eventSlot, 1);
                        }
                        startDialog();
                        resetDirty();
                        break;
                    }
                    switch (keyCode) {
                        case -5:
                            if (fastForward) {
                                // A fast-forward skips 3 pages once, then turns itself off.
                                textFlag += 6;
                                fastForward = false;
                            } else {
                                textFlag += 2;
                            }
                            if (textFlag >= messages.length) {
                                dialogIndex++;
                                if (dialogIndex >= dialogCount) {
                                    if (eventCount != 61) {
                                        releaseBaseImages();
                                    }
                                    releaseResources2();
                                    // The work result modes (30, 35, 38, 46) all go on to mode 15.
                                    if (eventCount != 30 && eventCount != 35 && eventCount != 38 && eventCount != 46) {
                                        if (eventCount == 28) {
                                            sceneData = null;
                                            changeMode(29);
                                            resetDirty();
                                            break;
                                        }
                                        if (eventCount != 20 && eventCount != 27 && eventCount != 23) {
                                            if (eventCount == 50) {
                                                changeMode(51);
                                                resetDirty();
                                                break;
                                            }
                                            if (eventCount == 52) {
                                                changeMode(150);
                                                resetDirty();
                                                break;
                                            }
                                            if (eventCount == 44) {
                                                changeMode(45);
                                                resetDirty();
                                                break;
                                            }
                                            if (eventCount == 33) {
                                                changeMode(34);
                                                resetDirty();
                                                break;
                                            }
                                            if (eventCount == 36) {
                                                changeMode(37);
                                                resetDirty();
                                                break;
                                            }
                                            if (eventCount == 61) {
                                                changeMode(131);
                                                resetDirty();
                                                break;
                                            }
                                            if (eventCount == 101) {
                                                releaseBaseImages();
                                                changeMode(141);
                                                resetDirty();
                                                break;
                                            }
                                            if (eventCount == 53) {
                                                changeMode(151);
                                                resetDirty();
                                                break;
                                            }
                                            if (eventCount == 110) {
                                                // 查找下一个待播放的事件
                                                boolean found = false;
                                                eventSlot++;
                                                // Searches forward for the next slot with a
                                                // non-negative entry. If none is found, the table is
                                                // dropped and the event chain ends in mode 141.
                                                for (int slot = eventSlot; slot < eventTable.length; slot++) {
                                                    if (eventTable[slot] > -1) {
                                                        found = true;
                                                        eventSlot = slot;
                                                        break;
                                                    }
                                                }
                                                if (found) {
                                                    dialogCount = 0;
                                                    loadEventDialog(eventTable[eventSlot]);
                                                    startDialog();
                                                    resetDirty();
                                                    break;
                                                }
                                                eventTable = null;
                                                releaseBaseImages();
                                                changeMode(141);
                                                resetDirty();
                                                break;
                                            }
                                            if (eventCount == 116) {
                                                optimizationState();
                                                break;
                                            }
                                            if (eventCount == 111) {
                                                releaseBaseImages();
                                                changeMode(0);
                                                resetDirty();
                                            }
                                            break;
                                        }
                                        // Activity modes 20, 23 and 27 repeat until the progress
                                        // count reaches its target, then return to the town map.
                                        if (actionProgress[currentActionIndex][0] < actionProgress[currentActionIndex][1]) {
                                            releaseBaseImages();
                                            actionRepeat = true;
                                            selectMenuAction(actionQueue[currentActionIndex][0]);
                                            break;
                                        }
                                        releaseBaseImages();
                                        changeMode(18);
                                        resetDirty();
                                        break;
                                    }
                                    sceneData = null;
                                    System.gc();
                                    changeMode(15);
                                    resetDirty();
                                    break;
                                }
                                messages = GameCanvas.wrapText(choiceTexts[dialogIndex], drawWidth - 8, 2);
                                if (charIndex == choice && dialogCharacters[dialogIndex - 1] != dialogCharacters[dialogIndex]
                                        && choiceTexts[dialogIndex] != null && -1 < dialogCharacters[dialogIndex]) {
                                    charIndex++;
                                }
                                textFlag = 0;
                                resetDirty();
                                break;
                            }
                            resetDirty();
                            break;
                        default:
                            break;
                    }
                    break;

                case 25:
                case 26:
                    // Key 2 declines and key 1 accepts. A gift costs a flat 40.
                    if (keyCode == 50) {
                        if (eventCount == 25) {
                            if (actionProgress[currentActionIndex][0] < actionProgress[currentActionIndex][1]) {
                                releaseBaseImages();
                                actionRepeat = true;
                                selectMenuAction(actionQueue[currentActionIndex][0]);
                            } else {
                                releaseBaseImages();
                                changeMode(141);
                                resetDirty();
                            }
                        } else {
                            changeMode(142);
                        }
                    } else if (keyCode == 49) {
                        if (eventCount == 26) {
                            money -= 40;
                            giveGift(cursor);
                            changeMode(27);
                        } else {
                            changeMode(142);
                        }
                    }
                    resetDirty();
                    break;

                case 32:
                    handleDialogKey(keyCode);
                    if (keyCode == -5) {
                        confirmUI.dispose();
                        // Selection 0, 1 or 2 picks one of three jobs; workChoice keeps it for the
                        // later scenes.
                        if (confirmUI.getSelection() == 0) {
                            workChoice = 0;
                            changeMode(33);
                        } else if (confirmUI.getSelection() == 1) {
                            workChoice = 1;
                            changeMode(36);
                        } else if (confirmUI.getSelection() == 2) {
                            workChoice = 2;
                            changeMode(44);
                        }
                        confirmUI = null;
                    }
                    resetDirty();
                    break;

                case 34:
                case 37:
                case 45:
                    // Keys are ignored until the work animation finishes.
                    if (!workFinished) {
                        break;
                    }
                    digitImages = null;
                    workAnimData = null;
                    System.gc();
                    if (eventCount == 34) {
                        changeMode(35);
                    } else if (eventCount == 37) {
                        changeMode(38);
                    } else {
                        changeMode(46);
                    }
                    resetDirty();
                    break;

                case 54:
                case 56:
                case 58:
                case 59:
                case 63:
                case 65:
                case 68:
                    switch (keyCode) {
                        case -7:
                            changeMode(18);
                            resetDirty();
                            break;
                        case -5:
                            textFlag += 2;
                            if (textFlag >= messages.length) {
                                if (eventCount == 54) {
                                    if (placeIndex != 0) {
                                        changeMode(55);
                                    } else {
                                        changeMode(62);
                                    }
                                } else if (eventCount == 56) {
                                    changeMode(57);
                                } else if (eventCount == 65) {
                                    changeMode(55);
                                } else if (eventCount == 63) {
                                    changeMode(66);
                                } else if (eventCount == 68) {
                                    // 半价出售并撤销道具加成
                                    money += itemPrices[selectedItem] / 2;
                                    for (int i = 0; i < itemEffects[selectedItem].length / 2; i++) {
                                        statValues[itemEffects[selectedItem][i * 2]] -= itemEffects[selectedItem][i * 2 + 1];
                                    }
                                    int soldSlot = -1;
                                    // Both branches lower the count for selectedItem; the loop
                                    // only finds that index.
                                    if (SaveManager.itemTotal > 1) {
                                        for (int i = 0; i < 14; i++) {
                                            if (i == selectedItem) {
                                                SaveManager.itemCounts[selectedItem]--;
                                                int matched = i;
                                                break;
                                            }
                                        }
                                    } else {
                                        SaveManager.itemCounts[selectedItem]--;
                                    }
                                    SaveManager.itemTotal--;
                                    // A total of 1 is treated as nothing left to sell, so the shop
                                    // menu follows instead of the sell list.
                                    if (SaveManager.itemTotal == 1) {
                                        changeMode(55);
                                        resetDirty();
                                        showTimedMessage(attachParticle(itemNames[selectedItem], ' ') + " "
                                                + itemPrices[selectedItem] / 2 + "G" + "出售.", 1500);
                                    } else {
                                        changeMode(66);
                                        resetDirty();
                                        showTimedMessage(attachParticle(itemNames[selectedItem], ' ') + " "
                                                + itemPrices[selectedItem] / 2 + "G" + "出售.", 1500);
                                    }
                                } else if (eventCount == 59) {
                                    changeMode(18);
                                } else {
                                    if (placeIndex == 0) {
                                        showTimedMessage(textLoader.readLine("txt/item_info.txt", cursor), 1500);
                                    }
                                    changeMode(55);
                                }
                            }
                            resetDirty();
                            break;
                        default:
                            break;
                    }
                    break;

                case 55:
                case 66: {
                    int count;
                    if (eventCount == 66) {
                        count = StudyScene.sellListCount;
                    } else {
                        // In buy mode the grid size comes from the shop's group; in sell mode it
                        // is the sell list length.
                        count = itemGroups[placeIndex].length;
                    }
                    moveGridCursor(keyCode, count);
                    if (keyCode != -5 && keyCode != -6) {
                        if (keyCode == -7) {
                            changeMode(18);
                        }
                    } else if (eventCount == 66) {
                        // The equipped item cannot be sold.
                        if (SaveManager.equippedItem == sellItemIds[cursor]) {
                            showTimedMessage("装备在身上的衣服无法出售.", 1500);
                        } else {
                            selectedItem = sellItemIds[cursor];
                            changeMode(67);
                        }
                    } else {
                        boolean alreadyBought = false;
                        selectedItem = itemGroups[placeIndex][cursor];
                        if (purchased[selectedItem]) {
                            alreadyBought = true;
                        }
                        if (alreadyBought) {
                            showTimedMessage("您已经购买了此物品，无法再购买了.", 1500);
                        } else {
                            changeMode(56);
                        }
                    }
                    resetDirty();
                    break;
                }

                case 57:
                    handleDialogKey(keyCode);
                    if (keyCode == -5) {
                        if (confirmUI.getSelection() == 2) {
                            changeMode(18);
                            confirmUI = null;
                        } else if (confirmUI.getSelection() == 1) {
                            changeMode(59);
                            confirmUI = null;
                        } else {
                            byte item = itemGroups[placeIndex][cursor];
                            if (money >= itemPrices[item]) {
                                playSong("item_buy", false);
                                // Only items from the first shop apply their stat pairs at
                                // purchase. A first value of -1 means the item has no effect.
                                if (placeIndex == 0 && itemEffects[item][0] != -1) {
                                    for (int i = 0; i < itemEffects[item].length; i += 2) {
                                        statValues[itemEffects[item][i]] += itemEffects[item][i + 1];
                                    }
                                }
                                money -= itemPrices[item];
                                // Shop 2 sells consumables. They go straight to use (mode 61) and
                                // are not added to the inventory.
                                if (placeIndex != 2) {
                                    SaveManager.itemTotal++;
                                    SaveManager.itemCounts[selectedItem]++;
                                    purchased[selectedItem] = true;
                                    changeMode(58);
                                } else {
                                    changeMode(61);
                                }
                                confirmUI = null;
                            } else {
                                showTimedMessage("金钱不足无法购买物品.", 1500);
                            }
                        }
                    }
                    resetDirty();
                    break;

                case 62:
                    handleDialogKey(keyCode);
                    if (keyCode == -5) {
                        if (confirmUI.getSelection() == 2) {
                            changeMode(18);
                            confirmUI = null;
                        } else if (confirmUI.getSelection() == 1) {
                            // Selling needs a total above 1. That is the same threshold the sale
                            // itself uses.
                            if (SaveManager.itemTotal <= 1) {
                                showTimedMessage("没有可以出售的物品.", 1500);
                            } else {
                                changeMode(63);
                                confirmUI = null;
                            }
                        } else {
                            changeMode(65);
                            confirmUI = null;
                        }
                    }
                    resetDirty();
                    break;

                case 64:
                    changeMode(62);
                    resetDirty();
                    break;

                case 67:
                    handleDialogKey(keyCode);
                    if (keyCode == -5) {
                        confirmUI.dispose();
                        int selection = confirmUI.getSelection();
                        confirmUI = null;
                        if (selection == 2) {
                            changeMode(18);
                        } else if (selection == 1) {
                            changeMode(62);
                        } else {
                            changeMode(68);
                        }
                    }
                    resetDirty();
                    break;

                case 69:
                    if (keyCode == -3) {
                        previousCursor = cursor;
                        cursor--;
                        if (cursor < 0) {
                            cursor += bgImages.length;
                        }
                    } else if (keyCode == -4) {
                        previousCursor = cursor;
                        cursor++;
                        if (cursor >= bgImages.length) {
                            cursor = 0;
                        }
                    } else if (keyCode == -1) {
                        // Up and down move by 2, so the images form 2 columns. With 2 images or
                        // fewer, vertical moves do nothing.
                        if (bgImages.length > 2) {
                            previousCursor = cursor;
                            cursor -= 2;
                            if (cursor < 0) {
                                cursor += bgImages.length;
                            }
                        }
                    } else if (keyCode == -2) {
                        if (bgImages.length > 2) {
                            previousCursor = cursor;
                            cursor += 2;
                            if (cursor >= bgImages.length) {
                                cursor -= bgImages.length;
                            }
                        }
                    } else if (keyCode != -5 && keyCode != -6) {
                        if (keyCode == -7) {
                            changeMode(18);
                        }
                    } else {
                        changeMode(70);
                    }
                    resetDirty();
                    break;

                case 70:
                    handleDialogKey(keyCode);
                    if (keyCode == -5) {
                        confirmUI.dispose();
                        if (confirmUI.getSelection() == 0) {
                            // A friend counter of 31 or more doubles the stat gain, from 10 to 20,
                            // and shows a different scene.
                            if (31 <= SaveManager.counters[cursor]) {
                                statValues[cursor] += 20;
                                changeMode(72);
                            } else {
                                statValues[cursor] += 10;
                                changeMode(71);
                            }
                        } else {
                            changeMode(69);
                        }
                        confirmUI = null;
                    }
                    resetDirty();
                    break;

                case 71:
                    releaseBaseImages();
                    endFreeTime();
                    break;

                case 72:
                case 76:
                    switch (keyCode) {
                        case -5:
                            textFlag += 2;
                            if (textFlag >= messages.length) {
                                dialogIndex++;
                                if (dialogIndex >= dialogCount) {
                                    releaseBaseImages();
                                    releaseResources2();
                                    endFreeTime();
                                    break;
                                }
                                messages = GameCanvas.wrapText(choiceTexts[dialogIndex], drawWidth - 8, 2);
                                if (charIndex == choice && dialogCharacters[dialogIndex - 1] != dialogCharacters[dialogIndex]
                                        && choiceTexts[dialogIndex] != null && -1 < dialogCharacters[dialogIndex]) {
                                    charIndex++;
                                }
                                textFlag = 0;
                                resetDirty();
                                break;
                            }
                            resetDirty();
                            break;
                        default:
                            break;
                    }
                    break;

                case 73:
                    if (keyCode == -3) {
                        previousCursor = cursor;
                        cursor--;
                        if (cursor < 0) {
                            cursor += 4;
                        }
                    } else if (keyCode == -4) {
                        previousCursor = cursor;
                        cursor++;
                        if (cursor >= 4) {
                            cursor = 0;
                        }
                    } else if (keyCode == -1) {
                        previousCursor = cursor;
                        cursor -= 2;
                        if (cursor < 0) {
                            cursor += 4;
                        }
                    } else if (keyCode == -2) {
                        previousCursor = cursor;
                        cursor += 2;
                        if (cursor >= 4) {
                            cursor -= 4;
                        }
                    } else if (keyCode != -5 && keyCode != -6) {
                        if (keyCode == -7) {
                            changeMode(18);
                        }
                    } else if (SaveManager.counters[cursor] > 0) {
                        SaveManager.visitCounts[cursor]++;
                        // Each visit raises the friend counter by 3.
                        SaveManager.counters[cursor] += 3;
                        changeMode(76);
                    } else {
                        showTimedMessage(friendNames[cursor] + "无法去访问.\n请去上课并且提升与其好感度.", 1500);
                    }
                    resetDirty();
                    break;

                case 79:
                    if (keyCode == 35 || keyCode == -8) {
                        optionsOpen = true;
                        PAUSE_TOGGLE = !PAUSE_TOGGLE;
                        repaint((MMain.screenWidth - 115) / 2, (MMain.screenHeight - 40) / 2, 115, 40);
                    }
                    switch (keyCode) {
                        case -5:
                            if (!inputEnabled) {
                                break;
                            }
                            inputEnabled = false;
                            if (markerPosition < 0) {
                                markerPosition = -markerPosition;
                            }
                            // Only an exact position of 48 counts as a hit. Each hit pays 3 money;
                            // the tenth pays 18 instead.
                            if (48 == markerPosition) {  // 命中
                                hitCount++;
                                if (hitCount == 10) {
                                    miniGameResult = 3;
                                    resetDirty();
                                    playSong("bt_s", false);
                                    money += 18;
                                    break;
                                }
                                miniGameResult = 1;
                                resetDirty();
                                playSong("mini_s", false);
                                money += 3;
                                break;
                            }
                            miniGameResult = 2;
                            resetDirty();
                            MMain.onLayout(50, 150);
                            playSong("mini_f", false);
                            break;
                        default:
                            break;
                    }
                    break;

                case 80:
                    if (timeLeft > 0 && inputEnabled) {
                        // Each matching key moves the sequence on. At the end, input stops and the
                        // success sound depends on the level.
                        if (codeSequence[sequenceIndex] == keyCode) {
                            miniGameResult = 1;
                            if (sequenceLength > sequenceIndex && sequenceLevel <= 4) {
                                sequenceIndex++;
                                resetDirty();
                                if (sequenceLength != sequenceIndex) {
                                    break;
                                }
                                inputEnabled = false;
                                if (sequenceLevel <= 3) {
                                    playSong("mini_s", false);
                                    break;
                                }
                                playSong("bt_s", false);
                            }
                            break;
                        }
                        // Any other wrong key except #/-8 fails the round. The check for 42 and -6
                        // can never be true together.
                        if (keyCode != 35 && keyCode != -8) {
                            if (keyCode == 42 && keyCode == -6) {
                                break;
                            }
                            inputEnabled = false;
                            MMain.onLayout(50, 150);
                            playSong("mini_f", false);
                            miniGameResult = 2;
                            resetDirty();
                            break;
                        }
                        optionsOpen = true;
                        PAUSE_TOGGLE = !PAUSE_TOGGLE;
                        repaint((MMain.screenWidth - 115) / 2, (MMain.screenHeight - 40) / 2, 115, 40);
                    }
                    break;

                case 83:
                    if (keyCode == 49) {
                        if (ownedItemIds[cursor] == SaveManager.equippedItem) {
                            infoMessage = "已经装备了该物品. 请选择其它物品.";
                        } else {
                            // 先撤销当前装备的加成
                            if (SaveManager.equippedItem != 9) {
                                for (int i = 0; i < itemEffects[SaveManager.equippedItem].length / 2; i++) {
                                    SaveManager.baseStats[itemEffects[SaveManager.equippedItem][i * 2]] -=
                                            itemEffects[SaveManager.equippedItem][i * 2 + 1];
                                }
                            }
                            if (itemEffects[ownedItemIds[cursor]][0] != -1) {
                                // The description line is the item id minus 4.
                                infoMessage = textLoader.readLine("txt/item_info.txt", ownedItemIds[cursor] - 4);
                                for (int i = 0; i < itemEffects[ownedItemIds[cursor]].length / 2; i++) {
                                    SaveManager.baseStats[itemEffects[ownedItemIds[cursor]][i * 2]] +=
                                            itemEffects[ownedItemIds[cursor]][i * 2 + 1];
                                }
                            } else {
                                infoMessage = itemNames[ownedItemIds[cursor]] + "已经装备.";
                            }
                            SaveManager.equippedItem = ownedItemIds[cursor];
                            SaveManager.saveSlot(0);
                        }
                        showTimedMessage(infoMessage, 1500);
                        changeMode(4);
                        resetDirty();
                        break;
                    }
                    if (keyCode == 50) {
                        changeMode(4);
                        resetDirty();
                    }
                    break;

                case 117:
                case 118:
                    switch (keyCode) {
                        case -7:
                            changeMode(7);
                            break;
                        case -6:
                        case -5: {
                            if (eventCount == 117) {  // 存档
                                // An empty slot name means a free slot and saves at once. A used
                                // slot asks before overwriting. Files are numbered cursor + 1,
                                // because slot 0 is the autosave.
                                if (SaveSlotIndex.slotNames[cursor].equals("")) {
                                    SaveManager.saveSlot(cursor + 1);
                                    showTimedMessage("数据成功储存", 1500);
                                    break;
                                }
                                dataSlot = cursor;
                                changeMode(121);
                                break;
                            }
                            if (SaveSlotIndex.slotNames[cursor].equals("")) {
                                showTimedMessage("请选择需要读取的数据 ", 1500);
                                break;
                            }
                            // After a load, slot 0 is rewritten so the autosave matches.
                            SaveManager.loadSlot(cursor + 1);
                            SaveManager.saveSlot(0);
                            showTimedMessage("成功读取数据", 1500);
                            break;
                        }
                        case -2:
                            cursor++;
                            if (cursor > 2) {
                                cursor = 0;
                            }
                            resetDirty();
                            break;
                        case -1:
                            cursor--;
                            if (cursor < 0) {
                                cursor = 2;
                            }
                            resetDirty();
                            break;
                        default:
                            break;
                    }
                    resetDirty();
                    break;

                case 120:
                    changeMode(15);
                    resetDirty();
                    break;

                case 121:  // 覆盖存档确认
                    if (keyCode == 49) {
                        SaveManager.saveSlot(dataSlot + 1);
                        showTimedMessage("数据储存完毕", 1500);
                        changeMode(117);
                        resetDirty();
                        break;
                    }
                    if (keyCode == 50) {
                        changeMode(117);
                        resetDirty();
                    }
                    break;

                case 131:
                    if (keyCode != -5) {
                        break;
                    }
                    // Consumable item 5 + cursor. Stamina (stat 7) costs clamp at 0, and other
                    // stats are set to 999 if they are already at 999 or above. Cursor 3 empties
                    // stamina completely.
                    for (int i = 0; i < itemEffects[5 + cursor].length / 2; i++) {
                        if (cursor != 3 && itemEffects[5 + cursor][i * 2] == 7) {
                            if (-itemEffects[5 + cursor][i * 2 + 1] > statValues[7]) {
                                statValues[7] -= statValues[7];
                            } else {
                                statValues[7] += itemEffects[5 + cursor][i * 2 + 1];
                            }
                        } else if (999 <= statValues[itemEffects[5 + cursor][i * 2]]) {
                            statValues[itemEffects[5 + cursor][i * 2]] = 999;
                        } else {
                            statValues[itemEffects[5 + cursor][i * 2]] += itemEffects[5 + cursor][i * 2 + 1];
                        }
                    }
                    if (cursor == 3) {
                        statValues[7] -= statValues[7];
                    }
                    changeMode(55);
                    resetDirty();
                    break;

                case 140:
                    if (keyCode == -5) {
                        endFreeTime();
                    }
                    break;

                case 141:
                    if (keyCode == -5) {
                        changeMode(18);
                        resetDirty();
                    }
                    break;

                case 142:
                    moveGridCursor(keyCode, 4);
                    if (keyCode == -5) {
                        // Gift price comes from flagIndex. Without enough money, the action
                        // continues or ends as if declined.
                        if (money - itemPrices[flagIndex[cursor]] < 0) {
                            showTimedMessage("金钱不足无法购买礼物.", 1500);
                            if (actionProgress[currentActionIndex][0] < actionProgress[currentActionIndex][1]) {
                                releaseBaseImages();
                                actionRepeat = true;
                                selectMenuAction(actionQueue[currentActionIndex][0]);
                            } else {
                                releaseBaseImages();
                                changeMode(141);
                                resetDirty();
                            }
                        } else {
                            changeMode(26);
                        }
                    }
                    resetDirty();
                    break;

                case 150:
                    // The ending event plays only once; endingEventPending is cleared before it
                    // starts.
                    if (hasEndingEvent) {
                        if (endingEventPending) {
                            endingEventPending = false;
                            releaseBaseImages();
                            playSong("event", true);
                            changeMode(53);
                            resetDirty();
                        }
                        break;
                    }
                    changeMode(151);
                    resetDirty();
                    break;

                case 151:
                    if (keyCode == -5) {
                        releaseBaseImages();
                        MMain.setScreen(app.titleScreen, 1);
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
