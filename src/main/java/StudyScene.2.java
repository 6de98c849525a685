import javax.microedition.lcdui.Image;

/**
 * Screen holding the closing-stage scripted dialogs, ending selection, festival ranking and final
 * grade; all state is static, so values persist across instances.
 */
public class StudyScene extends GameCanvas {

    public void onProgress(int j) {
        MMain.logStep(0xf4240);
        // Screens up to 140 pixels high use a 2-row grid and a 112-pixel icon area; taller screens
        // use 3 rows and 140 pixels.
        gridRows = MMain.screenHeight <= 140 ? 2 : 3;
        dialogWidth = 128;
        dialogHeight = 50;
        // Panels are centred, e.g. on a 176x208 screen the 128x50 dialog sits at (24, 79).
        panelX = (MMain.screenWidth - dialogWidth) / 2;
        panelY = (MMain.screenHeight - dialogHeight) / 2;
        detailWidth = 90;
        iconHeight = gridRows != 2 ? 0x8c : 0x70;
        iconX = (MMain.screenWidth - detailWidth) / 2;
        iconY = (MMain.screenHeight - iconHeight) / 2;
        MMain.logStep(2);
        SaveManager.loadSaveIndex();
        for( int i = 0; i < 3;i++ ) {
            System.out.println( i + ": " + SaveSlotIndex.slotDates[i] );
            System.out.println( i + ": " + SaveSlotIndex.slotScores[i] );
            System.out.println( i + ": " + SaveSlotIndex.slotNames[i] );
        }
        MMain.logStep(3);
        // Moods are cleared before changeMode so festival and ending talks start with no mood
        // sections.
        for(int k = 0; k < moods.length; k++)
            moods[k] = 0;

        System.gc();
        changeMode(0);
    }

    public void releaseBaseImages() {
        // Dropping the references lets the following System.gc reclaim the images; anything
        // drawing them afterwards must reload them first.
        bgImages = null;
        frameImages = null;
        frameIcon = null;
        bubbleImages = null;
        faceImages = null;
        arrowImages = null;
        goodImg = null;
        capIcon = null;
        chanceImg = null;
        buttonImages2 = null;
        footerBar = null;
        mainTextImages = null;
        heroDressImg = null;
        npcFaceImgs = null;
        arrowImage = null;
        okImage = null;
        charImages = null;
        heroFaceImage = null;
        frameImage = null;
        dayImages = null;
        heartImages = null;
        digitImages = null;
        textImage = null;
        backImages2 = null;
        backImages = null;
        System.gc();
    }

    public void releaseExtraImages() {
        animFrames = null;
        accessoryIcon = null;
        badgeIcons = null;
        gemImage = null;
        bottleImg = null;
        brushImg = null;
        bowIcon = null;
        highGoodIcon = null;
        lowEvilIcon = null;
        highEvilIcon = null;
        dotImages = null;
        borderImage = null;
        glowImage = null;
        System.gc();
    }

    public void computeGrade() {
        // slotOrder lists stats 0..6 exactly once, so the order changes nothing in the sum;
        // totalScore is not reset here, so a second call adds on top of the old total.
        for(int i = 0; i < slotOrder.length; i++)
            totalScore += statValues[slotOrder[i]];
        // Stat 10 counts four times, e.g. 50 adds 200.
        totalScore += statValues[10] * 4;
        int j = 0;
        int k = 0;
        // Every counter of at least 100 adds a flat 100 on top of half the sum of all four; e.g.
        // counters 120, 80, 100, 40 give 200 + 340/2 = 370.
        for(int l = 0; l < 4; l++) {
            j += SaveManager.counters[l];
            if(SaveManager.counters[l] >= 100)
                k += 100;
        }
        totalScore += k + j / 2;
        // Endings 1..4 with variant 1 add 300, any other result subtracts 200.
        if((endingId == 1 || endingId == 2 || endingId == 3 || endingId == 4) && endingVariant == 1)
            totalScore += 300;
        else
            totalScore -= 200;
        // The upper bounds repeat what the earlier branches already exclude; each grade starts at
        // its lower bound, e.g. 4000..4499 is "A+".
        if(totalScore >= 6500)
            gradeText = "SSS";
        else if(totalScore >= 5500 && totalScore < 6500)
            gradeText = "SS";
        else if(totalScore >= 4500 && totalScore < 5500)
            gradeText = "S";
        else if(totalScore >= 4000 && totalScore < 4500)
            gradeText = "A+";
        else if(totalScore >= 3500 && totalScore < 4000)
            gradeText = "A";
        else if(totalScore >= 2500 && totalScore < 3500)
            gradeText = "B";
        else if(totalScore >= 2000 && totalScore < 2500)
            gradeText = "C";
        else if(totalScore >= 1500 && totalScore < 2000)
            gradeText = "D";
        else
            gradeText = "F";
    }

