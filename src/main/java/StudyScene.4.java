import javax.microedition.lcdui.Image;

public class StudyScene extends GameCanvas
{
    public static final String statNames[] = {
        "\u77E5\u8BC6", "\u9B54\u529B", "\u719F\u7EC3", "\u6F5C\u529B", "\u611F\u53D7",
        "\u5E38\u8BC6", "\u4F53\u529B", "\u75B2\u52B3", "\u8EAB\u9AD8", "\u4F53\u91CD"
    };

    public static final short itemPrices[] = {
        40, 40, 40, 40, 300, 30, 80, 60, 300, 0, 90, 250, 330, 500
    };

    public static final int bonusMoney[] = {
        1000, 500, 300
    };
    
    public static final int bonusPoints[] = {
        10, 5, 2
    };
    
    public static final String resultNames[] = {
        "\u6210\u529F", "\u5931\u8D25", "\u666E\u901A"
    };

    public static final String activityNames[] = {
        "\u4fee\u4e60", "\u7ecf\u5386"
    };
    
    public static final byte staminaCosts[] = {
        -15, -30
    };
    
    public static final byte dailyRewards[] = {
        0, 5, 15
    };

    public static final int rangeBases[] = {
        180, 140, 153, 165, 310, 264, 280, 298, 440, 361, 388, 400, 570, 442, 477, 489
    };

    public static final int backgroundIndices[] = {
        3, 2, 0, 2, 2
    };

    public static int gradeLevel;
    public static int battleCounter;
    public static boolean eventPending;
    public static boolean endingFlag;
    public static int choiceResult;
    public static int itemIndex;
    public static boolean[] choiceFlags;
    public static String[] eventTexts;
    public static int bonusOffset;
    public static int progressStep;
    public static int spellFrame;
    public static int mistakeCount = 0;
    public static int challengeRemaining;
    public static int challengeLength;
    public static int challengeIndex;
    public static int actionTimer;
    public static boolean challengeActive;
    public static short mainMenuIndex = 0;
    public static int money;
    public static int currentGroup;
    public static int cursor;
    public static int selectedOption;
    public static int level;
    public static int rankSlot;
    public static int affection;
    public static int choiceCount = 0;
    public static int currentActionIndex;
    public static int menuIndex3;
    public static int animFrame2;
    public static int difficulty;
    public static int dialogCount = 0;
    public static int textScroll;
    public static boolean confirmFlag;
    public static String[] infoLines;
    public static String[] messages;
    public static String infoMessage;
    public static int menuRowCount;
    public static int pageIndex;
    public static int inventoryCount;
    public static int[] equippedItemIds;
    public static int animCounter;
    public static String pendingText;
    public static int costPaid;
    public static int eventIndex;
    public static boolean actionCompleted;
    public static int[] skillLevels;
    public static int[] rangeValues;
    public static String[] equipDescriptions;
    public static byte eventTable[];
    public static int[][] actionQueue = new int[4][2];
    public static int[][] actionRequirements = new int[4][3];
    public static short[] statValues = new short[12];
    public static int cheatFlag;
    public static boolean dataLoaded;
    public static Image[] bgImages;
    public static Image[] bubbleImages;
    public static Image[] arrowImages;
    public static Image[] buttonImages2;
    public static Image footerBar;
    public static Image[] mainTextImages;
    public static Image heroFaceImage;
    public static Image[] cardIcons;
    public static Image arrowImage;
    public static Image okImage;
    public static Image[] eventImages;
    public static Image endImage;
    public static Image[] backImages;
    public static Image[] digitImages;
    public static Image[] abilityCursorImages;
    public static Image[] backImages2;

