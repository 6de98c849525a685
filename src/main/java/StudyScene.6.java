import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game canvas for the study and schedule screens. paintHook picks what to draw from
 * super.eventCount, and each case reads the shared static state below.
 */
public class StudyScene extends GameCanvas {

    /**
     * Prices are indexed by item id, the same id used for itemNames and SaveManager.flags. Every
     * id shown in a shop or gift list needs an entry here.
     */
    public static final short[] itemPrices = {40, 40, 40, 40, 300, 30, 80, 60, 300, 0, 90, 250, 330, 500};
    public static final String[] locationNames = {"魔法商店", "服装店", "餐馆", "自习", "外出游玩", "拜访朋友", "赚钱 1", "赚钱 2"};
    /**
     * Item ids offered as gifts, in list order. Entry i is drawn on row i of the gift list, and
     * cursor indexes this array.
     */
    public static final byte[] flagIndex = {1,
                                            0, 3, 2};
    public static final String[] statNames = {"知识", "魔力", "熟练", "潜力", "感受", "常识", "体力", "疲劳", "身高", "体重"};
    public static final String[] activityNames = {"修习", "经历"};
    public static final String[] levelNames = {"初级", "中级", "高级"};
    /**
     * Four rows of three daily costs, one row per study subject (cursor 0..3) and one column per
     * level band. The index is subject * 3 + band, so subject 2 at band 1 reads entry 7, which is
     * 9G.
     */
    public static final byte[] costTable = {6, 10, 14,
                                            7, 11, 15,
                                            5, 9, 13,
                                            6, 9, 12
    };
    /**
     * Two costs per job (cursor 4..6), indexed by (cursor - 4) * 2 + rank. Cursor 5 with rank 1
     * reads entry 3, which is 12G.
     */
    public static final byte[] altTrainingCosts = {8, 12, 8, 12, 10, 15};
    /**
     * Amount per day for the rest entries. Cursor 7 reads it by choiceCount, so choiceCount must
     * stay within 0..2.
     */
    public static final byte[] dailyRewards = {0, 5, 15};
    /**
     * Holds (frame, y offset) pairs read by cases 29 and 51. There are ten pairs, and the even
     * index animCounter * 2 % 20 walks them in a loop.
     */
    public static final int[][] positionTable = {{0, 1, 1, 2, 0, 1, 1,
                                                  2, 2, 2, 0, 1, 2, 2, 3, 0, 3, 1, 0, 2
    }};
    /**
     * Row offsets into cellIndexTable, chosen by difficulty and animCounter. Row 0 is all zeros,
     * so difficulty 0 always uses the first three cells. The other rows switch to cells 3..5
     * partway through the nine ticks.
     */
    public static final int[][] rowIndexTable = {new int[9],
            {
             0, 0, 0, 3, 3, 3, 3, 3, 3
    }, {
        0, 0, 0, 0, 0, 0, 3, 3, 3
    }};
    /**
     * Frame numbers read at frameIndex % 3 + rowOffset. The result is always 0..8 while rowOffset
     * is 0 or 3.
     */
    public static final int[] cellIndexTable = {0, 1, 1, 0, 2, 2, 0, 1, 2};
    public static final String[] yesNoOptions = {"(1)是", "(2)否"};
    /**
     * The card grid in case 2 is drawn with this column count. The cursor outline there still
     * divides by a literal 3, so the two agree only while this stays 3.
     */
    public static int gridColumns = 3;
    public static int gridRows;
    public static int lastGain;
    public static int costLevel;
    public static int listCount;
    public static int[] equipChoiceIds;
    public static int totalScore;
    public static String gradeText;
    public static int bonusOffset;
    public static int challengeRemaining;
    public static int challengeLength;
    public static int challengeIndex;
    public static int actionTimer;
    public static short mainMenuIndex = 0;
    public static int money;
    public static int lastSelection;
    public static int cursor;
    public static int selectedOption;
    public static int affection;
    public static int choiceCount = 0;
    public static int birthdayIndex;
    public static int currentActionIndex;
    public static int difficulty;
    public static int rowOffset;
    public static int textScroll;
    public static String[] infoLines;
    public static String[] messages;
    public static int menuRowCount;
    public static int pageIndex;
    public static int inventoryCount;
    public static int[] equippedItemIds;
    public static int animCounter;
    public static int costPaid;
    public int animFrame;
    public static int[] skillLevels;
    public static int panelX;
    public static int panelY;
    public static int dialogWidth;
    public static int dialogHeight;
    public static int detailWidth;
    public static int originX;
    public static int originY;
    public static int anchorZ;
    public static int[][] rankTable;
    public static int[] deltas;
    public static int[] selectedOrder = new int[8];
    public static int[][] actionQueue = new int[4][2];
    public static int[][] actionRequirements = new int[4][3];
    public static short[] statValues = new short[12];
    public static int cheatFlag;
    public static boolean dataLoaded;
    public static Image[] bgImages;
    public static Image[] bubbleImages;
    public static Image[] faceImages;
    public static Image goodImg;
    public static Image capIcon;
    public static Image bowIcon;
    public static Image[] arrowImages;
    public static Image[] buttonImages2;
    public static Image footerBar;
    public static Image[] mainTextImages;
    public static Image frameImage;
    public static Image heroDressImg;
    public static Image heroFaceImage;
    public static Image[] cardIcons;
    public static Image arrowImage;
    public static Image okImage;
    public static Image[] charImages;
    public static Image backgroundImage;
    public static Image endImage;
    public static Image[] backImages;
    public static Image[] digitImages;
    public static Image[] abilityImages;
    public static Image[] backImages2;
    public static Image[] animFrames;
    public static Image accessoryIcon;
    public static Image[] badgeIcons;
    public static Image cloakIcon;
    public static Image[] dotImages;
    public static Image borderImage;
    public static Image glowImage;