    public void showEndingTalk() {
        short best = 0;
        // Strict "<" keeps the first of equal stats, so ties go to the lower index; endingVariant
        // is only set when a new best is found, so if all four stats are 0 it keeps its old value.
        for(int i = 0; i < 4; i++)
            if(best < statValues[i]) {
                best = statValues[i];
                endingId = i + 1;
                if(500 < affection)
                    endingVariant = 1;
                else
                    endingVariant = 0;
            }

        // A best stat under 450 forces ending 5 with no variant, whatever was chosen above.
        if(best < 450) {
            endingId = 5;
            endingVariant = 0;
        }
        // This check runs after the best-stat check and overrides it: when stat 10 is below 40 the
        // ending is always 5, and the variant depends on affection (451..550 gives 1, above 550
        // gives 2, otherwise the earlier value stays).
        if(statValues[10] < 40) {
            endingId = 5;
            if(451 <= affection && affection <= 550)
                endingVariant = 1;
            else
            if(550 < affection)
                endingVariant = 2;
        }
        String s = readTextFile("txt/talk_ending0.txt");
        int marker = 0;
        int from = 0;
        int to = 0;
        logBuffer.setLength(0);
        logBuffer.append(s);
        s = readTextFile("txt/talk_ending" + endingId + ".txt");
        marker = s.indexOf("#" + endingId);
        // indexOf returns -1 when a marker or '$' is missing, so from becomes 0 and substring may
        // take text from the file start or throw; every section lookup in this class shares this
        // rule.
        from = s.indexOf("$", marker) + 1;
        to = s.indexOf("---", marker);
        logBuffer.append(s.substring(from, to));
        if(endingVariant > 0) {
            // The variant marker is the ending id followed directly by the variant digit, e.g.
            // ending 3 variant 1 looks up "#31".
            marker = s.indexOf("#" + endingId + endingVariant);
            from = s.indexOf("$", marker) + 1;
            to = s.indexOf("---", marker);
            logBuffer.append(s.substring(from, to));
        }
        parseDialog(logBuffer.toString());
        beginDialog();
        String unusedText = null;
        s = null;
        System.gc();
    }

    public void showFestivalStart() {
        System.out.println("beautiul_start");
        updateMoods();
        String s = readTextFile("txt/talk_festival_Start" + choiceResult + ".txt");
        int i = 0;
        int j = 0;
        int k = 0;
        int marker = s.indexOf("#Start");
        int from = s.indexOf("$", marker) + 1;
        int to = s.indexOf("---", marker);
        logBuffer.setLength(0);
        logBuffer.append(s.substring(from, to));
        // Any year other than 2005 or 2006 leaves marker at the "#Start" position, so the "#Start"
        // section would be appended twice.
        if(SaveManager.savedDate[0] == 2005)
            marker = s.indexOf("#1\u6B21");
        else if(SaveManager.savedDate[0] == 2006)
            marker = s.indexOf("#2\u6B21");
        from = s.indexOf("$", marker) + 1;
        to = s.indexOf("---", marker);
        logBuffer.append(s.substring(from, to));
        for(int slot = 0; slot < moods.length; slot++)
            if(moods[festivalTable[choiceResult * 12 + slot * 3]] != 0) {
                marker = s.indexOf("&" + festivalTable[choiceResult * 12 + slot * 3]);
                from = s.indexOf("$", marker) + 1;
                to = s.indexOf("---", marker);
                logBuffer.append(s.substring(from, to));
            }

        marker = s.indexOf("#End");
        from = s.indexOf("$", marker) + 1;
        to = s.indexOf("---", marker);
        logBuffer.append(s.substring(from, to));
        parseDialog(logBuffer.toString());
        beginDialog();
    }