    // Switches the scene to the given mode and loads what that mode needs.
    private void changeMode(int i)
    {
        int j = i;
        System.out.println((new StringBuffer()).append("change mode").append(i).toString());
        // Collecting garbage before loading the next mode's images frees the memory held by the
        // previous mode.
        Runtime.getRuntime().gc();
        // The frame clock is reset so time spent loading does not count as elapsed animation time.
        super.lastFrameTime = currentTime;
        switch(i)
        {
        case 141:
            MMain.logStep(7000);
            showHourglassFrame(0);
            stopSound();
            // The flags are created once and persist across later entries to this mode.
            if(choiceFlags == null)
            {
                choiceFlags = new boolean[14];
                int i1 = 0;
                do
                {
                    if(i1 >= choiceFlags.length)
                        break;
                    choiceFlags[i1] = false;
                    i1++;
                } while(true);
            }
            MMain.logStep(7001);
            showHourglassFrame(1);
            loadBackground(2);
            MMain.logStep(7002);
            showHourglassFrame(2);
            loadMenuImages();
            MMain.logStep(7003);
            showHourglassFrame(7);
            cheatFlag = 0;
            
            MMain.logStep(7004);
            showHourglassFrame(8);
            buttonImages2 = new Image[8];
            MMain.loadNumberedImagesCopy(buttonImages2, buttonImages2.length, "res/sun/sun_menu.mbm");
            MMain.logStep(7005);
            
            break;

        case 0:
            MMain.logStep(80);
            
            // On difficulty 4, a stat 7 of at least 20 forces level 4 with two choices. Every
            // other case derives the level from stats 7 and 6.
            if(SaveManager.difficulty != 4)
            	{ setAffectionLevel(SaveManager.playerStats[7], SaveManager.playerStats[6]);}
            else
            {
                if(SaveManager.playerStats[7] >= 20)
                {
                    level = 4;
                    choiceCount = 2;
                } else
                {
                    setAffectionLevel(SaveManager.playerStats[7], SaveManager.playerStats[6]);
                }
            }
            // choiceCount is kept only at level 4 and reset to 0 otherwise.
            if(level != 4)
                choiceCount = 0;
            MMain.logStep(81);
            // Menu resources load only on the first entry. Later entries reuse the images already
            // held while backImages is null-checked.
            if(backImages == null)
            {
                MMain.activeScreen.showHourglassFrame(0);
                MMain.activeScreen.showHourglassFrame(1);
                loadBackground(0);
                MMain.logStep(83);
                footerBar = MMain.loadImage("MImg/IMG_SCHDULE_BAR");
                
                MMain.logStep(84);
                MMain.activeScreen.showHourglassFrame(2);
                
                MMain.activeScreen.showHourglassFrame(3);
                
                mainTextImages = new Image[5];
                
                MMain.loadNumberedImagesCopy(mainTextImages, mainTextImages.length, "res/MImg/mainTxt.mbm");
                MMain.logStep(86);
                MMain.activeScreen.showHourglassFrame(4);
                MMain.activeScreen.showHourglassFrame(5);
                mainMenuIndex = 0;
                loadMenuImages();
                MMain.logStep(87);
                MMain.activeScreen.showHourglassFrame(5);
                loadHeroDress();
            }
            MMain.logStep(88);
            // The level-4 face is reloaded each time this mode is entered.
            if(level == 4)
            {
				heroFaceImage = MMain.loadImage("FACE_IMG/hero_face_cf");	
				MMain.logStep(89);
            }
            
            if(level != 4)
                playSong("start_menu", true);
            else
                playSong("story", true);
            showingHourglassFrame = false;
            break;

        default:
            break;

        case 2:
            MMain.logStep(5555);
            skillLevels = new int[4];
            for(int j2 = 0; j2 < skillLevels.length; j2++)
                skillLevels[j2] = SaveManager.itemCounts[j2];

            MMain.logStep(5556);
            MMain.activeScreen.showHourglass();
            showingHourglass = false;
            
            MMain.logStep(5557);
            cardIcons = new Image[9];
            
            MMain.loadNumberedImagesCopy(cardIcons, cardIcons.length, "res/schdule_icon/icon.mbm");
            MMain.logStep(5558);
            okImage = MMain.loadImage("schdule_icon/okImg");
            MMain.logStep(5559);
            arrowImage = MMain.loadImage("schdule_icon/check_bar");
            MMain.logStep(5560);
            menuIndex3 = 0;
            cursor = 0;
            selectedOption = 0;
            break;

        case 3:
            MMain.activeScreen.showHourglassFrame(0);
            MMain.logStep(4555);
            loadBackground(1);
            MMain.logStep(4556);
            MMain.activeScreen.showHourglassFrame(1);
            MMain.activeScreen.showHourglassFrame(2);
            eventImages = new Image[4];
            MMain.loadNumberedImagesCopy(eventImages, eventImages.length, "res/schdule_icon/event.mbm");
            MMain.logStep(4559);
            MMain.activeScreen.showHourglassFrame(3);
            showingHourglassFrame = false;
            break;

        case 4:
        case 5:
            MMain.activeScreen.showHourglass();
            
            showingHourglass = false;
            if(j == 5)
                collectSelected(0);
            else
                collectSelected(1);
            cursor = 0;
            if(equipDescriptions == null)
            {
                equipDescriptions = new String[9];
                resourceLoader.readDollarFields(equipDescriptions, "txt/item_info.txt");
            }
            break;

        case 6:
            
            pageIndex = 0;
            menuRowCount = 3;
            break;

        case 7:
            cursor = 0;
            break;

        case 9:
            MMain.logStep(34444);
            actionCompleted = false;
            // actionQueue rows are [kind, schedule]. Kind 0 builds the study line and kind 1
            // builds the work line. Any other kind leaves infoMessage unchanged before it is
            // wrapped.
            if(actionQueue[currentActionIndex][0] == 0)
                infoMessage = (new StringBuffer()).append(attachParticle(SaveManager.heroName, '\u8ba9')).append("\u8fdb\u884c").append(attachParticle(scheduleNames[actionQueue[currentActionIndex][1]], '\u7684')).append(" \u5b66\u4e60").toString();
            else
            if(actionQueue[currentActionIndex][0] == 1)
                infoMessage = (new StringBuffer()).append(attachParticle(SaveManager.heroName, '\u8ba9')).append(" ").append(scheduleNames[actionQueue[currentActionIndex][1]]).append("\u505a\u4e8b").toString();
            infoLines = GameCanvas.wrapText(infoMessage, GameCanvas.drawWidth - 19, 2);
            infoMessage = null;
            // The result is rolled before the talk loads and is later used by mode 14 to pick the
            // outcome text through resultNames.
            difficulty = rollResult(actionQueue[currentActionIndex][0], level);
            MMain.logStep(1);
            MMain.activeScreen.showLoadProgress(10);
            loadHeroDress();
            MMain.logStep(2);
            MMain.activeScreen.showLoadProgress(30);
            dialogCount = 0;
            pendingText = readTextFile((new StringBuffer()).append("txt/talk_schdule_").append(actionQueue[currentActionIndex][1]).append(".txt").toString());
            MMain.logStep(3);
            MMain.activeScreen.showLoadProgress(50);
            prepareTalk();
            if(actionQueue[currentActionIndex][0] == 0)
            {
                loadBackground(1);
                MMain.logStep(4);
                MMain.activeScreen.showLoadProgress(70);
                loadTalk(pendingText, SaveManager.itemCounts[actionQueue[currentActionIndex][1]], "\u524d");
                MMain.logStep(5);
                MMain.activeScreen.showLoadProgress(90);
            } else
            if(actionQueue[currentActionIndex][0] == 1)
            {
                loadBackground(2);
                MMain.logStep(4);
                MMain.activeScreen.showLoadProgress(70);
                String s;
                // The activity-name prefix is skipped when the matching levelProgress entry is 1,
                // 2 or 7, and also when it is 6, except for index 3. Index 3 keeps the prefix even
                // at 6.
                if(SaveManager.levelProgress[actionQueue[currentActionIndex][1] - 4] != 1 && SaveManager.levelProgress[actionQueue[currentActionIndex][1] - 4] != 2 && SaveManager.levelProgress[actionQueue[currentActionIndex][1] - 4] != 7 && (SaveManager.levelProgress[actionQueue[currentActionIndex][1] - 4] != 6 || actionQueue[currentActionIndex][1] - 4 == 3))
                    s = (new StringBuffer()).append(activityNames[classifyRank(actionQueue[currentActionIndex][1] - 4)]).append("\u524d").toString();
                else
                    s = "\u524d";
                loadTalk(pendingText, SaveManager.levelProgress[actionQueue[currentActionIndex][1] - 4], s);
                MMain.logStep(5);
                MMain.activeScreen.showLoadProgress(90);
            }
            initDialog();
            MMain.logStep(6);
            MMain.activeScreen.showLoadProgress(100);
            loadProgress = -1;
            if(actionQueue[currentActionIndex][0] == 0)
                playSong("study", true);
            else
            if(actionQueue[currentActionIndex][0] == 1)
                playSong("work", true);
            MMain.logStep(7);
            break;

        case 33:
        case 36:
        case 44:
            dialogCount = 0;
            showFestivalStart();
            initDialog();
            break;

        case 34:
        case 37:
        case 45:
            loadBackground(2);
            // The contest score depends on which category was chosen. 0 averages stats 0, 6 and 1,
            // 1 averages stats 3 and 2, and 2 adds stats 4 and 5. Any other value keeps the
            // previous affection.
            if(choiceResult == 0)
                affection = (statValues[0] + statValues[6] + statValues[1]) / 2;
            else
            if(choiceResult == 1)
                affection = (statValues[3] + statValues[2]) / 2;
            else
            if(choiceResult == 2)
                affection = statValues[4] + statValues[5];
            buildRanking();
            // A rankSlot of 0 means no prize. Slots 1 to 3 index bonusMoney and bonusPoints, so
            // slot 1 pays 1000 money and 10 points.
            if(rankSlot != 0)
            {
                money += bonusMoney[rankSlot - 1];
                statValues[11] += bonusPoints[rankSlot - 1];
            }
            digitImages = new Image[10];
            MMain.loadNumberedImagesCopy(digitImages, digitImages.length, "res/MImg/sNum.mbm");
            animCounter = 0;
            dataLoaded = false;
            break;

        case 35:
        case 38:
        case 46:
        	
            // Each festival-end visit adds 3 to column 0 of the current requirement row.
            actionRequirements[currentActionIndex][0] += 3;
            confirmFlag = false;
            dialogCount = 0;
            loadBackground(2);
            showFestivalEnd();
            initDialog();
            break;

        case 12:
            MMain.activeScreen.showHourglass();
            loadMenuImages();
            loadBackground(2);
            loadAnimation(1, actionQueue[currentActionIndex][1] - 4);
            animCounter = 0;
            animFrame2 = 0;
            clampStats();
            playSong("work", true);
            break;

        case 11:
            MMain.logStep(10);
            MMain.activeScreen.showHourglass();
            showingHourglass = false;
            loadMenuImages();
            MMain.logStep(11);
            loadBackground(1);
            MMain.logStep(12);
            backImages2 = new Image[2];
            // The study background file is chosen per schedule through backgroundIndices, which
            // covers schedules 0 to 4 only.
            MMain.loadNumberedImagesCopy(backImages2, backImages2.length, (new StringBuffer()).append("res/ani_study/back_").append(backgroundIndices[actionQueue[currentActionIndex][1]]).append(".mbm").toString());
            loadAnimation(0, actionQueue[currentActionIndex][1]);
            animCounter = 0;
            animFrame2 = 0;
            clampStats();
            playSong("study", true);
            break;

        case 14:
            dialogCount = 0;
            loadHeroDress();
            if(actionQueue[currentActionIndex][0] == 0)
            {
                loadBackground(1);
                MMain.logStep(4);
            } else
            if(actionQueue[currentActionIndex][0] == 1)
            {
                loadBackground(2);
                MMain.logStep(4);
            }
            pendingText = readTextFile((new StringBuffer()).append("txt/talk_schdule_").append(actionQueue[currentActionIndex][1]).append(".txt").toString());
            if(actionQueue[currentActionIndex][0] == 0)
                
                loadTalk(pendingText, SaveManager.itemCounts[actionQueue[currentActionIndex][1]], (new StringBuffer()).append("后").toString());
            else
            if(actionQueue[currentActionIndex][0] == 1)
            {
                // Work talk after the action appends the rolled result name, so difficulty must be
                // 0 to 2 here.
                String s = (new StringBuffer()).append(activityNames[classifyRank(actionQueue[currentActionIndex][1] - 4)]).append("后").append(resultNames[difficulty]).toString();
                loadTalk(pendingText, SaveManager.levelProgress[actionQueue[currentActionIndex][1] - 4], s);
            }
            initDialog();
            break;

        case 15:
            MMain.logStep(55566);
            abilityCursorImages = new Image[4];
            MMain.loadNumberedImagesCopy(abilityCursorImages, abilityCursorImages.length, "res/MImg/abil_cur.mbm");
            MMain.logStep(55577);
            loadMenuImages();
            break;

        case 19:
            MMain.activeScreen.showHourglass();
            loadBackground(2);
            // The stamina bonus is tied to the year and to stat 4. In 2005, stat 4 of 60 or more
            // adds 20. In 2006, stat 4 of 200 or more adds 30.
            if(SaveManager.savedDate[0] == 2005 && statValues[4] >= 60)
                statValues[6] += 20;
            else
            if(SaveManager.savedDate[0] == 2006 && statValues[4] >= 200)
                statValues[6] += 30;
            dialogCount = 0;
            showGuestTalk();
            initDialog();
            break;

        case 23:
        case 27:
            MMain.logStep(68);
            MMain.activeScreen.showHourglass();
            loadBackground(2);
            dialogCount = 0;
            if(j == 27)
                showVisitTalk();
            else
            if(j == 23)
                showSeasonTalk();
            initDialog();
            MMain.logStep(69);
            break;

        case 72:
            
            MMain.activeScreen.showHourglass();
            loadBackground(0);
            dialogCount = 0;
            
            showHomeStudy(cursor);
            initDialog();
            
            break;

        case 13:
            MMain.activeScreen.showHourglass();
            // Schedule ids from 7 upward map to rest kinds. k == 1 uses background 2. k == 2 is
            // folded back to 0, so it gets reward 0 and the same animation as k == 0.
            int k = actionQueue[currentActionIndex][1] - 7;
            MMain.logStep(10);
            if(k == 1)
            {
                loadBackground(2);
            } else
            {
                if(k == 2)
                    k = 0;
                loadBackground(0);
            }
            MMain.logStep(11);
            loadMenuImages();
            MMain.logStep(143);
            // dailyRewards is indexed by k after the fold, so only 0 or 1 reach it for schedules 7
            // to 9. For k == 1 the reward is 5.
            money += dailyRewards[k];
            loadAnimation(2, k);
            animCounter = 0;
            playSong("rest", true);
            break;

        case 77:
            
            MMain.activeScreen.showHourglass();
            costPaid = 0;
            loadAnimation(2, 1);
            // A rest costs up to 15 stamina from stat 7. With 20 it pays 15 and leaves 5. With 9
            // it pays all 9 and stat 7 drops to 0, so it never goes negative here.
            if(statValues[7] >= -staminaCosts[0])
            {
                costPaid = -staminaCosts[0];
                statValues[7] += staminaCosts[0];
            } else
            {
                // costPaid records the amount actually taken, which can be less than the nominal
                // 15.
                costPaid = statValues[7];
                statValues[7] -= statValues[7];
            }
            animCounter = 0;
            playSong("rest", true);
            break;

        case 80:
            MMain.activeScreen.showHourglass();
            // The arrow challenge starts with 5 rounds of length 4 and no mistakes recorded.
            challengeLength = 4;
            challengeIndex = 0;
            challengeRemaining = 5;
            mistakeCount = 0;
            animCounter = 0;
            actionTimer = 0;
            challengeActive = true;
            resetSlots();
            loadBaseImages();
            arrowImages = new Image[8];
            MMain.loadNumberedImagesCopy(arrowImages, arrowImages.length, "res/sun/spell_Arrow.mbm");
            playSong("work", true);
            break;

        case 79:
            progressStep = 4;
            bonusOffset = 0;
            // The spell challenge starts mistakeCount at 10, unlike the arrow challenge, which
            // starts it at 0.
            mistakeCount = 10;
            spellFrame = 0;
            animCounter = 0;
            actionTimer = 0;
            challengeActive = true;
            MMain.activeScreen.showHourglass();
            loadBaseImages();
            bubbleImages = new Image[2];
            MMain.loadNumberedImagesCopy(bubbleImages, bubbleImages.length, "res/sun/magic_round.mbm");
            playSong("work", true);
            break;

        case 32:
            loadBackground(2);
            String[] temp6 = {"\u9009\u7f8e\u6bd4\u8d5b", "\u9b54\u5973\u9009\u62d4\u8d5b", "\u5927\u4f1a"};
            showDialog(temp6, temp6.length);
            temp6 = null;
            needsResume = true;
            break;

        case 54:
            messages = GameCanvas.wrapText(eventTexts[0], GameCanvas.drawWidth - 8, 2);
            textScroll = 0;
            break;

        case 57:
            String[] temp = {currentGroup != 3 ? "\u8d2d\u4e70" : "\u98df\u7528", "\u653e\u5f03", "\u79bb\u5f00"};
            showDialog(temp, temp.length);
            temp = null;
            needsResume = true;
            break;

        case 58:
            // The last two entries of eventTexts hold these closing messages, so the array needs
            // at least two lines.
            messages = GameCanvas.wrapText(eventTexts[eventTexts.length - 2], GameCanvas.drawWidth - 8, 2);
            textScroll = 0;
            break;

        case 59:
            messages = GameCanvas.wrapText(eventTexts[eventTexts.length - 1], GameCanvas.drawWidth - 8, 2);
            textScroll = 0;
            break;

        case 62:
            String[] temp2 = {"\u8d2d\u4e70\u7269\u54c1", "\u51fa\u552e\u7269\u54c1", "\u79bb\u5f00\u5546\u5e97"};
            showDialog(temp2, temp2.length);
            temp2 = null;
            needsResume = true;
            break;

        case 63:
            messages = GameCanvas.wrapText(eventTexts[3], GameCanvas.drawWidth - 8, 2);
            textScroll = 0;
            break;

        case 66:
            MMain.activeScreen.showHourglass();
            loadBackground(2);
            cursor = 0;
            inventoryCount = 0;
            equippedItemIds = new int[9];
            // Scans all 14 item ids but never lists id 9, whose price is 0. Because 9 slots are
            // allocated, at most 9 owned items fit.
            for(int addArr1 = 0; addArr1 < 14; addArr1++)
            {
                if(addArr1 == 9 || SaveManager.flags[addArr1] <= 0)
                    continue;
                equippedItemIds[inventoryCount] = addArr1;
                inventoryCount++;
            }

            break;

        case 67:
            String[] temp3 = {"\u51fa\u552e\u7269\u54c1", "\u653e\u5f03", "\u79bb\u5f00\u5546\u5e97"};
            showDialog(temp3, temp3.length);
            temp3 = null;
            needsResume = true;
            break;

        case 68:
            // The sell price is half the buy price using integer division. For example, a 330 item
            // sells for 165.
            messages = GameCanvas.wrapText((new StringBuffer()).append("[\u683c\u6765\u683c] ").append(itemNames[itemIndex]).append("\u7684 \u4ef7\u503c\u662f ").append(itemPrices[itemIndex] / 2).append("G\u554a\uff01").toString(), GameCanvas.drawWidth - 8, 2);
            textScroll = 0;
            break;

        case 69:
            cursor = 0;
            MMain.activeScreen.showHourglass();
            if(bgImages == null)
            {
                bgImages = new Image[4];
                try
                {
                    MMain.loadNumberedImagesCopy(bgImages, bgImages.length, "res/schdule_icon/icon.mbm");
                }
                catch(Exception exception) { }
            }
            break;

        case 70:
            String[] temp4 = {"\u5f00\u59cb\u81ea\u4e60", "\u53d6\u6d88"};
            showDialog(temp4, temp4.length);
            temp4 = null;
            needsResume = true;
            break;

        case 61:
            MMain.activeScreen.showHourglass();
            loadFaceImage(currentGroup);
            loadShopTalk();
            dialogCount = 0;
            
            String s1 = eventTexts[5];
            
            // The dialog source is the greeting and the cursor-selected line, each followed by the
            // '$' separator.
            String s2 = (new StringBuffer()).append(s1).append("$").append(eventTexts[6 + cursor]).append("$").toString();
            s2 = formatText(s2, s2.length());
            System.out.println("shop error1");
            parseDialog(s2);
            loadNpcFaces();
            s1 = null;
            s2 = null;
            
            initDialog();
            System.out.println("shop error2");
            
            break;

        case 142:
            MMain.activeScreen.showHourglassFrame(0);
            loadBackground(2);
            cursor = 0;
            MMain.activeScreen.showHourglassFrame(2);
            break;

        case 101:
            MMain.activeScreen.showHourglass();

            loadBackground(0);
            dialogCount = 0;
            showWitchFestivalTalk(actionQueue[currentActionIndex][1]);
            // The achievement is marked and the stat raised by 30 each time this mode is entered.
            // Re-entering applies the bonus again.
            SaveManager.achievements[actionQueue[currentActionIndex][1]] = true;
            statValues[actionQueue[currentActionIndex][1]] += 30;
            initDialog();
            break;

        case 25:
            playSong("event", true);
            loadBackground(2);
            break;

        case 110:
            playSong("event", true);

            MMain.activeScreen.showHourglass();
            loadBackground(2);
            dialogCount = 0;
            showEventTalk(eventTable[eventIndex]);
            initDialog();
            break;

        case 111:
            // A stat 9 of 80 or more lowers saved stat 6 by 100 and saved stat 9 by 32.
            if(statValues[9] >= 80)
            {
                SaveManager.playerStats[6] -= 100;
                SaveManager.playerStats[9] -= 32;
            }
            MMain.activeScreen.showHourglassFrame(2);
            loadBackground(0);
            MMain.activeScreen.showHourglassFrame(3);
            initDialog();
            MMain.activeScreen.showHourglassFrame(4);
            break;

        case 116:
            MMain.activeScreen.showHourglass();
            loadBackground(2);
            initDialog();
            break;

        case 29:
        case 51:
            showHourglass();
            loadBackground(1);
            backImages2 = new Image[2];
            MMain.loadNumberedImagesCopy(backImages2, backImages2.length, "res/ani_study/back_3.mbm");
            loadAnimation(0, 4);
            animCounter = 0;
            break;

        case 50:
            playSong("event", true);
            MMain.activeScreen.showHourglass();
            loadBackground(1);
            dialogCount = 0;
            updateMoods();
            
            showWitchCeremony();
            initDialog();
            break;

        case 30:
        case 28:
        {
            MMain.activeScreen.showHourglass();
            loadBackground(1);
            dialogCount = 0;
            updateMoods();
            
            if(j == 28)
                loadStartTalk();
            else
            if(j == 30)
            {
                // The divisor is 3 for every year except 2007, where it is 4. In earlier years the
                // sum of four stats is therefore divided by three.
                int l = 3;
                if(SaveManager.savedDate[0] == 2007)
                    l++;
                affection = (statValues[0] + statValues[1] + statValues[2] + statValues[3]) / l;
                // Dates that match no listed exam period fall back to period 0.
                int l1 = 0;
                if(SaveManager.savedDate[0] == 2005 && SaveManager.savedDate[1] == 9)
                    l1 = 0;
                else
                if(SaveManager.savedDate[0] == 2006)
                {
                    if(SaveManager.savedDate[1] == 2)
                        l1 = 1;
                    else
                    if(SaveManager.savedDate[1] == 9)
                        l1 = 2;
                } else
                if(SaveManager.savedDate[0] == 2007 && SaveManager.savedDate[1] == 2)
                    l1 = 3;
                rangeValues = new int[4];
                // Four thresholds come from a 4-wide block of rangeBases selected by exam period,
                // each raised by randomInt(10). For example, period 2 uses bases 440, 361, 388 and
                // 400.
                for(int i2 = 0; i2 < 4; i2++)
                    rangeValues[i2] = rangeBases[l1 * 4 + i2] + MMain.randomInt(10);

                loadEndTalk();
            }
            initDialog();
            break;
        }

        case 52:
        {
            MMain.activeScreen.showHourglass();
            // The grade bands follow: below 400 gives 0, 400 to 450 gives 1, 451 to 525 gives 2,
            // 526 to 600 gives 3, and anything higher gives 4. For example, an average of 450 is
            // grade 1 and 451 is grade 2.
            affection = (statValues[0] + statValues[1] + statValues[2] + statValues[3]) / 4;
            if(affection < 400)
                gradeLevel = 0;
            else
            if(400 <= affection && affection <= 450)
                gradeLevel = 1;
            else
            if(450 < affection && affection <= 525)
                gradeLevel = 2;
            else
            if(525 < affection && affection <= 600)
                gradeLevel = 3;
            else
                gradeLevel = 4;
            int l2 = 0;
            if(SaveManager.savedDate[0] == 2005 && SaveManager.savedDate[1] == 9)
                l2 = 0;
            else
            if(SaveManager.savedDate[0] == 2006)
            {
                if(SaveManager.savedDate[1] == 2)
                    l2 = 1;
                else
                if(SaveManager.savedDate[1] == 9)
                    l2 = 2;
            } else
            if(SaveManager.savedDate[0] == 2007 && SaveManager.savedDate[1] == 2)
                l2 = 3;
            rangeValues = new int[4];
            for(int i4 = 0; i4 < 4; i4++)
                rangeValues[i4] = rangeBases[l2 * 4 + i4] + MMain.randomInt(10);

            dialogCount = 0;
            updateMoods();
            showExamResultTalk();
            initDialog();
            loadBackground(1);
            break;
        }

        case 53:
            MMain.activeScreen.showHourglass();
            loadBackground(2);
            dialogCount = 0;
            showNoticeTalk();
            initDialog();
            break;

        case 55:
            MMain.activeScreen.showHourglass();
            loadBackground(2);
            cursor = 0;
            break;

        case 56:
            int i1 = cursor;
            // Group 0 reads its texts from offset 4 and other groups from offset 1, with the
            // cursor added on top.
            int i2 = currentGroup != 0 ? 1 : 4;
            messages = GameCanvas.wrapText(eventTexts[i1 + i2], GameCanvas.drawWidth - 8, 2);
            textScroll = 0;
            break;

        case 73:
            cursor = 0;
            break;

        case 76:
            dialogCount = 0;
            playSong("event", true);
            System.out.println((new StringBuffer()).append("schdulesel.setstata = ").append(cursor).toString());
            showScheduleEvent(cursor);
            initDialog();
            break;

        case 64:
        case 71:
            String s3 = null;
            if(j == 71)
                s3 = (new StringBuffer()).append(attachParticle(statNames[cursor], ' ')).append(" 上升了10 ").toString();
            else if(j == 64)
                s3 = "没有物品需要出售.";
            messages = GameCanvas.wrapText(s3, GameCanvas.drawWidth - 12, 2);
            
            break;
            
        case 65:
            // When levelProgress[0] is positive the second variant text is shown instead of the
            // first.
            int i3 = SaveManager.levelProgress[0] <= 0 ? 1 : 2;
            messages = GameCanvas.wrapText(eventTexts[i3], GameCanvas.drawWidth - 8, 2);
            textScroll = 0;
            break;

        case 150:
            MMain.activeScreen.showHourglass();
            // An affection of 399 or less ends without a battle. eventPending stays false here,
            // and mode 151 reads it to choose the game-over image.
            if(affection <= 399)
            {
                playSong("mini_f", false);
                eventPending = false;
                break;
            }
            playSong("bt_s", false);
            battleCounter = 0;
            initBattle();
            eventPending = true;
            endingFlag = true;
            break;

        case 151:
            MMain.activeScreen.showHourglass();
            // eventPending set by mode 150 selects the end image. Otherwise the game-over image is
            // used.
            endImage = MMain.loadImage((new StringBuffer()).append("MImg/").append(eventPending ? "end" : "gameOver").toString());
            break;
            
        }
        
        // Clearing these flags for every mode means the hourglass or progress bar from loading
        // never carries into the new mode.
        showingHourglassFrame = false;
        showingHourglass = false;
        loadProgress = -1;
        // Stored only after all loading and flag resets, so the new mode number takes effect once
        // its resources are in place.
        super.eventCount = j;
    }
}