    /**
     * Draws the current screen. Each case lays out its own boxes from the screen size or from the
     * drawX/drawY/drawWidth/drawHeight area, so changing one case does not move another.
     */
    public void paintHook(Graphics g) {
        // Prints on every repaint.
        System.out.println("game state" + super.eventCount);
        switch (super.eventCount) {
            case 0: {
                // Centers a 116-pixel-wide hero picture. The face is placed at a fixed offset (54,
                // 24) inside that picture.
                int heroX = (MMain.screenWidth - 116) / 2;
                drawIconRow(g, backImages, animFrame);
                UiDraw.drawImageIfPresent(g, frameImage, super.drawX, super.drawY);
                // The three numbers are month, day and coin count, shown in the frame.
                paintStatNumbers(g, SaveManager.savedDate[1], SaveManager.savedDate[2], SaveManager.coins);
                // heroDressImg is dereferenced for its height. Nothing in this method checks
                // whether it is null, unlike heroFaceImage below.
                UiDraw.drawImageIfPresent(g, heroDressImg, heroX, super.drawY + super.drawHeight - (50 + heroDressImg.getHeight()));
                if (heroFaceImage != null) {
                    UiDraw.drawImageIfPresent(g, heroFaceImage, heroX + 54, super.drawY + super.drawHeight - (50 + heroDressImg.getHeight()) + 24);
                }
                UiDraw.drawImageIfPresent(g, footerBar, super.drawX, super.drawY + super.drawHeight - (footerBar.getHeight() + 10 + 11));
                // Each main-menu slot is 33 pixels wide. The label image is then pulled back 2
                // pixels per slot index to line up with the slot.
                int menuOffset = 33 * mainMenuIndex;
                g.setColor(0, 255, 0);
                // The two nested rectangles, 1 pixel apart, make a 2-pixel green selection border.
                UiDraw.drawOutlineRect(g, super.drawX + 2 + menuOffset, super.drawY + super.drawHeight - 58, 34, 35);
                UiDraw.drawOutlineRect(g, super.drawX + 1 + menuOffset, super.drawY + super.drawHeight - 59, 36, 37);
                UiDraw.drawImageIfPresent(g, mainTextImages[mainMenuIndex], super.drawX + menuOffset - mainMenuIndex * 2, super.drawY + super.drawHeight - (footerBar.getHeight() + mainTextImages[0].getHeight() + 10));
                drawIcons(g, super.drawY + super.drawHeight - 10, 4, 6);
                break;
            }
            case 1: {
                Object placeholder = null;
                int textX = (MMain.screenWidth - 150) / 2;
                UiDraw.drawPanelWithCorners(g, menuBackgrounds, super.drawX, super.drawY, super.drawWidth, super.drawHeight);
                // Colors are packed 0xRRGGBB ints: 16776960 is yellow and 16777215 is white.
                UiDraw.drawText(g, SaveManager.savedDate[1] + "月大会", textX + 60, super.drawY + 15, 16776960);
                // The month picks the list of events. Months without a case show only the title.
                switch (SaveManager.savedDate[1]) {
                    case 2:
                        UiDraw.drawText(g, "    2日 陈若郎生日", textX, super.drawY + 50, 16777215);
                        // February lists a different late-month event depending on the year. Other
                        // years show only the first line.
                        if (SaveManager.savedDate[0] == 2007) {
                            UiDraw.drawText(g, "27-28日 魔女仪式", textX, super.drawY + 70, 16777215);
                        } else if (SaveManager.savedDate[0] == 2006) {
                            UiDraw.drawText(g, "27-28日 学业评定", textX, super.drawY + 70, 16777215);
                        }
                        break;
                    case 5:
                        UiDraw.drawText(g, " 1日 精灵之日", textX, super.drawY + 50, 16777215);
                        UiDraw.drawText(g, "26日 卡西亚生日", textX, super.drawY + 70, 16777215);
                        break;
                    case 6:
                        UiDraw.drawText(g, "12日 " + SaveManager.playerName + " 生日", textX, super.drawY + 50, 16777215);
                        break;
                    case 8:
                        UiDraw.drawText(g, "15日 赛利斯生日", textX, super.drawY + 50, 16777215);
                        break;
                    case 9:
                        UiDraw.drawText(g, "18-20日 庆典", textX, super.drawY + 50, 16777215);
                        UiDraw.drawText(g, "   27日 学业评定", textX, super.drawY + 70, 16777215);
                        break;
                    case 10:
                        UiDraw.drawText(g, "16日 普洛拉生日", textX, super.drawY + 50, 16777215);
                        break;
                    default:
                        break;
                }
                drawIcons(g, super.drawY + super.drawHeight - 10, 4, 0);
                break;
            }
            case 2: {
                int boxWidth = Math.min(91, MMain.screenWidth);
                // A two-row grid uses a shorter box (115 instead of 140), and the red box below
                // shrinks from 90 to 62 to match.
                int boxHeight = Math.min(gridRows != 2 ? 140 : 115, MMain.screenHeight);
                int boxX = (MMain.screenWidth - boxWidth) / 2;
                int boxY = (MMain.screenHeight - boxHeight) / 2;
                UiDraw.fillScreen(g, 0);
                UiDraw.drawImageIfPresent(g, arrowImage, boxX, boxY);
                UiDraw.drawRedBox(g, boxX, boxY + 13, detailWidth, gridRows != 2 ? 90 : 62);
                UiDraw.drawPanelWithCorners(g, menuBackgrounds, super.drawX, super.drawY + super.drawHeight - 67, super.drawWidth, 57);
                // Draws one tick per option already chosen, 20 pixels apart.
                if (selectedOption > 0) {
                    for (int i = 0; i < selectedOption; i++) {
                        UiDraw.drawImageIfPresent(g, okImage, boxX + 7 + i * 20, boxY + 4);
                    }
                }

                // A negative lastSelection hides the grid and the description, leaving only the
                // box and the buttons.
                if (lastSelection >= 0) {
                    for (int row = 0; row < gridRows; row++) {
                        for (int col = 0; col < gridColumns; col++) {
                            // Skips grid cells beyond the available card icons, so a grid larger
                            // than cardIcons leaves blanks instead of indexing past the end.
                            if (col + row * gridColumns < cardIcons.length) {
                                UiDraw.drawImageIfPresent(g, cardIcons[col + row * gridColumns], boxX + 4 + 28 * col, boxY + 17 + 28 * row);
                            }
                        }
                    }

                    g.setColor(0, 255, 0);
                    // Cursor position is column cursor % 3 and row cursor / 3. Cursor 5 is column
                    // 2, row 1.
                    UiDraw.drawOutlineRect(g, boxX + 4 + 28 * (cursor % 3) - 1, boxY + 17 + 28 * (cursor / 3) - 1, 28, 28);
                    UiDraw.drawOutlineRect(g, boxX + 4 + 28 * (cursor % 3), boxY + 17 + 28 * (cursor / 3), 26, 26);
                    logBuffer.setLength(0);
                    // Cursor 7 names one of several variants chosen by choiceCount. actionNames
                    // must have an entry at 7 + choiceCount.
                    if (cursor == 7) {
                        logBuffer.append(actionNames[cursor + choiceCount]);
                    } else {
                        logBuffer.append(actionNames[cursor]);
                    }

                    // final-consonant index of the last Hangul syllable of the action name
                    int finalConsonant = (actionNames[cursor].charAt(actionNames[cursor].length() - 1) - 44032) % 588 % 28;
                    // Cursors 0..3 are study entries, 4..6 are jobs, and 7 and up are rest
                    // entries. The three blocks below keep this same split.
                    if (cursor < 4) {
                        logBuffer.append("学习 ");
                    } else if (cursor < 7) {
                        logBuffer.append("工作 ");
                    } else {
                        // Both branches of this choice append the same character.
                        logBuffer.append(finalConsonant <= 0 ? '日' : '日').append("  ");
                    }

                    if (cursor < 4) {
                        // The band is looked up twice with the same arguments: once for the level
                        // name and once for the cost column.
                        logBuffer.append("(").append(levelNames[getBandIndex(cursor, skillLevels[cursor])]);
                        logBuffer.append(costTable[cursor * 3 + getBandIndex(cursor, skillLevels[cursor])]).append("G/天)");
                    } else if (cursor < 7) {
                        logBuffer.append("(").append(activityNames[classifyRank(cursor - 4)]);
                        // classifyRank picks the column within the job's pair of costs, so it must
                        // return 0 or 1.
                        logBuffer.append(altTrainingCosts[(cursor - 4) * 2 + classifyRank(cursor - 4)]).append("G/天)");
                    } else if (cursor == 7) {
                        // Cursor 7 offsets into dailyRewards by choiceCount, the same variant used
                        // for its name above. Cursor 8 reads entry 1.
                        logBuffer.append("(").append(dailyRewards[cursor - 7 + choiceCount]).append("G/天)");
                    } else {
                        logBuffer.append("(").append(dailyRewards[cursor - 7]).append("G/天)");
                    }

                    // Every branch above appends "(" before the cost, so indexOf always finds it.
                    // The text is split there into a name line and a cost line.
                    String text = logBuffer.toString();
                    logBuffer.setLength(0);
                    UiDraw.drawText(g, text.substring(0, text.indexOf("(")), super.drawX + 10, super.drawY + super.drawHeight - 57, 16777215);
                    UiDraw.drawText(g, text.substring(text.indexOf("(")), super.drawX + 10, super.drawY + super.drawHeight - 38, 16777215);
                }

                UiDraw.drawImageIfPresent(g, buttonImages[6], (MMain.screenWidth - buttonImages[6].getWidth()) / 2, super.drawY + super.drawHeight - 10);
                drawIcons(g, super.drawY + super.drawHeight - 10, 4, 0);
                break;
            }
            case 3: {
                int boxWidth = Math.min(90, MMain.screenWidth);
                int boxHeight = Math.min(118, MMain.screenHeight);
                int boxX = (MMain.screenWidth - boxWidth) / 2;
                int boxY = (MMain.screenHeight - boxHeight) / 2;
                drawIconRow(g, backImages, animFrame);
                UiDraw.drawRedBox(g, boxX, boxY, boxWidth, boxHeight);
                int rowY = 0;
                for (int slot = 0; slot < 4; slot++) {
                    g.setColor(255, 211, 211);
                    UiDraw.fillRectangle(g, boxX + 4, boxY + 4 + rowY, 26, 26);
                    g.setColor(204, 90, 90);
                    UiDraw.fillRectangle(g, boxX + 5, boxY + 5 + rowY, 25, 25);
                    g.setColor(228, 154, 154);
                    UiDraw.fillRectangle(g, boxX + 5, boxY + 5 + rowY, 24, 24);
                    UiDraw.drawText(g, "" + (slot + 1), boxX + 14, boxY + 11 + rowY, 0);

                    int iconShift = 0;
                    // Action type 9 reuses the icon of type 7. Every other type draws its own card
                    // icon.
                    if (actionQueue[slot][1] - 7 == 2) {
                        iconShift = 2;
                    }

                    UiDraw.drawImageIfPresent(g, cardIcons[actionQueue[slot][1] - iconShift], boxX + 32, boxY + 4 + rowY);

                    for (int repeat = 0; repeat < 4; repeat++) {
                        // The loop draws the same image at the same spot on every pass, because
                        // the position depends on slot, not on repeat.
                        UiDraw.drawImageIfPresent(g, charImages[0], boxX + 60, boxY + 4 + slot * 28);
                    }

                    // Month-specific character markers are drawn at fixed rows (4, 32, 60, 88),
                    // one 28-pixel slot apart, over the generic ones.
                    switch (SaveManager.savedDate[1]) {
                        case 2:
                            UiDraw.drawImageIfPresent(g, charImages[1], boxX + 60, boxY + 4);
                            UiDraw.drawImageIfPresent(g, charImages[2], boxX + 60, boxY + 88);
                            break;
                        case 5:
                            UiDraw.drawImageIfPresent(g, charImages[3], boxX + 60, boxY + 4);
                            UiDraw.drawImageIfPresent(g, charImages[1], boxX + 60, boxY + 88);
                            break;
                        case 6:
                            UiDraw.drawImageIfPresent(g, charImages[1], boxX + 60, boxY + 32);
                            break;
                        case 8:
                            UiDraw.drawImageIfPresent(g, charImages[1], boxX + 60, boxY + 60);
                            break;
                        case 9:
                            UiDraw.drawImageIfPresent(g, charImages[3], boxX + 60, boxY + 60);
                            UiDraw.drawImageIfPresent(g, charImages[2], boxX + 60, boxY + 88);
                            break;
                        case 10:
                            UiDraw.drawImageIfPresent(g, charImages[1], boxX + 60, boxY + 32);
                            UiDraw.drawImageIfPresent(g, charImages[3], boxX + 60, boxY + 88);
                            break;
                        default:
                            break;
                    }

                    rowY += 28;
                }

                drawIcons(g, super.drawY + super.drawHeight - 10, 4, 6);
                // The loading overlay is optional here. The later cases 32, 57 and so on use
                // loadScreen without a null check.
                if (loadScreen != null) {
                    loadScreen.drawBase(g);
                    loadScreen.drawOverlay(g);
                }
                break;
            }
            case 4:
            case 5: {
                int listWidth = 140;
                int listHeight = 115;
                int listX = (MMain.screenWidth - listWidth) / 2;
                int listY = (MMain.screenHeight - (listHeight + 40)) / 2;
                drawIconRow(g, backImages, animFrame);
                UiDraw.drawRedBox(g, listX, listY, listWidth, listHeight);
                // Case 4 also marks the item whose id equals SaveManager.mapIndex as equipped.
                // Case 5 lists names only.
                if (super.eventCount == 4) {
                    for (int i = 0; i < listCount; i++) {
                        // Only items with a positive count are listed, but each keeps row i, so
                        // rows for zero-count items stay empty.
                        if (SaveManager.flags[equipChoiceIds[i]] > 0) {
                            UiDraw.drawText(g, itemNames[equipChoiceIds[i]], listX + 8, listY + 9 + i * 20, 16777215);
                            if (SaveManager.mapIndex == equipChoiceIds[i]) {
                                UiDraw.drawText(g, "装备", listX + 94, listY + 9 + i * 20, 65280);
                            }
                        }
                    }
                } else if (super.eventCount == 5) {
                    for (int i = 0; i < listCount; i++) {
                        if (SaveManager.flags[equipChoiceIds[i]] > 0) {
                            UiDraw.drawText(g, itemNames[equipChoiceIds[i]], listX + 8, listY + 9 + i * 20, 16777215);
                        }
                    }
                }

                g.setColor(255, 255, 128);
                // The highlighted row is drawn from equipChoiceIds[cursor] whatever its count.
                // cursor must be below the length of equipChoiceIds.
                UiDraw.fillRectangle(g, listX + 6, listY + 8 + cursor * 20, 82, 22);
                UiDraw.drawText(g, itemNames[equipChoiceIds[cursor]], listX + 8, listY + 9 + cursor * 20, 0);
                UiDraw.drawBevelFrame(g, super.drawX, super.drawY + super.drawHeight - 64, super.drawWidth, 54);
                UiDraw.drawText(g, "数量: " + SaveManager.flags[equipChoiceIds[cursor]], super.drawX + 12, super.drawY + super.drawHeight - 58, 16777215);
                UiDraw.drawText(g, "价格: " + itemPrices[equipChoiceIds[cursor]] + "G", super.drawX + 12, super.drawY + super.drawHeight - 38, 16777215);
                UiDraw.drawImageIfPresent(g, buttonImages[6], (MMain.screenWidth - buttonImages[6].getWidth()) / 2, super.drawY + super.drawHeight - 15);
                drawIcons(g, super.drawY + super.drawHeight - 10, 4, 0);
                break;
            }
            case 6: {
                int panelWidth = Math.min(102, MMain.screenWidth);
                int panelHeight = Math.min(230, MMain.screenHeight);
                int left = (MMain.screenWidth - panelWidth) / 2;
                int top = (MMain.screenHeight - panelHeight) / 2;
                paintBackdrop(g);
                UiDraw.drawImageIfPresent(g, cursorImages[0], (MMain.screenWidth - 89) / 2, super.drawY + super.drawHeight - 20);
                UiDraw.drawText(g, "其它", (MMain.screenWidth - 89) / 2 + 25, super.drawY + super.drawHeight - 26, 16744512);
                UiDraw.drawImageIfPresent(g, cursorImages[1], (MMain.screenWidth - 89) / 2 + 77, super.drawY + super.drawHeight - 20);
                if (pageIndex < menuRowCount) {
                    int rowY = 10;
                    // Smaller screens use a 12-pixel step. With 8 stats at 16 + 5 pixels each,
                    // page 0 spans 168 pixels.
                    int rowStep = MMain.screenHeight >= 140 ? 16 : 12;
                    // Page 0 shows eight stats against a 600 maximum. Page 1 shows four
                    // relationship counters against 100. Page 2 shows five entries from
                    // drawStatEntry. Pages at or past menuRowCount draw nothing.
                    if (pageIndex < 1) {
                        for (int i = 0; i < 8; i++) {
                            drawLabeledText(g, statNames[i], "" + SaveManager.playerStats[i], left - 30, left + 32, top + rowY - 3);
                            drawGauge(g, left + 70, top + rowY, 45, SaveManager.playerStats[i], 600);
                            rowY += rowStep + 5;
                        }
                    } else if (pageIndex == 1) {
                        for (int i = 0; i < 4; i++) {
                            drawLabeledText(g, characterNames[i], "" + SaveManager.counters[i], left - 28, left + 32, top + rowY - 3);
                            drawGauge(g, left + 70, top + rowY, 45, SaveManager.counters[i], 100);
                            rowY += rowStep + 20;
                        }
                    } else if (pageIndex == 2) {
                        for (int i = 0; i < 5; i++) {
                            drawStatEntry(g, i, left - 8, left + 50, top + rowY);
                            rowY += rowStep + 20;
                        }
                    }
                }

                drawIcons(g, super.drawY + super.drawHeight - 10, 6, 0);
                break;
            }
            case 7:
                drawMainMenu(g);
                break;
            case 9: {
                int boxHeight = 60;
                int boxY = (MMain.screenHeight - boxHeight) / 2;
                drawIconRow(g, backImages, animFrame);
                UiDraw.drawPanelWithCorners(g, menuBackgrounds, super.drawX, boxY, super.drawWidth, boxHeight);

                // Lines are 18 pixels apart, so a 60-pixel box fits about three lines of
                // infoLines.
                for (int i = 0; i < infoLines.length; i++) {
                    UiDraw.drawText(g, infoLines[i], super.drawX + 5, super.drawY + (boxY + 12 + 18 * i), 16777215);
                }
                break;
            }
            case 10:
            case 14:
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
            case 72:
            case 76:
            case 101:
            case 110:
            case 111:
            case 116:
                MMain.logStep(8);
                drawIconRow(g, backImages, animFrame);
                drawDialog(g, super.drawY + super.drawHeight);
                break;
            case 11: {
                int textLeft = super.drawX + 5;
                int statY = super.drawY + (super.drawHeight - 64);
                MMain.logStep(10000001);
                drawIconRow(g, backImages, animFrame);
                g.setColor(255, 255, 255);
                UiDraw.fillRectangle(g, panelX - 1, panelY - 1, dialogWidth + 2, dialogHeight + 2);
                MMain.logStep(100000015);

                for (int i = 0; i < backImages2.length; i++) {
                    UiDraw.drawImageIfPresent(g, backImages2[i], panelX, panelY + i * 25);
                }

                UiDraw.drawImageIfPresent(g, frameImage, super.drawX, super.drawY);
                paintStatNumbers(g, SaveManager.savedDate[1], actionRequirements[currentActionIndex][0], money);
                if (actionQueue[currentActionIndex][1] == 1) {
                    UiDraw.drawImageIfPresent(g, accessoryIcon, panelX + 25, panelY + 26);
                } else if (actionQueue[currentActionIndex][1] == 3) {
                    UiDraw.drawImageIfPresent(g, borderImage, panelX + 64, panelY + 23);
                }
                MMain.logStep(10000002);

                // The stat numbers are painted a second time, after the action icons, so they end
                // up on top of them.
                paintStatNumbers(g, SaveManager.savedDate[1], actionRequirements[currentActionIndex][0], money);
                // Each action type owns 20 rows of iconOffsetTable. Rows 0..9 place the main
                // sprite and rows 10..19 place the badge, so animCounter must stay within 0..9.
                int frameRow = actionQueue[currentActionIndex][1] * 20;
                MMain.logStep(10000021);
                UiDraw.drawImageIfPresent(g, animFrames[iconOffsetTable[frameRow + animCounter][0]], panelX + iconOffsetTable[frameRow + animCounter][1], panelY + iconOffsetTable[frameRow + animCounter][2]);
                MMain.logStep(10000022);
                UiDraw.drawImageIfPresent(g, badgeIcons[iconOffsetTable[frameRow + 10 + animCounter][0]], panelX + iconOffsetTable[frameRow + 10 + animCounter][1], panelY + iconOffsetTable[frameRow + 10 + animCounter][2]);
                MMain.logStep(10000023);
                MMain.logStep(10000003);
                // Study stat rows are grouped three per action type, one per cost level: type * 3
                // + costLevel.
                int statRow = actionQueue[currentActionIndex][1] * 3 + costLevel;
                g.setColor(73, 0, 0);
                g.fillRect(super.drawX, statY, super.drawWidth, 54);
                g.setColor(138, 118, 9);
                UiDraw.drawOutlineRect(g, super.drawX + 1, statY + 1, super.drawWidth - 2, 52);
                g.setColor(128, 64, 0);
                UiDraw.drawOutlineRect(g, super.drawX + 2, statY + 2, super.drawWidth - 4, 50);

                // Stats are laid out two per line. The column is i % 2, and the y position moves
                // down 20 pixels once i reaches 2.
                for (int i = 0; i < deltas.length; i++) {
                    if (i == 2) {
                        statY += 20;
                    }

                    UiDraw.drawText(g, statNames[statIndexTable[statRow][i][0]], panelX - 12 + i % 2 * 85, statY + 10, 16777215);
                    // This compares references, not contents. It matches only when both sides are
                    // the same interned literal, as the entries in statNames are. Fatigue is drawn
                    // red (16711680); the other stats are green (65280).
                    int valueColor = statNames[statIndexTable[statRow][i][0]] != "疲劳" ? 65280 : 16711680;
                    UiDraw.drawText(g, "" + statValues[statIndexTable[statRow][i][0]], panelX + 4 + 33 + i % 2 * 75, statY + 10, valueColor);
                }

                drawIcons(g, super.drawY + super.drawHeight - 10, 6, 7);
                break;
            }
            case 12: {
                int textLeft = super.drawX + 5;
                int statY = super.drawY + (super.drawHeight - 64);
                drawIconRow(g, backImages, animFrame);
                g.setColor(255, 255, 255);
                UiDraw.fillRectangle(g, panelX - 1, panelY - 1, dialogWidth + 2, dialogHeight + 2);

                for (int i = 0; i < backImages2.length; i++) {
                    UiDraw.drawImageIfPresent(g, backImages2[i], panelX, panelY + i * 25);
                }

                UiDraw.drawImageIfPresent(g, frameImage, super.drawX, super.drawY);
                paintStatNumbers(g, SaveManager.savedDate[1], actionRequirements[currentActionIndex][0], money);
                // Job stat rows are grouped two per job: (type - 4) * 2 + costLevel.
                int statRow = (actionQueue[currentActionIndex][1] - 4) * 2 + costLevel;
                int jobIndex = actionQueue[currentActionIndex][1] - 4;
                // Job 3 reads its frames 6 cells further into cellIndexTable than the other jobs.
                int frameIndex = jobIndex != 3 ? animCounter : animCounter + 6;

                // rowOffset is kept in a static field. drawSelectionIcons receives the same cell
                // index computed from it.
                rowOffset = rowIndexTable[difficulty][animCounter];
                if (jobIndex == 2) {
                    UiDraw.drawImageIfPresent(g, cloakIcon, panelX + 12, panelY + 30);
                }

                UiDraw.drawImageIfPresent(g, animFrames[cellIndexTable[frameIndex % 3 + rowOffset]], panelX + cardOffsetTable[jobIndex][animCounter % 3 + rowOffset][0], panelY + cardOffsetTable[jobIndex][animCounter % 3 + rowOffset][1]);
                drawSelectionIcons(g, jobIndex, animCounter % 3 + rowOffset);
                g.setColor(73, 0, 0);
                g.fillRect(super.drawX, statY, super.drawWidth, 54);
                g.setColor(138, 118, 9);
                UiDraw.drawOutlineRect(g, super.drawX + 1, statY + 1, super.drawWidth - 2, 52);
                g.setColor(128, 64, 0);
                UiDraw.drawOutlineRect(g, super.drawX + 2, statY + 2, super.drawWidth - 4, 50);

                for (int i = 0; i < deltas.length; i++) {
                    if (i == 2) {
                        statY += 20;
                    }

                    // Some job rows list fewer stats than deltas has entries. The extra slots are
                    // left blank.
                    if (i <= statIndexTable[statRow].length - 1) {
                        UiDraw.drawText(g, statNames[statIndexTable[statRow][i][0]], panelX - 12 + i % 2 * 85, statY + 10, 16777215);
                        int valueColor = statNames[statIndexTable[statRow][i][0]] != "疲劳" ? 65280 : 16711680;
                        UiDraw.drawText(g, "" + statValues[statIndexTable[statRow][i][0]], panelX + 4 + 35 + i % 2 * 75, statY + 10, valueColor);
                    }
                }

                drawIcons(g, super.drawY + super.drawHeight - 10, 6, 7);
                break;
            }
            case 13: {
                int textLeft = super.drawX + 8;
                int statY = super.drawY + (super.drawHeight - 64);
                // Types 7 and 9 both use motion 0. Only type 8 uses motion 1.
                int motion = actionQueue[currentActionIndex][1] - 7;
                if (motion == 2) {
                    motion = 0;
                }

                drawIconRow(g, backImages, animFrame);
                g.setColor(255, 255, 255);
                UiDraw.fillRectangle(g, panelX - 1, panelY - 1, dialogWidth + 2, dialogHeight + 2);

                for (int i = 0; i < backImages2.length; i++) {
                    UiDraw.drawImageIfPresent(g, backImages2[i], panelX, panelY + i * 25);
                }

                UiDraw.drawImageIfPresent(g, frameImage, super.drawX, super.drawY);
                paintStatNumbers(g, SaveManager.savedDate[1], actionRequirements[currentActionIndex][0], money);
                if (motion == 1) {
                    UiDraw.drawImageIfPresent(g, animFrames[spriteOffsetTable[motion][animCounter][0]], panelX + spriteOffsetTable[motion][animCounter][1], panelY + spriteOffsetTable[motion][animCounter][2]);
                    // A frame index of -1 in the second half of a motion table means no dot is
                    // drawn on that tick. Entries 8 ahead of animCounter hold the dot data.
                    if (spriteOffsetTable[motion][animCounter + 8][0] > -1) {
                        UiDraw.drawImageIfPresent(g, dotImages[spriteOffsetTable[motion][animCounter + 8][0]], panelX + spriteOffsetTable[motion][animCounter + 8][1], panelY + spriteOffsetTable[motion][animCounter + 8][2]);
                    }
                } else {
                    // This motion alternates between two frames, using animCounter % 2.
                    UiDraw.drawImageIfPresent(g, animFrames[animCounter % 2], panelX + spriteOffsetTable[motion][animCounter % 2][0], panelY + spriteOffsetTable[motion][animCounter % 2][1]);
                }

                g.setColor(73, 0, 0);
                g.fillRect(super.drawX, statY, super.drawWidth, 54);
                g.setColor(138, 118, 9);
                UiDraw.drawOutlineRect(g, super.drawX + 1, statY + 1, super.drawWidth - 2, 52);
                g.setColor(128, 64, 0);
                UiDraw.drawOutlineRect(g, super.drawX + 2, statY + 2, super.drawWidth - 4, 50);
                UiDraw.drawText(g, statNames[7], panelX + 4, statY + 10, 16777215);
                UiDraw.drawText(g, "" + statValues[7], panelX + 4 + 60, statY + 10, 16711680);
                drawIcons(g, super.drawY + super.drawHeight - 10, 6, 7);
                break;
            }
            case 15: {
                int boxWidth = 150;
                int boxHeight = 110;
                int boxX = (MMain.screenWidth - boxWidth) / 2;
                int boxY = (MMain.screenHeight - boxHeight) / 2 + 10;
                paintBackdrop(g);
                UiDraw.drawImageIfPresent(g, frameImage, super.drawX, super.drawY);
                paintStatNumbers(g, SaveManager.savedDate[1], actionRequirements[currentActionIndex][0], money);
                UiDraw.drawPanelWithCorners(g, menuBackgrounds, boxX, boxY, boxWidth, boxHeight);
                // Action kinds other than 0 (study) and 1 (job) show only the fatigue change.
                // costPaid is drawn negated, next to the "down" icon.
                if (actionQueue[currentActionIndex][0] != 0 && actionQueue[currentActionIndex][0] != 1) {
                    UiDraw.drawText(g, "疲劳", boxX + 8, boxY + 9, 16777215);
                    drawGauge(g, boxX + 80, boxY + 9, 45, statValues[7], 999);
                    paintNumber(g, digitImages, statValues[7], boxX + 95, boxY + 12);
                    paintNumber(g, digitImages, -costPaid, boxX + 131, boxY + 12);
                    UiDraw.drawImageIfPresent(g, abilityImages[3], boxX + 110, boxY + 13);
                } else if (actionQueue[currentActionIndex][0] == 0) {
                    for (int i = 0; i < deltas.length; i++) {
                        int statRow = actionQueue[currentActionIndex][1] * 3 + costLevel;
                        UiDraw.drawText(g, statNames[statIndexTable[statRow][i][0]], boxX + 8, boxY + 6 + i * 18, 16777215);
                        drawGauge(g, boxX + 58, boxY + 9 + i * 18, 45, statValues[statIndexTable[statRow][i][0]], 600);
                        paintNumber(g, digitImages, statValues[statIndexTable[statRow][i][0]], boxX + 90, boxY + 12 + i * 18);
                        if (deltas[i] != 0) {
                            if (statNames[statIndexTable[statRow][i][0]].equals("疲劳")) {
                                // Fatigue uses icons 2 and 3 for up and down; other stats use 1
                                // and 0. The sign is read here, before the value is turned
                                // positive.
                                UiDraw.drawImageIfPresent(g, abilityImages[deltas[i] >= 0 ? 2 : 3], boxX + 110, boxY + 13 + i * 18);
                            } else {
                                UiDraw.drawImageIfPresent(g, abilityImages[deltas[i] >= 0 ? 1 : 0], boxX + 110, boxY + 13 + i * 18);
                            }
                        }

                        // deltas is changed in place to its absolute value. On later repaints
                        // every entry is non-negative, so the arrows then read as increases.
                        if (deltas[i] < 0) {
                            deltas[i] = -deltas[i];
                        }

                        paintNumber(g, digitImages, deltas[i], boxX + 129, boxY + 12 + i * 18);
                    }
                } else if (actionQueue[currentActionIndex][0] == 1) {
                    // One extra row after the stats shows the salary, lastGain.
                    for (int i = 0; i < deltas.length + 1; i++) {
                        if (i < deltas.length) {
                            int statRow = (actionQueue[currentActionIndex][1] - 4) * 2 + costLevel;
                            UiDraw.drawText(g, statNames[altStatIndexTable[statRow][i][0]], boxX + 8, boxY + 6 + i * 18, 16777215);
                            if (deltas[i] != 0) {
                                if (statNames[altStatIndexTable[statRow][i][0]].equals("疲劳")) {
                                    UiDraw.drawImageIfPresent(g, abilityImages[deltas[i] >= 0 ? 2 : 3], boxX + 110, boxY + 13 + i * 18);
                                } else {
                                    UiDraw.drawImageIfPresent(g, abilityImages[deltas[i] >= 0 ? 1 : 0], boxX + 110, boxY + 13 + i * 18);
                                }
                            }

                            if (deltas[i] < 0) {
                                deltas[i] = -deltas[i];
                            }

                            drawGauge(g, boxX + 58, boxY + 9 + i * 18, 45, statValues[altStatIndexTable[statRow][i][0]], 600);
                            paintNumber(g, digitImages, statValues[altStatIndexTable[statRow][i][0]], boxX + 95, boxY + 12 + i * 18);
                            paintNumber(g, digitImages, deltas[i], boxX + 129, boxY + 12 + i * 18);
                        } else {
                            UiDraw.drawText(g, "薪水" + lastGain + "G获得", boxX + 20, boxY + 9 + i * 18, 16777215);
                        }
                    }
                }
                break;
            }
            case 18: {
                int boxWidth = 120;
                int boxHeight = 78;
                int boxX = (MMain.screenWidth - boxWidth) / 2;
                int boxY = (MMain.screenHeight - boxHeight) / 2;
                drawIconRow(g, backImages, animFrame);
                g.setColor(85, 0, 0);
                UiDraw.fillRectangle(g, boxX, boxY - 5, boxWidth, 20);
                UiDraw.drawRedBox(g, boxX, boxY + 15, boxWidth, 62);

                for (int row = 0; row < 2; row++) {
                    for (int col = 0; col < 4; col++) {
                        UiDraw.drawImageIfPresent(g, buttonImages2[col + row * 4], boxX + 4 + 28 * col, boxY + 19 + 28 * row);
                    }
                }

                // The name is centered assuming 17 pixels per character.
                UiDraw.drawText(g, locationNames[cheatFlag], (MMain.screenWidth - locationNames[cheatFlag].length() * 17) / 2, boxY - 4, 16777215);
                g.setColor(0, 255, 0);
                // The location grid has four columns: column cheatFlag % 4 and row cheatFlag / 4.
                UiDraw.drawOutlineRect(g, boxX + 5 + 28 * (cheatFlag % 4) - 2, boxY + 20 + 28 * (cheatFlag / 4) - 2, 28, 28);
                UiDraw.drawOutlineRect(g, boxX + 5 + 28 * (cheatFlag % 4) - 1, boxY + 20 + 28 * (cheatFlag / 4) - 1, 26, 26);
                UiDraw.drawImageIfPresent(g, buttonImages[6], (MMain.screenWidth - buttonImages[6].getWidth()) / 2, super.drawY + super.drawHeight - 15);
                drawIcons(g, super.drawY + super.drawHeight - 10, 4, 0);
                break;
            }
            case 19: {
                int boxX = (MMain.screenWidth - 120) / 2;
                int boxY = (MMain.screenHeight - 45) / 2;
                drawIconRow(g, backImages, animFrame);
                UiDraw.drawPanelWithCorners(g, menuBackgrounds, boxX, boxY, 120, 45);
                UiDraw.drawText(g, "精灵之日", boxX + 28, boxY + 8, 16776990);
                break;
            }
            case 25:
            case 26: {
                int boxWidth = 170;
                int boxHeight = 120;
                int boxX = (MMain.screenWidth - boxWidth) / 2;
                int boxY = (MMain.screenHeight - boxHeight) / 2;
                UiDraw.drawPanelWithCorners(g, menuBackgrounds, boxX, boxY, boxWidth, boxHeight);
                if (super.eventCount == 25) {
                    UiDraw.drawText(g, "今天是 '" + characterNames[birthdayIndex] + "' 的 ", boxX + 10, boxY + 8, 16777215);
                    UiDraw.drawText(g, "生日.", boxX + 10, boxY + 27, 16777215);
                    UiDraw.drawText(g, "是否要赠送礼物?", boxX + 10, boxY + 46, 16777215);
                } else {
                    UiDraw.drawText(g, itemNames[flagIndex[cursor]] + "", boxX + 10, boxY + 8, 16777215);
                    UiDraw.drawText(g, "是否要赠送礼物?", boxX + 10, boxY + 27, 16777215);
                }

                for (int i = 0; i < yesNoOptions.length; i++) {
                    UiDraw.drawText(g, yesNoOptions[i], boxX + 10 + i * 50, boxY + 72, 16777215);
                }

                drawIcons(g, super.drawY + super.drawHeight - 10, 6, 0);
                break;
            }
            case 29:
            case 51:
                drawIconRow(g, backImages, animFrame);
                g.setColor(91, 19, 20);
                UiDraw.drawOutlineRect(g, panelX - 3, panelY - 3, dialogWidth + 6, dialogHeight + 6);
                g.setColor(255, 221, 65);
                UiDraw.drawOutlineRect(g, panelX - 2, panelY - 2, dialogWidth + 4, dialogHeight + 4);
                g.setColor(0);
                UiDraw.drawOutlineRect(g, panelX - 1, panelY - 1, dialogWidth + 2, dialogHeight + 2);

                for (int i = 0; i < backImages2.length; i++) {
                    UiDraw.drawImageIfPresent(g, backImages2[i], panelX, panelY + i * 25);
                }

                // Each tick advances one (frame, y) pair, giving a ten-tick cycle. For example,
                // tick 3 reads frame entry 6 and y entry 7.
                UiDraw.drawImageIfPresent(g, animFrames[positionTable[0][animCounter * 2 % 20]], panelX + 18, panelY + positionTable[0][animCounter * 2 % 20 + 1]);
                // The second badge is shown on ticks 7 and 8 of every ten.
                if (7 <= animCounter % 10 && animCounter % 10 <= 8) {
                    UiDraw.drawImageIfPresent(g, badgeIcons[1], panelX + 61, panelY);
                } else {
                    UiDraw.drawImageIfPresent(g, badgeIcons[0], panelX + 61, panelY);
                }

                UiDraw.drawImageIfPresent(g, glowImage, panelX + 46, panelY + 23);
                drawIcons(g, super.drawY + super.drawHeight - 10, 6, 7);
                break;
            case 32:
            case 57:
            case 62:
            case 67:
            case 70:
                // The base layer is drawn once, until needsResume is set again. After that only
                // the overlay is repainted each frame.
                if (needsResume) {
                    drawIconRow(g, backImages, animFrame);
                    loadScreen.drawBase(g);
                    needsResume = false;
                }

                loadScreen.drawOverlay(g);
                break;
            case 34:
            case 37:
            case 45: {
                int boxWidth = 160;
                int boxHeight = 120;
                int boxX = (MMain.screenWidth - boxWidth) / 2;
                int boxY = (MMain.screenHeight - boxHeight) / 2;
                drawIconRow(g, backImages, animFrame);
                UiDraw.drawPanelWithCorners(g, menuBackgrounds, boxX, boxY, boxWidth, boxHeight);
                int row = 0;

                for (int rank = 0; rank < 5; rank++) {
                    // A character id of -1 marks the player's own entry. It goes on the fixed
                    // bottom line instead of the next row.
                    if (rankTable[rank][0] != -1) {
                        g.setColor(255, 255, 128);
                        UiDraw.fillRectangle(g, boxX + 68, boxY + 9 + row * 19, 62, 12);
                        g.setColor(132, 65, 10);
                        UiDraw.fillRectangle(g, boxX + 68, boxY + 9 + row * 19, 61, 11);
                        g.setColor(0);
                        UiDraw.fillRectangle(g, boxX + 68, boxY + 9 + row * 19, 60, 10);
                        UiDraw.drawText(g, characterNames[rankTable[rank][0]], boxX + 8, boxY + 7 + row * 19, 16777215);
                        g.setColor(255, 0, 0);
                        // The bar grows by 10 per tick until it reaches the entry's value. Widths
                        // are scaled against rankTable[0][1], so the first entry sets the full 60
                        // pixels, and a zero there would throw ArithmeticException.
                        if (rankTable[rank][1] / 10 >= animCounter) {
                            UiDraw.fillRectangle(g, boxX + 68, boxY + 9 + row * 19, 60 * (animCounter * 10) / rankTable[0][1], 10);
                        } else {
                            UiDraw.fillRectangle(g, boxX + 68, boxY + 9 + row * 19, 60 * rankTable[rank][1] / rankTable[0][1], 10);
                        }

                        // The numbers appear only once dataLoaded is set. Until then only the bars
                        // are drawn.
                        if (dataLoaded) {
                            paintNumber(g, digitImages, rankTable[rank][1], boxX + 111, boxY + 9 + row * 19);
                        }

                        row++;
                    } else {
                        // the player's own entry is drawn on the bottom line
                        g.setColor(255, 255, 128);
                        UiDraw.fillRectangle(g, boxX + 68, boxY + 88, 62, 12);
                        g.setColor(132, 65, 10);
                        UiDraw.fillRectangle(g, boxX + 68, boxY + 88, 61, 11);
                        g.setColor(0);
                        UiDraw.fillRectangle(g, boxX + 68, boxY + 88, 60, 10);
                        UiDraw.drawText(g, SaveManager.playerName, boxX + 8, boxY + 85, 16777215);
                        g.setColor(255, 0, 0);
                        if (rankTable[rank][1] / 10 >= animCounter) {
                            UiDraw.fillRectangle(g, boxX + 68, boxY + 88, 60 * (animCounter * 10) / rankTable[0][1], 10);
                        } else {
                            UiDraw.fillRectangle(g, boxX + 68, boxY + 88, 60 * rankTable[rank][1] / rankTable[0][1], 10);
                        }

                        if (dataLoaded) {
                            paintNumber(g, digitImages, rankTable[rank][1], boxX + 111, boxY + 85);
                        }
                    }
                }
                break;
            }
            case 54:
            case 56:
            case 58:
            case 59:
            case 63:
            case 65:
            case 68:
                drawIconRow(g, backImages, animFrame);
                // The background and frame are drawn only while lines remain. Each page shows two
                // lines starting at textScroll.
                if (textScroll < messages.length) {
                    UiDraw.drawImageIfPresent(g, backgroundImage, super.drawX, super.drawY + super.drawHeight - (72 + backgroundImage.getHeight()));
                    UiDraw.drawBevelFrame(g, super.drawX, super.drawY + super.drawHeight - 72, super.drawWidth, 62);
                }

                for (int line = textScroll; line < messages.length && line < textScroll + 2; line++) {
                    UiDraw.drawText(g, messages[line], super.drawX + 8, super.drawY + (super.drawHeight - 69 + 8 + 18 * (line - textScroll)), 16777215);
                }

                drawIcons(g, super.drawY + super.drawHeight - 10, 6, 0);
                break;
            case 55:
                paintShop(g);
                UiDraw.drawImageIfPresent(g, buttonImages[6], (MMain.screenWidth - buttonImages[6].getWidth()) / 2, super.drawY + super.drawHeight - 10);
                drawIcons(g, super.drawY + super.drawHeight - 10, 4, 0);
                break;
            case 64:
            case 71:
            case 120:
                // backImages may be null on these screens, so the icon row is skipped when it is
                // absent.
                if (backImages != null) {
                    drawIconRow(g, backImages, animFrame);
                }
                UiDraw.drawPanelWithCorners(g, menuBackgrounds, super.drawX, (MMain.screenHeight - 60) / 2, super.drawWidth, 60);

                for (int i = 0; i < messages.length; i++) {
                    UiDraw.drawText(g, messages[i], super.drawX + 8, (MMain.screenHeight - 60) / 2 + 8 + 18 * i, 16777215);
                }
                break;
            case 66: {
                int boxHeight = 110;
                int boxWidth = 120;
                int boxX = (MMain.screenWidth - boxWidth) / 2;
                int boxY = (MMain.screenHeight - (boxHeight + 40)) / 2;
                drawIconRow(g, backImages, animFrame);
                UiDraw.drawRedBox(g, boxX, boxY, boxWidth, boxHeight);
                UiDraw.drawBevelFrame(g, super.drawX, super.drawY + super.drawHeight - 64, super.drawWidth, 54);
                g.setColor(0);
                UiDraw.drawOutlineRect(g, super.drawX + super.drawWidth - 54, super.drawY + super.drawHeight - 28, 51, 15);
                g.setColor(206, 93, 99);
                UiDraw.drawOutlineRect(g, super.drawX + super.drawWidth - 53, super.drawY + super.drawHeight - 27, 50, 14);
                g.setColor(33, 0, 0);
                UiDraw.fillRectangle(g, super.drawX + super.drawWidth - 53, super.drawY + super.drawHeight - 27, 49, 13);

                for (int i = 0; i < inventoryCount; i++) {
                    UiDraw.drawText(g, itemNames[equippedItemIds[i]], boxX + 6, boxY + 9 + i * 20, 16777215);
                }

                g.setColor(255, 255, 128);
                UiDraw.fillRectangle(g, boxX + 4, boxY + 8 + cursor * 20, 80, 22);
                UiDraw.drawText(g, itemNames[equippedItemIds[cursor]], boxX + 6, boxY + 9 + cursor * 20, 0);
                UiDraw.drawText(g, "价格 : " + itemPrices[equippedItemIds[cursor]], super.drawX + 6, super.drawY + super.drawHeight - 58, 16777215);
                UiDraw.drawText(g, "数量 : " + SaveManager.flags[equippedItemIds[cursor]], super.drawX + 6, super.drawY + super.drawHeight - 38, 16777215);
                String moneyText = "" + money;
                // The money text is right-aligned at about 6 pixels per digit.
                UiDraw.drawText(g, moneyText + "G", super.drawX + super.drawWidth - 14 - 6 * moneyText.length(), super.drawY + super.drawHeight - 5, 16767744);
                drawIcons(g, super.drawY + super.drawHeight - 10, 6, 0);
                break;
            }
            case 69: {
                int boxWidth = 62;
                int boxHeight = 114;
                int boxX = (MMain.screenWidth - boxWidth) / 2;
                int boxY = (MMain.screenHeight - boxHeight) / 2;
                drawIconRow(g, backImages, animFrame);
                UiDraw.drawRedBox(g, boxX, boxY, boxWidth, 62);

                for (int row = 0; row < 2; row++) {
                    for (int col = 0; col < 2; col++) {
                        UiDraw.drawImageIfPresent(g, bgImages[row * 2 + col], boxX + 4 + 28 * col, boxY + 4 + 28 * row);
                    }
                }

                g.setColor(0, 255, 0);
                UiDraw.drawOutlineRect(g, boxX + 5 + 28 * (cursor % 2) - 2, boxY + 5 + 28 * (cursor / 2) - 2, 28, 28);
                UiDraw.drawOutlineRect(g, boxX + 5 + 28 * (cursor % 2) - 1, boxY + 5 + 28 * (cursor / 2) - 1, 26, 26);
                UiDraw.drawBevelFrame(g, super.drawX, super.drawY + super.drawHeight - 64, super.drawWidth, 54);
                UiDraw.drawText(g, attachParticle(actionNames[cursor], ' ') + " 进行自习", super.drawX + 2, super.drawY + super.drawHeight - 51, 16776960);
                UiDraw.drawImageIfPresent(g, buttonImages[6], (MMain.screenWidth - buttonImages[6].getWidth()) / 2, super.drawY + super.drawHeight - 10);
                drawIcons(g, super.drawY + super.drawHeight - 10, 4, 0);
                break;
            }
            case 73: {
                int boxWidth = 150;
                int boxHeight = 54;
                int boxX = (MMain.screenWidth - boxWidth) / 2;
                int boxY = (MMain.screenHeight - boxHeight - 48) / 2;
                drawIconRow(g, backImages, animFrame);
                UiDraw.drawRedBox(g, boxX, boxY, boxWidth, boxHeight);

                for (int row = 0; row < 2; row++) {
                    for (int col = 0; col < 2; col++) {
                        // Characters with a counter of zero or less are greyed out (9868950), and
                        // the prompt below says they cannot be visited.
                        UiDraw.drawText(g, characterNames[row * 2 + col], boxX + 9 + 70 * col, boxY + 9 + 20 * row, SaveManager.counters[row * 2 + col] <= 0 ? 9868950 : 16777215);
                    }
                }

                g.setColor(0, 255, 0);
                UiDraw.drawOutlineRect(g, boxX + 6 + 70 * (cursor % 2), boxY + 7 + 20 * (cursor / 2), 70, 24);
                UiDraw.drawBevelFrame(g, super.drawX, super.drawY + super.drawHeight - 64, super.drawWidth, 54);
                // On screens shorter than 114 pixels the prompt is placed relative to the screen
                // height instead of the draw area.
                int bottom = MMain.screenHeight < 114 ? MMain.screenHeight : super.drawY + super.drawHeight;
                if (SaveManager.counters[cursor] > 0) {
                    UiDraw.drawText(g, attachParticle(characterNames[cursor], '家') + " 去访问.", super.drawX + 20, bottom - 53, 16776960);
                } else {
                    UiDraw.drawText(g, "无法访问.", super.drawX + 20, bottom - 53, 16776960);
                }

                drawIcons(g, super.drawY + super.drawHeight - 10, -1, 0);
                break;
            }
            case 77: {
                int textLeft = super.drawX + 8;
                int textTop = super.drawY + (super.drawHeight - 40);
                drawIconRow(g, backImages, animFrame);
                g.setColor(91, 19, 20);
                UiDraw.drawOutlineRect(g, panelX - 3, panelY - 3, dialogWidth + 6, dialogHeight + 6);
                g.setColor(255, 221, 65);
                UiDraw.drawOutlineRect(g, panelX - 2, panelY - 2, dialogWidth + 4, dialogHeight + 4);
                g.setColor(0);
                UiDraw.drawOutlineRect(g, panelX - 1, panelY - 1, dialogWidth + 2, dialogHeight + 2);

                for (int i = 0; i < backImages2.length; i++) {
                    UiDraw.drawImageIfPresent(g, backImages2[i], panelX, panelY + i * 25);
                }

                // The motion plays for eight ticks (0..7). After that only the background stays.
                if (animCounter <= 7) {
                    UiDraw.drawImageIfPresent(g, animFrames[spriteOffsetTable[1][animCounter][0]], panelX + spriteOffsetTable[1][animCounter][1], panelY + spriteOffsetTable[1][animCounter][2]);
                    if (spriteOffsetTable[1][animCounter + 8][0] > -1) {
                        UiDraw.drawImageIfPresent(g, dotImages[spriteOffsetTable[1][animCounter + 8][0]], panelX + spriteOffsetTable[1][animCounter + 8][1], panelY + spriteOffsetTable[1][animCounter + 8][2]);
                    }
                }

                drawIcons(g, super.drawY + super.drawHeight - 10, 6, 7);
                break;
            }
            case 79:
                drawPanel(g);
                UiDraw.drawImageIfPresent(g, bubbleImages[0], originX + 50, originY + 76);
                UiDraw.drawImageIfPresent(g, bubbleImages[1], originX + 4 + bonusOffset, originY + 77);
                // actionTimer 0 is the neutral face. 2 adds the bow. 1 and 3 use the second face,
                // with goodImg for 1 and capIcon for 3.
                if (actionTimer == 0) {
                    UiDraw.drawImageIfPresent(g, faceImages[0], originX + 43, originY + 9);
                } else if (actionTimer != 1 && actionTimer != 3) {
                    if (actionTimer == 2) {
                        UiDraw.drawImageIfPresent(g, faceImages[0], originX + 43, originY + 9);
                        UiDraw.drawImageIfPresent(g, bowIcon, originX + 48, originY + 1);
                    }
                } else {
                    UiDraw.drawImageIfPresent(g, faceImages[1], originX + 40, originY);
                    if (actionTimer == 1) {
                        UiDraw.drawImageIfPresent(g, goodImg, originX + 49, originY + 1);
                    } else {
                        UiDraw.drawImageIfPresent(g, capIcon, originX + 23, originY + 1);
                    }
                }

                drawIcons(g, super.drawY + super.drawHeight - 10, 6, 7);
                break;
            case 80:
                drawPanel(g);

                for (int i = 0; i < challengeLength; i++) {
                    UiDraw.drawImageIfPresent(g, arrowImages[selectedOrder[i]], originX + 12 + 12 * i, originY + 80);
                }

                if (actionTimer == 0) {
                    UiDraw.drawImageIfPresent(g, faceImages[0], originX + 43, originY + 9);
                } else if (actionTimer == 1) {
                    if (challengeLength > challengeIndex) {
                        UiDraw.drawImageIfPresent(g, faceImages[0], originX + 43, originY + 9);
                    } else {
                        UiDraw.drawImageIfPresent(g, faceImages[1], originX + 40, originY);
                        // A challenge that reaches length 8 shows capIcon instead of goodImg.
                        if (challengeLength == 8) {
                            UiDraw.drawImageIfPresent(g, capIcon, originX + 23, originY + 1);
                        } else {
                            UiDraw.drawImageIfPresent(g, goodImg, originX + 49, originY + 1);
                        }
                    }

                    // This state needs challengeIndex of at least 1. It highlights the last input
                    // using the second set of arrows, 4 images after the plain ones.
                    UiDraw.drawImageIfPresent(g, arrowImages[4 + selectedOrder[challengeIndex - 1]], originX + 12 + 12 * (challengeIndex - 1), originY + 80);
                } else if (actionTimer == 2) {
                    UiDraw.drawImageIfPresent(g, faceImages[0], originX + 43, originY + 9);
                    UiDraw.drawImageIfPresent(g, bowIcon, originX + 48, originY + 1);
                    // The timeout notice shows only on the first two ticks after
                    // challengeRemaining reaches zero.
                    if (challengeRemaining == 0 && animCounter < 2) {
                        UiDraw.drawPanelWithCorners(g, menuBackgrounds, originX + 4, originY + 16, anchorZ - 8, 27);
                        UiDraw.drawText(g, "时间超过", originX + 28, originY + 20, 16776960);
                    }
                }

                drawIcons(g, super.drawY + super.drawHeight - 10, 6, 7);
                break;
            case 83:
                drawMenuBox(g, itemNames[equipChoiceIds[cursor]] + "是否装备?", yesNoOptions, 150, 80);
                break;
            case 117:
            case 118:
                drawArchiveMenu(g);
                break;
            case 121:
                drawMenuBox(g, "删除之前的数据重新储存.", yesNoOptions, 130, 80);
                break;
            case 131: {
                int boxWidth = 170;
                int boxHeight = 100;
                int boxX = (MMain.screenWidth - boxWidth) / 2;
                int boxY = (MMain.screenHeight - boxHeight) / 2;
                drawIconRow(g, backImages, animFrame);
                UiDraw.drawPanelWithCorners(g, menuBackgrounds, boxX, boxY, boxWidth, boxHeight);

                // Entries are (stat index, amount) pairs, and the table row is 5 + cursor.
                for (int i = 0; i < statChangeTable[5 + cursor].length / 2; i++) {
                    String statName = statNames[statChangeTable[5 + cursor][i * 2]];
                    int amount = statChangeTable[5 + cursor][i * 2 + 1];
                    if (statName.equals("疲劳")) {
                        // A fatigue drop is capped at the current fatigue, so the shown value
                        // never takes fatigue below zero.
                        if (-amount > statValues[7]) {
                            amount = -statValues[7];
                        }
                    } else if (999 <= statValues[statChangeTable[5 + cursor][i * 2]]) {
                        amount = 999;
                    }

                    String line;
                    if (statName.equals("疲劳")) {
                        line = statName + amount + " 减少";
                    } else if (statName.equals("体重")) {
                        line = statName + amount + "kg 增加";
                    } else {
                        line = statName + amount + " 增加";
                    }

                    UiDraw.drawText(g, line, boxX + 15, boxY + 10 + i * 20, 16777215);
                }
                break;
            }
            case 140:
            case 141: {
                int boxWidth = 155;
                int boxHeight = 90;
                int boxX = (MMain.screenWidth - boxWidth) / 2;
                int boxY = (MMain.screenHeight - boxHeight) / 2;
                if (super.eventCount == 140) {
                    drawIconRow(g, backImages, animFrame);
                    UiDraw.drawPanelWithCorners(g, menuBackgrounds, boxX, boxY, boxWidth, boxHeight);
                    UiDraw.drawText(g, "疲劳 " + costPaid + " 降低.", boxX + 15, boxY + 10, 16777215);
                } else {
                    drawIconRow(g, backImages, animFrame);
                    UiDraw.drawPanelWithCorners(g, menuBackgrounds, boxX, boxY + 10, boxWidth, boxHeight);
                    UiDraw.drawText(g, "今天是星期天", boxX + 15, boxY + 20, 16777215);
                    UiDraw.drawText(g, "请选择", boxX + 15, boxY + 38, 16777215);
                    UiDraw.drawText(g, "菜单", boxX + 15, boxY + 56, 16777215);
                    UiDraw.drawImageIfPresent(g, frameImage, super.drawX, super.drawY);
                    // The day shown is one past the stored requirement value.
                    paintStatNumbers(g, SaveManager.savedDate[1], actionRequirements[currentActionIndex][0] + 1, money);
                }
                break;
            }
            case 142: {
                int boxWidth = 120;
                int boxHeight = 120;
                int boxX = (MMain.screenWidth - boxWidth) / 2;
                int boxY = (MMain.screenHeight - (boxHeight + 40)) / 2;
                drawIconRow(g, backImages, animFrame);
                UiDraw.drawRedBox(g, boxX, boxY, boxWidth, boxHeight);

                for (int i = 0; i < flagIndex.length; i++) {
                    UiDraw.drawText(g, itemNames[flagIndex[i]], boxX + 6, boxY + 9 + i * 20, 16777215);
                    // abs makes the digit loop below always see a non-negative price.
                    int price = Math.abs(itemPrices[flagIndex[i]]);
                    int digitX = boxX + 100;
                    UiDraw.drawText(g, "G", digitX + 8, boxY + 9 + i * 20, 16777215);

                    // digits are drawn right to left
                    for (int digit = 0; digit == 0 || price != 0; digit++, price /= 10) {
                        UiDraw.drawText(g, "" + price % 10, digitX, boxY + 9 + i * 20, 16777215);
                        digitX -= 6;
                    }
                }

                g.setColor(255, 255, 128);
                UiDraw.fillRectangle(g, boxX + 4, boxY + 8 + cursor * 20, 75, 19);
                UiDraw.drawText(g, itemNames[flagIndex[cursor]], boxX + 6, boxY + 9 + cursor * 20, 0);
                UiDraw.drawBevelFrame(g, super.drawX, super.drawY + super.drawHeight - 64, super.drawWidth, 54);
                UiDraw.drawText(g, itemNames[flagIndex[cursor]] + "赠送礼物.", super.drawX + 10, super.drawY + super.drawHeight - 54, 16777215);
                g.setColor(0);
                UiDraw.drawOutlineRect(g, super.drawX + super.drawWidth - 54, super.drawY + super.drawHeight - 28, 51, 15);
                g.setColor(206, 93, 99);
                UiDraw.drawOutlineRect(g, super.drawX + super.drawWidth - 53, super.drawY + super.drawHeight - 27, 50, 14);
                g.setColor(33, 0, 0);
                UiDraw.fillRectangle(g, super.drawX + super.drawWidth - 53, super.drawY + super.drawHeight - 27, 49, 13);
                String moneyText = "" + money;
                // This money text is right-aligned at 9 pixels per digit, wider than the 6 used in
                // case 66.
                UiDraw.drawText(g, money + "G", super.drawX + super.drawWidth - 18 - 9 * moneyText.length(), super.drawY + super.drawHeight - 30, 16767744);
                drawIcons(g, super.drawY + super.drawHeight - 10, 4, 6);
                break;
            }
            case 150: {
                int boxWidth = 150;
                int boxHeight = 130;
                int boxX = (MMain.screenWidth - boxWidth) / 2;
                int boxY = (MMain.screenHeight - boxHeight) / 2;
                UiDraw.fillScreen(g, 0);
                UiDraw.drawPanelWithCorners(g, menuBackgrounds, boxX, boxY, boxWidth, boxHeight);
                // A score of 400 or more passes. The failure text shows affection, while the pass
                // text shows totalScore and gradeText.
                if (affection <= 399) {
                    UiDraw.drawText(g, "没有通过", boxX + 10, boxY + 10, 16777215);
                    UiDraw.drawText(g, "魔女仪式的考验.", boxX + 10, boxY + 28, 16777215);
                    UiDraw.drawText(g, "总分: " + affection, boxX + 10, boxY + 56, 16777215);
                } else {
                    UiDraw.drawText(g, "您是合格的魔女", boxX + 10, boxY + 10, 16777215);
                    UiDraw.drawText(g, "恭喜你.", boxX + 10, boxY + 28, 16777215);
                    UiDraw.drawText(g, "总分: " + totalScore, boxX + 10, boxY + 56, 16777215);
                    UiDraw.drawText(g, "等级: " + gradeText, boxX + 10, boxY + 74, 16777215);
                }
                break;
            }
            case 151:
                paintBackdrop(g);
                UiDraw.drawImageIfPresent(g, endImage, (MMain.screenWidth - endImage.getWidth()) / 2, (MMain.screenHeight - endImage.getHeight()) / 2);
                break;
            default:
                break;
        }
    }
}