    public void buildRanking() {
        rankTable = new int[5][2];
        // the last row is the player, marked by -1
        rankTable[4][0] = -1;
        // Player score is affection plus a random bonus, and affection itself is updated to that
        // result, so calling this again keeps raising it.
        rankTable[4][1] = affection + MMain.randomInt(10);
        affection = rankTable[4][1];
        for(int i = 0; i < 4; i++) {
            if(SaveManager.savedDate[0] == 2005) {
                // 2005 takes the second column of the festival row, 2006 the third; e.g. festival
                // 0 row 0 gives character 2 with 330 or 660.
                rankTable[i][0] = festivalTable[choiceResult * 12 + i * 3];
                rankTable[i][1] = festivalTable[choiceResult * 12 + i * 3 + 1];
            } else if(SaveManager.savedDate[0] == 2006) {
                rankTable[i][0] = festivalTable[choiceResult * 12 + i * 3];
                rankTable[i][1] = festivalTable[choiceResult * 12 + i * 3 + 2];
            }
            rankTable[i][1] += MMain.randomInt(10);
        }

        // sort by score, highest first
        if(rankTable.length > 1) {
            // Bubble sort with a fixed number of passes (length - 1) over five rows; it is enough
            // to put the highest score first.
            for(int j = 1; j < rankTable.length; j++) {
                for(int k = 1; k < rankTable.length; k++)
                    if(rankTable[k][1] > rankTable[k - 1][1]) {
                        int tmpId = rankTable[k - 1][0];
                        int tmpScore = rankTable[k - 1][1];
                        rankTable[k - 1][0] = rankTable[k][0];
                        rankTable[k - 1][1] = rankTable[k][1];
                        rankTable[k][0] = tmpId;
                        rankTable[k][1] = tmpScore;
                    }

            }

        }
        // Only the first charSuffixes.length (3) places get names; rankSlot stays at its earlier
        // value if the player is not in the top three.
        for(int i = 0; i < charSuffixes.length; i++)
            if(rankTable[i][0] == -1) {
                charSuffixes[i] = SaveManager.playerName;
                rankSlot = i + 1;
            } else {
                charSuffixes[i] = characterNames[rankTable[i][0]];
            }

        // Uses the winner's score, e.g. 660 gives 66 ticks.
        maxTicks = rankTable[0][1] / 10;
        System.gc();
    }

    public void showFestivalEnd() {
        String s = readTextFile("txt/talk_festival_End" + choiceResult + ".txt");
        int i = 0;
        int j = 0;
        int k = 0;
        logBuffer.setLength(0);
        if(SaveManager.savedDate[0] == 2005) {
            int marker = s.indexOf("#1\u6B21");
            int from = s.indexOf("$", marker) + 1;
            int to = s.indexOf("---", marker);
            logBuffer.append(s.substring(from, to));
        } else {
            int marker = s.indexOf("#2\u6B21");
            int from = s.indexOf("$", marker) + 1;
            int to = s.indexOf("---", marker);
            logBuffer.append(s.substring(from, to));
        }
        int marker = s.indexOf("#Start");
        int from = s.indexOf("$", marker) + 1;
        int to = s.indexOf("---", marker);
        logBuffer.append(s.substring(from, to));
        int rankMarker;
        // A rankSlot of 0 or below selects the "#R0" section, used when the player did not place.
        if(rankSlot > 0)
            rankMarker = s.indexOf("#R" + rankSlot);
        else
            rankMarker = s.indexOf("#R0");
        int rankFrom = s.indexOf("$", rankMarker) + 1;
        int rankTo = s.indexOf("---", rankMarker);
        logBuffer.append(s.substring(rankFrom, rankTo));
        String result = logBuffer.toString();
        System.out.println(new StringBuffer().append("resultStr.length = ").append(result.length()).toString());

        System.out.println("error1");
        parseDialog(result);
        System.out.println("error2");
        beginDialog();
        String unusedText = null;
        s = null;
        System.gc();
    }

