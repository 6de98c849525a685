import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StudyScene extends GameCanvas {

    public static final int[][][] bounds = {{{3, 55}, {6, 80}}, {{3, 200}, {6, 230}}, {{0, 100}, {1, 50}}, {{0, 250}, {1, 200}}, {{4, 50}, {2, 60}}, {{4, 80}, {2, 250}}};

    public static final byte[] costTable = {6, 10, 14, 7, 11, 15, 5, 9, 13, 6, 9, 12};

    public static final byte[] altTrainingCosts = {8, 12, 8, 12, 10, 15};

    public int animFrame;

    public static int choice;

    public static int lastGain;

    public static int choiceCount = 0;

    public static int money;

    public static int incomeRate;

    public static String[] choiceTexts;

    public static int dialogCount = 0;

    public static int dialogIndex;

    public static int textScroll;

    public static String[] messages;

    public static int charIndex;

    public static short[] statValues = new short[12];

    public static int currentActionIndex;

    public static String[] charSuffixes = new String[3];

    public static int[] dialogCharacters;

    public static byte[] moods = new byte[4];

    public static Image backgroundImage;

    public static Image frameImage;

    public static Image[] backImages;

    public static Image[] heartImages;

    public static Image[] dayImages;

    public static Image[] digitImages;

    public static int level;

    public static int[][] actionQueue = new int[4][2];

    public static int costLevel;

    public static int difficulty;

    public static int[] equipChoiceIds;

    public static int listCount;

    public static int[][] actionRequirements = new int[4][3];

    public static int current;

    public static int total;

    public static int[] rangeValues;

    public static String[] eventTexts;

    public static int[] deltas;

    public static int[] amounts;

    public static int currentGroup;

    public static int affection;
    public void loadSpiritDay() {
        String studyTalk = readTextFile("txt/talk_spirit_day.txt");
        int leftMarker = 0;
        int rightMarker = 0;
        int talkIndex = 0;
        // The opening entry depends on the saved year; year 2005 selects "#1" and any other year
        // "#2". A second entry is appended once stat 4 reaches the year's threshold (60 in 2005,
        // 200 in 2006).
        int entryStart = studyTalk.indexOf(SaveManager.savedDate[0] != 2005 ? "#2\u56de" : "#1\u56de");
        int bodyStart = studyTalk.indexOf("$", entryStart) + 1;
        int bodyEnd = studyTalk.indexOf("---", entryStart);
        logBuffer.setLength(0);
        logBuffer.append(studyTalk.substring(bodyStart, bodyEnd));
        // Both entries are concatenated before parsing, so they play as one continuous dialog.
        if (SaveManager.savedDate[0] == 2005 && statValues[4] >= 60) {
            entryStart = studyTalk.indexOf("#150");
            bodyStart = studyTalk.indexOf("$", entryStart) + 1;
            bodyEnd = studyTalk.indexOf("---", entryStart);
            logBuffer.append(studyTalk.substring(bodyStart, bodyEnd));
        } else if (SaveManager.savedDate[0] == 2006 && statValues[4] >= 200) {
            entryStart = studyTalk.indexOf("#300");
            bodyStart = studyTalk.indexOf("$", entryStart) + 1;
            bodyEnd = studyTalk.indexOf("---", entryStart);
            logBuffer.append(studyTalk.substring(bodyStart, bodyEnd));
        }
        parseDialog(logBuffer.toString());
        finishTalkLoad();
        studyTalk = null;
        studyTalk = null;
        System.gc();
    }
    /**
     * A counter in 1..60 gives mood 1, in 61..100 mood 2, and anything else, including 0 or over
     * 100, gives mood 0.
     */
    public void updateMoods() {
        for (int i = 0; i < 4; i++) {
            if (SaveManager.counters[i] > 0 && SaveManager.counters[i] <= 60) {
                moods[i] = 1;
            } else if (60 < SaveManager.counters[i] && SaveManager.counters[i] <= 100) {
                moods[i] = 2;
            } else {
                moods[i] = 0;
            }
        }
    }
    public void loadStartTalk() {
        String studyTalk = readTextFile("txt/talk_SR_start.txt");
        int leftMarker = 0;
        int rightMarker = 0;
        int talkIndex = 0;
        int entryStart = studyTalk.indexOf("#Start");
        int bodyStart = studyTalk.indexOf("$", entryStart) + 1;
        int bodyEnd = studyTalk.indexOf("---", entryStart);
        logBuffer.setLength(0);
        logBuffer.append(studyTalk.substring(bodyStart, bodyEnd));
        // Adds one "&i" entry for each character with a nonzero mood, in index order.
        for (int i = 0; i < moods.length; i++) {
            if (moods[i] != 0) {
                entryStart = studyTalk.indexOf("&" + i);
                bodyStart = studyTalk.indexOf("$", entryStart) + 1;
                bodyEnd = studyTalk.indexOf("---", entryStart);
                logBuffer.append(studyTalk.substring(bodyStart, bodyEnd));
            }
        }
        parseDialog(logBuffer.toString());
        finishTalkLoad();
        studyTalk = null;
        studyTalk = null;
        System.gc();
    }
    public void loadEndTalk() {
        String studyTalk = readTextFile("txt/talk_SR_end.txt");
        int leftMarker = 0;
        int rightMarker = 0;
        int talkIndex = 0;
        int entryStart = studyTalk.indexOf("#Start");
        int bodyStart = studyTalk.indexOf("$", entryStart) + 1;
        int bodyEnd = studyTalk.indexOf("---", entryStart);
        logBuffer.setLength(0);
        logBuffer.append(studyTalk.substring(bodyStart, bodyEnd));
        for (int i = 0; i < moods.length; i++) {
            if (moods[i] > 0) {
                // Each active character contributes a success or failure line depending on whether
                // affection exceeds that character's rangeValues threshold.
                if (affection > rangeValues[i]) {
                    entryStart = studyTalk.indexOf("&S" + i);
                } else {
                    entryStart = studyTalk.indexOf("&F" + i);
                }
                bodyStart = studyTalk.indexOf("$", entryStart) + 1;
                bodyEnd = studyTalk.indexOf("---", entryStart);
                logBuffer.append(studyTalk.substring(bodyStart, bodyEnd));
            }
        }
        entryStart = studyTalk.indexOf("#End");
        bodyStart = studyTalk.indexOf("$", entryStart) + 1;
        bodyEnd = studyTalk.indexOf("---", entryStart);
        logBuffer.append(studyTalk.substring(bodyStart, bodyEnd));
        // The flunk entry is appended at three checkpoints whose affection thresholds rise from
        // 100 to 150 to 200.
        if ((SaveManager.savedDate[0] == 2005 && SaveManager.savedDate[1] == 9 && affection < 100) || (SaveManager.savedDate[0] == 2006 && SaveManager.savedDate[1] == 2 && affection < 150) || (SaveManager.savedDate[0] == 2006 && SaveManager.savedDate[1] == 9 && affection < 200)) {
            entryStart = studyTalk.indexOf("#flunk");
            bodyStart = studyTalk.indexOf("$", entryStart) + 1;
            bodyEnd = studyTalk.indexOf("---", entryStart);
            logBuffer.append(studyTalk.substring(bodyStart, bodyEnd));
        }
        parseDialog(logBuffer.toString());
        finishTalkLoad();
        studyTalk = null;
        studyTalk = null;
        System.gc();
    }
    public void loadTalk(String data, int characterIndex, String keyword) {
        String searchKey = null;
        if (data.indexOf("#" + characterIndex + "\u56de" + keyword) >= 0) {
            searchKey = characterIndex + "\u56de" + keyword;
        } else {
            searchKey = "#" + keyword;
        }
        int entryStart = data.indexOf(searchKey);
        int contentStart = data.indexOf("$", entryStart) + 1;
        int contentEnd = data.indexOf("---", entryStart);
        String content = data.substring(contentStart, contentEnd);
        parseDialog(content);
        finishTalkLoad();
        searchKey = null;
        searchKey = null;
        System.gc();
    }
    /**
     * Splits a '$'-separated talk body into choiceTexts with a speaker id per line in
     * dialogCharacters.
     */
    public static void parseDialog(String content) {
        System.out.println("1");
        int rightBracketIndex = 0;
        int currentCharacter = -1;
        choiceTexts = new String[50];
        dialogCharacters = new int[50];
        // Each chunk ends at the next '$'; content must end with '$' or indexOf returns -1 and
        // substring throws. dialogCount is not reset here, so it keeps counting from its previous
        // value into the fresh 50-slot arrays; more than 50 chunks overflow them.
        while (rightBracketIndex < content.length() - 1) {
            System.out.println("1.5");
            int leftBracketIndex = rightBracketIndex;
            rightBracketIndex = content.indexOf("$", rightBracketIndex);
            choiceTexts[dialogCount] = content.substring(leftBracketIndex, rightBracketIndex).trim();
            System.out.println("1.5.1");

            // A chunk starting with '[' names its speaker; findCharacterIndex returns 100 plus the
            // position in characterNames, or -1 when the name is not listed.
            if (choiceTexts[dialogCount].charAt(0) == '[') {
                dialogCharacters[dialogCount] = findCharacterIndex(choiceTexts[dialogCount]);
                System.out.println("studyDialogCharac[" + dialogCount + "] == " + dialogCharacters[dialogCount]);
            } else {
                dialogCharacters[dialogCount] = -1;
            }
            // A chunk with no recognised speaker inherits the last speaker seen, so consecutive
            // lines after one "[name]" tag stay attributed to that character.
            if (dialogCharacters[dialogCount] == -1) {
                dialogCharacters[dialogCount] = currentCharacter;
            }
            if (dialogCharacters[dialogCount] >= 0) {
                currentCharacter = dialogCharacters[dialogCount];
            }
            // A leading '_' overrides the speaker with the two digits that follow it; those three
            // characters are stripped from the shown text. This override does not update
            // currentCharacter, so later untagged lines still inherit the last bracketed speaker.
            if (choiceTexts[dialogCount].charAt(0) == '_') {
                choiceTexts[dialogCount].substring(1, 3);
                dialogCharacters[dialogCount] = Integer.parseInt(choiceTexts[dialogCount].substring(1, 3));
                choiceTexts[dialogCount] = choiceTexts[dialogCount].substring(3);
            }
            rightBracketIndex++;
            dialogCount++;
        }
        System.out.println("2");
    }
    public static int findCharacterIndex(String str) {
        String name = str.substring(1, str.indexOf("]"));
        for (int i = 0; i < characterNames.length; i++) {
            if (name.equals(characterNames[i])) return 100 + i;
        }
        return -1;
    }

    /**
     * Applies the queued action at currentActionIndex. Kind 0 is a study action: its effect row is
     * subject * 3 + cost band, e.g. subject 2 at band 1 uses row 7 and costs costTable[7] = 9.
     * Kind 1 is a job whose id is offset by 4 and whose row is band * 2 + rank.
     */
    public void applyPendingAction() {
        if (actionQueue[currentActionIndex][0] == 0) {
            costLevel = getBandIndex(actionQueue[currentActionIndex][1], SaveManager.itemCounts[actionQueue[currentActionIndex][1]]);
            deltas = new int[studyEffects[actionQueue[currentActionIndex][1] * 3 + costLevel].length];
            amounts = new int[studyEffects[actionQueue[currentActionIndex][1] * 3 + costLevel].length];
            int tableRow = actionQueue[currentActionIndex][1] * 3 + costLevel;
            // On difficulty 0 the full effect is added; otherwise integer halving drops odd
            // remainders, e.g. 5 becomes 2.
            if (difficulty == 0) {
                for (int i = 0; i < amounts.length; i++) {
                    amounts[i] += studyEffects[tableRow][i][1];
                }
            } else {
                for (int i = 0; i < amounts.length; i++) {
                    amounts[i] += studyEffects[tableRow][i][1] / 2;
                }
            }
            for (int i = 0; i < deltas.length; i++) {
                // Stats at 999 or above are frozen and record no delta for that entry.
                if (statValues[studyEffects[actionQueue[currentActionIndex][1] * 3 + costLevel][i][0]] >= 999) continue;
                deltas[i] += amounts[i];
                statValues[studyEffects[actionQueue[currentActionIndex][1] * 3 + costLevel][i][0]] = (short) (statValues[studyEffects[actionQueue[currentActionIndex][1] * 3 + costLevel][i][0]] + amounts[i]);
            }
            money -= costTable[actionQueue[currentActionIndex][1] * 3 + costLevel];
            // Only these exact counts bump the subject counter, so the bonus fires once as each
            // threshold is reached rather than on every action.
            if (SaveManager.itemCounts[actionQueue[currentActionIndex][1]] == 2 || SaveManager.itemCounts[actionQueue[currentActionIndex][1]] == 7 || SaveManager.itemCounts[actionQueue[currentActionIndex][1]] == 9) {
                SaveManager.counters[actionQueue[currentActionIndex][1]] += 5;
            } else if (SaveManager.itemCounts[actionQueue[currentActionIndex][1]] == 15) {
                SaveManager.counters[actionQueue[currentActionIndex][1]] += 10;
            }
            // Same thresholds as updateMoods, but the middle branch omits the lower bound, so any
            // counter of 0 or below also ends up as mood 2 here.
            if (SaveManager.counters[actionQueue[currentActionIndex][1]] > 0 && SaveManager.counters[actionQueue[currentActionIndex][1]] <= 60) {
                moods[actionQueue[currentActionIndex][1]] = 1;
            } else if (SaveManager.counters[actionQueue[currentActionIndex][1]] <= 100) {
                moods[actionQueue[currentActionIndex][1]] = 2;
            } else {
                moods[actionQueue[currentActionIndex][1]] = 0;
            }
        } else if (actionQueue[currentActionIndex][0] == 1) {
            costLevel = classifyRank(actionQueue[currentActionIndex][1] - 4);
            int band = actionQueue[currentActionIndex][1] - 4;
            int bandRow = band * 2 + costLevel;
            deltas = new int[activityEffects[bandRow].length];
            for (int i = 0; i < activityEffects[bandRow].length; i++) {
                if (statValues[activityEffects[(actionQueue[currentActionIndex][1] - 4) * 2 + costLevel][i][0]] >= 999) continue;
                if (activityEffects[bandRow][i][1] > 0) {
                    statValues[activityEffects[bandRow][i][0]] = (short) (statValues[activityEffects[bandRow][i][0]] + activityEffects[bandRow][i][1]);
                    deltas[i] += activityEffects[bandRow][i][1];
                    continue;
                }
                // Negative effects are applied in full only when the stat can absorb them;
                // otherwise the stat is clamped to 0 and the delta records just the amount
                // actually removed, e.g. stat 3 with effect -5 gives delta -3.
                if (statValues[activityEffects[bandRow][i][0]] >= -activityEffects[bandRow][i][1]) {
                    statValues[activityEffects[bandRow][i][0]] = (short) (statValues[activityEffects[bandRow][i][0]] + activityEffects[bandRow][i][1]);
                    deltas[i] += activityEffects[bandRow][i][1];
                    continue;
                }
                if (statValues[activityEffects[bandRow][i][0]] < -activityEffects[bandRow][i][1]) {
                    deltas[i] += -statValues[activityEffects[bandRow][i][0]];
                    statValues[activityEffects[bandRow][i][0]] = (short) (statValues[activityEffects[bandRow][i][0]] - statValues[activityEffects[bandRow][i][0]]);
                    continue;
                }
                statValues[activityEffects[bandRow][i][0]] = 0;
                deltas[i] += 0;
            }
            // Pay for the job: difficulty 0 adds half again (8 becomes 12), difficulty 1 halves it
            // (15 becomes 7), any other value pays the base rate.
            incomeRate = altTrainingCosts[band * 2 + costLevel];
            if (difficulty == 0) {
                incomeRate += altTrainingCosts[band * 2 + costLevel] / 2;
            } else if (difficulty == 1) incomeRate = altTrainingCosts[band * 2 + costLevel] / 2;
            money += incomeRate;
            lastGain = incomeRate;
        }
        MMain.logStep(35555);
    }
    public void loadStats() {
        // Each of the four weeks gets three day markers: its start, start + 5 and start + 6, with
        // weeks 7 days apart.
        int baseDate = SaveManager.savedDate[2];
        for (int i = 0; i < 4; i++) {
            actionRequirements[i][0] = baseDate;
            actionRequirements[i][1] = baseDate + 5;
            actionRequirements[i][2] = baseDate + 6;
            baseDate += 7;
        }
        money = SaveManager.coins;
        for (int i = 0; i < statValues.length; i++) {
            statValues[i] = 0;
        }
        // The clear before the copy only matters if playerStats is shorter than statValues, in
        // which case the arraycopy throws anyway.
        System.arraycopy(SaveManager.playerStats, 0, statValues, 0, statValues.length);
    }

    /**
     * Maps affection to a level from 0 to 4: below 20 is 0, below half the total is 1, then 2 up
     * to the total, and 3 at or above it. The final branch is reached only when current is at
     * least total*100/51 yet below total. The result is also written to SaveManager.difficulty.
     */
    public static void setAffectionLevel(int affection_current, int affection_total) {
        StudyScene.current = affection_current;
        StudyScene.total = affection_total;
        if (StudyScene.current < 20) {
            level = 0;
        } else if (StudyScene.current < StudyScene.total / 2) {
            level = 1;
        } else if (StudyScene.current < (StudyScene.total * 100) / 51 && StudyScene.current < StudyScene.total) {
            level = 2;
        } else if (StudyScene.current >= StudyScene.total) {
            level = 3;
        } else {
            level = 4;
            choiceCount = 2;
        }
        SaveManager.difficulty = level;
    }
    /**
     * Rolls an outcome: 0 or 1 for type 0 by index, and 0, 1 or 2 for type 1 based on the two
     * bound checks for the current job row.
     */
    public static int chooseResult(int type, int index) {
        int result = 0;
        if (type == 0) {
            if (index == 2) {
                if (MMain.randomInt(100) < 20) {
                    result = 1;
                } else {
                    result = 0;
                }
            } else if (index == 3) {
                if (MMain.randomInt(100) < 40) {
                    result = 1;
                } else {
                    result = 0;
                }
            } else if (index == 4) {
                if (MMain.randomInt(100) < 80) {
                    result = 1;
                } else {
                    result = 0;
                }
            }
        } else if (type == 1) {
            int charIndex = actionQueue[currentActionIndex][1] - 4;
            int nextIndex = charIndex * 2 + classifyRank(charIndex);
            if (index == 2) {
                if (MMain.randomInt(100) < 50) {
                    result = 1;
                } else {
                    result = 0;
                }
            }
            // Each bounds row pairs two (stat index, threshold) checks, e.g. row 0 tests stat 3 <
            // 55 and stat 6 < 80; failing both thresholds forces result 1.
            if (statValues[bounds[nextIndex][0][0]] < bounds[nextIndex][0][1] && statValues[bounds[nextIndex][1][0]] < bounds[nextIndex][1][1]) {
                result = 1;
            } else if (statValues[bounds[nextIndex][0][0]] >= bounds[nextIndex][0][1] && statValues[bounds[nextIndex][1][0]] >= bounds[nextIndex][1][1]) {
                if (statValues[bounds[nextIndex][0][0]] < bounds[nextIndex][0][1] && statValues[bounds[nextIndex][1][0]] < bounds[nextIndex][1][1]) {
                    int chance = 30;
                    if (index == 0) chance += 20;
                    if (MMain.randomInt(100) < chance) {
                        result = 0;
                    } else {
                        result = 2;
                    }
                }
            } else {
                int chance = 15;
                if (index == 0) chance += 15;
                if (MMain.randomInt(100) < chance) {
                    result = 0;
                } else {
                    result = 2;
                }
            }
            // Indices 3 and 4 always yield 1 for type 1, overriding any roll above.
            if (index == 3 || index == 4) result = 1;
        }

        return result;
    }
    /**
     * Expands '%' placeholders: %i is the player name, %d the affection, %u the next rangeValues
     * entry in order, and %c the charSuffixes taken from index 2 downward. The loop restarts its
     * search after each substitution on the rewritten buffer and returns once no '%' remains.
     */
    static String formatText(String buffer, int extra) {
        int index;
        logBuffer.setLength(0);
        logBuffer = new StringBuffer(buffer);
        int valueIndex = 0;
        int suffixIndex = 2;
        int position = -1;
        do {
            // 37 is '%', the placeholder marker
            if ((position = buffer.indexOf(37, position + 1)) < 0) {
                logBuffer.setLength(0);
                System.gc();
                return buffer;
            }
            // Each case replaces two characters, or three for %i followed by the suffix character,
            // so the search position stays valid for the shifted text.
            switch (buffer.charAt(position + 1)) {
                case 'i':
                    // final-consonant index of the last Hangul syllable of the player name
                    index = (SaveManager.playerName.charAt(SaveManager.playerName.length() - 1) - 44032) % 588 % 28;
                    if (buffer.charAt(position + 2) == '\u662f') {
                        logBuffer.delete(position, position + 3);
                        logBuffer.insert(position, SaveManager.playerName + (index <= 0 ? '\u662f' : '\u662f') + "");
                    } else {
                        logBuffer.delete(position, position + 2);
                        logBuffer.insert(position, SaveManager.playerName);
                    }
                    buffer = logBuffer.toString();
                    break;
                case 'd':
                    logBuffer.delete(position, position + 2);
                    logBuffer.insert(position, affection);
                    buffer = logBuffer.toString();
                    break;
                case 'u':
                    logBuffer.delete(position, position + 2);
                    logBuffer.insert(position, rangeValues[valueIndex++]);
                    buffer = logBuffer.toString();
                    break;
                case 'c':
                    logBuffer.delete(position, position + 2);
                    logBuffer.insert(position, charSuffixes[suffixIndex]);
                    --suffixIndex;
                    buffer = logBuffer.toString();
            }
        } while (true);
    }
    public void loadBackground(int backIndex) {
        this.animFrame = backIndex;
        // Images load only on first use, so later calls keep the first backIndex's images while
        // animFrame still updates.
        if (backImages == null) {
            backImages = new Image[4];
            MMain.loadNumberedImages(backImages, backImages.length, "res/BACK_IMG/IMG_BACK_" + backIndex + ".mbm");
        }
    }
    public void loadMenuImages() {
        if (frameImage == null) {
            frameImage = MMain.loadImage("MImg/IMG_MENU_DATE");
            digitImages = new Image[10];
            MMain.loadNumberedImages(digitImages, digitImages.length, "res/MImg/sNum.mbm");
            heartImages = new Image[10];
            MMain.loadNumberedImages(heartImages, heartImages.length, "res/MImg/month.mbm");
            dayImages = new Image[10];
            MMain.loadNumberedImages(dayImages, dayImages.length, "res/MImg/day.mbm");
        }
    }
    public static void drawIcons(Graphics g, int y, int leftIcon, int rightIcon) {
        if (leftIcon != -1) {
            UiDraw.drawImageIfPresent(g, buttonImages[leftIcon], 0, y - 2);
        }
        if (rightIcon != -1) {
            UiDraw.drawImageIfPresent(g, buttonImages[rightIcon], drawX + MMain.screenWidth - buttonImages[rightIcon].getWidth(), y - 2);
        }
    }
    public void loadFaceImage(int talkMode) {
        int[] faceIds = {6, 4, 2};
        backgroundImage = MMain.loadImage("FACE_IMG/npc_0" + faceIds[talkMode]);
        faceIds = null;
    }
    /**
     * Gathers up to five owned entries: flags 0..4 for mode 0, otherwise flags 9..13. listCount is
     * how many were found.
     */
    public void collectSelected(int mode) {
        listCount = 0;
        int i = 0;
        if (mode == 0) {
            equipChoiceIds = new int[5];
            for (i = 0; i < 5; i++) {
                if (SaveManager.flags[i] <= 0) continue;
                equipChoiceIds[listCount] = i;
                ++listCount;
            }
        } else {
            equipChoiceIds = new int[5];
            for (i = 9; i < 14; i++) {
                if (SaveManager.flags[i] <= 0) continue;
                equipChoiceIds[listCount] = i;
                ++listCount;
            }
        }
    }
    public void initDialog() {
        dialogIndex = 0;
        // Wraps the first line to the drawable width minus an 8-pixel margin, at most 2 lines per
        // page.
        messages = wrapText(choiceTexts[dialogIndex], drawWidth - 8, 2);
        textScroll = 0;
        charIndex = 0;
        choice = -1;
        startDialog();
    }
    public void loadShopTalk() {
        System.out.println("load shop start");
        // Entry counts per shop group; currentGroup must be 0..2.
        int[] counts = {11, 7, 11};
        eventTexts = new String[counts[currentGroup]];
        System.out.println("store_talk == " + eventTexts.length);
        resourceLoader.readFieldsLenient(eventTexts, "txt/talk_sun_store_" + currentGroup + ".txt", true);
        System.out.println("load shop over");
    }
}