    public void showWitchCeremony() {
        String s = readTextFile("txt/talk_witch_ceremony.txt");
        int i = 0;
        int j = 0;
        int k = 0;
        int marker = s.indexOf("#Start");
        int from = s.indexOf("$", marker) + 1;
        int to = s.indexOf("---", marker);
        logBuffer.setLength(0);
        logBuffer.append(s.substring(from, to));
        for(int slot = 0; slot < moods.length; slot++)
            if(moods[slot] != 0) {
                int moodMarker = s.indexOf("&" + slot);
                int moodFrom = s.indexOf("$", moodMarker) + 1;
                int moodTo = s.indexOf("---", moodMarker);
                logBuffer.append(s.substring(moodFrom, moodTo));
            }

        parseDialog(logBuffer.toString());
        beginDialog();
        String unusedText = null;
        s = null;
        System.gc();
    }

    public void showEndingStart() {
        String s = readTextFile("txt/talk_ending_start.txt");
        int i = 0;
        int j = 0;
        int k = 0;
        int marker = s.indexOf("#Start");
        int from = s.indexOf("$", marker) + 1;
        int to = s.indexOf("---", marker);
        logBuffer.setLength(0);
        logBuffer.append(s.substring(from, to));
        for(int slot = 0; slot < moods.length; slot++)
            if(moods[slot] != 0) {
                int moodMarker = s.indexOf("&" + slot);
                int moodFrom = s.indexOf("$", moodMarker) + 1;
                int moodTo = s.indexOf("---", moodMarker);
                logBuffer.append(s.substring(moodFrom, moodTo));
            }

        // The first "#R" match is the first section whose marker starts with "#R", appended as a
        // common intro before the ending-specific "#R" + endingIndex section.
        int resultMarker = s.indexOf("#R");
        int resultFrom = s.indexOf("$", resultMarker) + 1;
        int resultTo = s.indexOf("---", resultMarker);
        logBuffer.append(s.substring(resultFrom, resultTo));
        resultMarker = s.indexOf("#R" + endingIndex);
        resultFrom = s.indexOf("$", resultMarker) + 1;
        resultTo = s.indexOf("---", resultMarker);
        logBuffer.append(s.substring(resultFrom, resultTo));
        parseDialog(logBuffer.toString());
        beginDialog();
        String unusedText = null;
        s = null;
        System.gc();
    }

    public void showHeroBirthday() {
        String s = readTextFile("txt/talk_hero_birthday.txt");
        int i = 0;
        int j = 0;
        int k = 0;
        int found = 0;
        logBuffer.setLength(0);
        // Each counter above 30 applies the bonus row picked through flagIndex, which swaps pairs
        // (0<->1, 2<->3), bumps stage and that flag, and adds the "#" + c section.
        for(int c = 0; c < SaveManager.counters.length; c++)
            if(30 < SaveManager.counters[c]) {
                found = 1;
                // bonus table rows hold (stat index, amount) pairs
                for(int b = 0; b < statBonusTable[flagIndex[c]].length / 2; b++) {
                    // Bonus rows are read in (stat index, amount) pairs, so an odd trailing entry
                    // is ignored.
                    statValues[statBonusTable[flagIndex[c]][b * 2]] += statBonusTable[flagIndex[c]][b * 2 + 1];
                }

                SaveManager.stage++;
                SaveManager.flags[flagIndex[c]]++;
                int marker = s.indexOf("#" + c);
                int from = s.indexOf("$", marker) + 1;
                int to = s.indexOf("---", marker);
                logBuffer.append(s.substring(from, to));
            }

        // "#NOT_FR" is used only when no counter passed 30.
        if(found == 0) {
            int marker = s.indexOf("#NOT_FR");
            int from = s.indexOf("$", marker) + 1;
            int to = s.indexOf("---", marker);
            logBuffer.append(s.substring(from, to));
        }
        parseDialog(logBuffer.toString());
        beginDialog();
        String unusedText = null;
        s = null;
        System.gc();
    }

    public void showEventTalk(int i) {
        String s = readTextFile("txt/talk_event.txt");
        int j = 0;
        int k = 0;
        int l = 0;
        // a section runs from the '$' after its marker up to the next "---"
        int marker = s.indexOf("#" + i);
        parseDialog(s.substring(s.indexOf("$", marker) + 1, s.indexOf("---", marker)));
        beginDialog();
        String unusedText = null;
        s = null;
        System.gc();
    }

    public void showEventQTalk(int i, int j) {
        String s = readTextFile("txt/talk_eventQ.txt");
        int k = 0;
        int l = 0;
        int m = 0;
        // The two ints are joined as text, so (1, 23) and (12, 3) both look up "#123".
        int marker = s.indexOf("#" + i + j);
        parseDialog(s.substring(s.indexOf("$", marker) + 1, s.indexOf("---", marker)));
        beginDialog();
        String unusedText = null;
        s = null;
        System.gc();
    }

    public void showEtcEventTalk(int i) {
        String s = readTextFile("txt/talk_etc_event.txt");
        int j = 0;
        int k = 0;
        int l = 0;
        int marker = s.indexOf("#" + i);
        parseDialog(s.substring(s.indexOf("$", marker) + 1, s.indexOf("---", marker)));
        beginDialog();
        String unusedText = null;
        s = null;
        System.gc();
    }

    public void showWitchFestivalTalk(int i) {
        String s = readTextFile("txt/talk_witch_festival.txt");
        int j = 0;
        int k = 0;
        int l = 0;
        int marker = s.indexOf("#" + i);
        parseDialog(s.substring(s.indexOf("$", marker) + 1, s.indexOf("---", marker)));
        beginDialog();
        String unusedText = null;
        s = null;
        System.gc();
    }

    public String readTextFile(String path)  {
        Object resourceloader = null;
        // Text is passed through formatText before any marker search, so markers must survive that
        // formatting.
        String text = resourceLoader.loadText(path);
        text = formatText(text, text.length());
        return text;
    }

    public void showNpcBirthday() {
        String s = readTextFile("txt/talk_npc_birthday.txt");
        int i = 0;
        int j = 0;
        int k = 0;
        int marker = s.indexOf("#" + birthdayIndex);
        parseDialog(s.substring(s.indexOf("$", marker) + 1, s.indexOf("---", marker)));
        beginDialog();
        String unusedText = null;
        s = null;
        System.gc();
    }

    public static final int[] slotOrder = {
        0, 1, 3, 2, 5, 4, 6
    };
    public static final byte[] flagIndex = {
        1, 0, 3, 2
    };

    // per festival, four rows of (character, score in 2005, score in 2006)
    public static final int[] festivalTable = new int[] {
        2, 330, 660, 0, 280, 560, 1, 230, 360, 3, 
        180, 460, 0, 350, 700, 3, 300, 540, 2, 250, 
        620, 1, 200, 460, 3, 280, 550, 0, 240, 480, 
        2, 200, 350, 1, 160, 400
    };
    
    public static int gridRows;
    public static int endingIndex, endingId, endingVariant, totalScore;
    public static String gradeText;
    public static int choiceResult, rankSlot, affection, birthdayIndex;
    public static int panelX;
    public static int panelY;
    public static int dialogWidth;
    public static int dialogHeight;
    public static int iconX;
    public static int iconY;
    public static int detailWidth;
    public static int iconHeight;
    public static int[][] rankTable;

    public static String charSuffixes[] = new String[3];
    public static byte moods[] = new byte[4];
    public static short statValues[] = new short[12];
    public static int maxTicks;


    public static Image bgImages[];
    public static Image frameImages[];
    public static Image frameIcon;
    public static Image bubbleImages[];
    public static Image faceImages[];
    public static Image goodImg;
    public static Image capIcon;
    public static Image bowIcon;
    public static Image arrowImages[];
    public static Image chanceImg;
    public static Image buttonImages2[];
    public static Image footerBar;
    public static Image mainTextImages[];
    public static Image frameImage;
    public static Image heroDressImg;
    public static Image heroFaceImage;
    public static Image npcFaceImgs[];
    public static Image arrowImage;
    public static Image okImage;
    public static Image charImages[];
    public static Image backImages[];
    public static Image heartImages[];
    public static Image dayImages[];
    public static Image digitImages[];
    public static Image textImage;
    public static Image backImages2[];
    
    public static Image animFrames[];
    public static Image accessoryIcon;
    public static Image badgeIcons[];
    public static Image gemImage;
    public static Image bottleImg;
    public static Image brushImg;
    public static Image highGoodIcon;
    public static Image lowEvilIcon;
    public static Image highEvilIcon;
    public static Image dotImages[];
    public static Image borderImage;
    public static Image glowImage;
}
