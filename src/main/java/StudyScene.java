/*
 * Runs the main schedule scene of a raising game. The player queues four weekly actions (lessons,
 * jobs or rest) and watches them play out day by day while stats, money and friend counters
 * change. Along the way come festivals, birthdays, exams, shops, two minigames, save slots and the
 * endings. changeMode prepares a mode and stores its number in eventCount; paintHook draws by that
 * number, onKeyPressed routes keys by it and onIdle advances the timed modes, so that one number
 * ties all three together. Nearly all state is static and shared: statValues and money are a
 * working copy that loadStats fills from SaveManager and advanceStage writes back. Scripted talk
 * comes from text sections that start at a '#' or '&' marker, begin after the next '$' and end at
 * the next "---"; callers reset dialogCount, then call parseDialog, loadNpcFaces and initDialog in
 * that order.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StudyScene extends GameCanvas {

    /**
     * Each CODE_ constant equals the number in its name. effectTable spells stat indices and
     * amounts with them, so CODE_7 there simply means stat 7 and -CODE_50 means an amount of -50.
     */
    public static final int CODE_0 = 0;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_83 = 83;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_117 = 117;
    public static final int CODE_118 = 118;
    public static final int CODE_121 = 121;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    public static final int CODE_18 = 18;
    public static final int CODE_19 = 19;
    public static final int CODE_20 = 20;
    public static final int CODE_23 = 23;
    public static final int CODE_25 = 25;
    public static final int CODE_26 = 26;
    public static final int CODE_142 = 142;
    public static final int CODE_27 = 27;
    public static final int CODE_28 = 28;
    public static final int CODE_29 = 29;
    public static final int CODE_30 = 30;
    public static final int CODE_32 = 32;
    public static final int CODE_33 = 33;
    public static final int CODE_34 = 34;
    public static final int CODE_35 = 35;
    public static final int CODE_36 = 36;
    public static final int CODE_37 = 37;
    public static final int CODE_38 = 38;
    public static final int CODE_44 = 44;
    public static final int CODE_45 = 45;
    public static final int CODE_46 = 46;
    public static final int CODE_50 = 50;
    public static final int CODE_51 = 51;
    public static final int CODE_52 = 52;
    public static final int CODE_150 = 150;
    public static final int CODE_151 = 151;
    public static final int CODE_53 = 53;
    public static final int CODE_54 = 54;
    public static final int CODE_55 = 55;
    public static final int CODE_56 = 56;
    public static final int CODE_57 = 57;
    public static final int CODE_58 = 58;
    public static final int CODE_59 = 59;
    public static final int CODE_61 = 61;
    public static final int CODE_131 = 131;
    public static final int CODE_62 = 62;
    public static final int CODE_63 = 63;
    public static final int CODE_64 = 64;
    public static final int CODE_65 = 65;
    public static final int CODE_66 = 66;
    public static final int CODE_67 = 67;
    public static final int CODE_68 = 68;
    public static final int CODE_69 = 69;
    public static final int CODE_70 = 70;
    public static final int CODE_71 = 71;
    public static final int CODE_72 = 72;
    public static final int CODE_73 = 73;
    public static final int CODE_76 = 76;
    public static final int CODE_77 = 77;
    public static final int CODE_79 = 79;
    public static final int CODE_80 = 80;
    public static final int CODE_101 = 101;
    public static final int CODE_116 = 116;
    public static final int CODE_120 = 120;
    public static final int CODE_110 = 110;
    public static final int CODE_111 = 111;
    public static final int CODE_140 = 140;
    public static final int CODE_141 = 141;
    /**
     * SUB_ and PHASE_ constants likewise equal their numeric suffixes.
     */
    public static final int SUB_0 = 0;
    public static final int SUB_1 = 1;
    public static final int SUB_2 = 2;
    public static final int SUB_3 = 3;
    public static final int SUB_4 = 4;
    public static final int SUB_5 = 5;
    public static final int SUB_6 = 6;
    public static final int SUB_7 = 7;
    public static final int SUB_8 = 8;
    public static final int SUB_9 = 9;
    public static final int SUB_10 = 10;
    public static final int SUB_11 = 11;
    public static final int SUB_12 = 12;
    public static final int SUB_13 = 13;
    public static final int PHASE_0 = 0;
    public static final int PHASE_1 = 1;
    public static final int PHASE_2 = 2;
    public static final int PHASE_3 = 3;
    public static final int PHASE_4 = 4;
    public static final int PHASE_5 = 5;
    public static final int PHASE_6 = 6;
    public static final int PHASE_7 = 7;
    public static final int PHASE_8 = 8;
    public static final int PHASE_9 = 9;
    public static final int PHASE_10 = 10;
    public static final int PHASE_11 = 11;


    // 游戏状态
    public static int[] selectedOrder = new int[8];
    /**
     * Key code the player must press for each slot, built by resetSlots from selectedOrder. 0 maps
     * to -1, 1 to -4, 2 to -2 and 3 to -3, the same codes that the cursor handlers treat as up,
     * right, down and left.
     */
    public static byte[] codeSequence = new byte[8];
    /**
     * One row per weekly slot, filled in mode 2. Type 0 is a lesson (actions 0 to 3), type 1 a job
     * (4 to 6) and type 2 rest (7 to 9). Jobs subtract 4 and rests subtract 7 from the action to
     * index their own tables. currentActionIndex selects the running row.
     */
    public static int[][] actionQueue = new int[4][2];
    /**
     * Per-friend mood of 0, 1 or 2, taken from SaveManager.counters: 1 to 60 gives 1, 61 to 100
     * gives 2 and anything else 0. The talk builders add a friend's '&' section only when that
     * mood is non-zero.
     */
    public static byte[] moods = new byte[4];
    /**
     * Day window per slot, set by loadStats: [0] is the day being played, [1] the day the action
     * stops and [2] one past that. With savedDate[2] = 1 the rows are {1,6,7}, {8,13,14},
     * {15,20,21} and {22,27,28}, which is why advanceStage tests [3][2] against 28.
     */
    public static int[][] actionRequirements = new int[4][3];
    /**
     * Working stats: indices 0 to 9 are named by statNames, and 10 and 11 are the values that the
     * profile page bands after they are saved. Index 7 is the stat the code finds by name to
     * choose fatigue colours and arrows. Changes here reach the save only when advanceStage copies
     * the array into SaveManager.playerStats.
     */
    public static short[] statValues = new short[12];
    /**
     * Cursor over the eight location cells in mode 18, laid out four per row.
     */
    public static int placeIndex;
    /**
     * Location picked on the free day. Values 0 to 2 also select the shop: its talk file, its face
     * image and its itemGroups row.
     */
    public static int currentGroup;
    /**
     * total, level and current are the inputs and output of setAffectionLevel. At the calls shown,
     * current is stat 7 and total is stat 6, and level (0 to 4) is the band that chooseResult uses
     * to roll failures.
     */
    public static int total;
    public static int level;
    public static int current;
    public static int money;
    /**
     * Reused as a score by several modes: the player's festival score in buildRanking, the average
     * of stats 0 to 3 before exams and endings, and the number that formatText inserts for %d.
     */
    public static int affection;
    public static short comboCount = 0;
    public static boolean challengeDone;
    /**
     * True while a minigame round accepts input; a hit, miss, time-out or finished round clears
     * it.
     */
    public static boolean challengeActive;
    /**
     * Result state shared by both minigames: 0 while playing, 1 for a hit or a cleared round, 2
     * for a miss or time-out, and 3 for the timing game's tenth hit. paintHook picks faces and
     * marks from it, and onIdle picks the follow-up.
     */
    public static int actionTimer;
    /**
     * Number of keys matched so far in the current sequence round.
     */
    public static int challengeIndex;
    /**
     * Keys in the current sequence round. It starts at 4 and grows by one after each cleared
     * round, so the fifth round has 8.
     */
    public static int challengeLength;
    public static int selectedOption2;
    /**
     * Countdown for the sequence round. It starts at 5 and onIdle lowers it every 800 ms while the
     * round is active; at 0 the round fails.
     */
    public static int challengeRemaining;
    public static int pendingIndex;
    public static boolean pendingReload = false;

    /**
     * Up to five owned item ids listed by collectSelected; only the first listCount entries are
     * valid.
     */
    public static int[] equipChoiceIds;
    /**
     * Friend whose birthday is running, set by handleCombo. It picks the name shown in mode 25,
     * the '#' section of showNpcBirthday and the counter that addEventBonus raises.
     */
    public static int birthdayIndex;
    /**
     * Ending chosen by showEndingTalk: 1 to 4 for the strongest of stats 0 to 3, or 5 as the
     * fallback.
     */
    public static int endingId;
    /**
     * Sub-ending chosen by showEndingTalk: 0 for none, and 1 or 2 by affection. A value above 0
     * adds a second text section.
     */
    public static int endingVariant;
    /**
     * Player's place, 1 to 3, after buildRanking, or 0 outside the top three. Mode 34 indexes
     * bonusMoney and bonusPoints with rankSlot - 1, and showFestivalEnd uses it to pick the '#R'
     * section.
     */
    public static int rankSlot;
    /**
     * 0 normally and 2 at level 4. With 2, the rest cell (cursor 7) queues action 9 and its cost
     * shows dailyRewards[2] instead of action 7's entry.
     */
    public static int choiceCount = 0;



    public int animTick;
    public int barColor;
    public int tickCount;
    public static int hintIndex;
    /**
     * False while the festival ranking bars grow. onIdle sets it once animCounter reaches
     * maxTicks; only then are the scores drawn and keys accepted.
     */
    public static boolean dataLoaded;
    public static int frameIndex;

    /**
     * Set together with eventPending when a passed result opens; the first confirm clears it and
     * starts the ending talk.
     */
    public static boolean endingFlag;
    /**
     * Band of the running action: getBandIndex for lessons (0 to 2) or classifyRank for jobs (0 or
     * 1). It forms the row index of dialogScript, costTable, reactionTable and altTrainingCosts.
     */
    public static int costLevel;
    /**
     * Wrapped lines of the text on screen, drawn two at a time from textScroll. drawMenuBox
     * rewrites it each time it paints.
     */
    public static String messages[];
    /**
     * Signed step by which the timing gauge moves per idle call. Its sign flips at either end, and
     * each round's magnitude is 4, 8 or 12.
     */
    public static int progressStep;
    /**
     * Timing gauge position between 0 and 96; a press counts as a hit only when the magnitude is
     * exactly 48.
     */
    public static int bonusOffset;
    public static int spellFrame;

    /**
     * Row in the three-item system menu. It also tells drawArchiveMenu which title to draw.
     */
    public static int menuSelection;
    /**
     * Grade score. computeGrade only adds to it, so mode 150 zeroes it first.
     */
    public static int totalScore;
    /**
     * Band of the average of stats 0 to 3, set in mode 52; showEndingStart uses it to pick the
     * matching '#R' section.
     */
    public static int endingIndex;
    public static String gradeText;
    public static int animFrame2;
    /**
     * Cursor shared by every list and grid. Each mode that opens a list resets it, and some later
     * modes still read it as the choice made: shop item, dish, friend, lesson or archive slot.
     */
    public static int cursor;
    public static int lastIndex;
    /**
     * Speaker code per dialog entry from parseDialog. -1 means no speaker, codes below 100 and
     * from 200 up come from '_' lines, and 100 plus a characterNames index comes from a bracketed
     * name.
     */
    public static int[] dialogCharacters;
    /**
     * First wrapped line shown; each confirm moves it on by 2, or by 6 once after fastForward.
     */
    public static int textScroll;
    public static int lastSelection;
    public static int rowOffset;
    public static int goodnessLevel;
    /**
     * Set when an action resumes after an interrupting event, so tryTriggerEvent does not fire
     * again for that action. Mode 9 and rest starts clear it.
     */
    public static boolean actionCompleted;
    /**
     * Frame counter for the current animation, ranking or minigame. Each mode resets it, and
     * onIdle advances it with a limit of its own.
     */
    public static int animCounter;
    public static int[] backgroundOffsetX;
    /**
     * Daily pay of the running job, set by applyPendingAction from altTrainingCosts and the
     * outcome. onIdle adds it to money each working day.
     */
    public static int incomeRate;
    public static String[] equipDescriptions;
    /**
     * Fatigue change of a rest. The rest paths add the negative staminaDeltas value, or minus what
     * was left, while the outing in mode 77 stores the positive amount removed for mode 140 to
     * show.
     */
    public static int costPaid;
    /**
     * Four per-friend thresholds drawn from rangeBases for exams and endings. formatText consumes
     * them in order, one per %u, so they must exist before a text with %u is read.
     */
    public static int[] rangeValues;
    public static int gridRows;
    public static int originY;
    public static int originX;
    public static int boxHeight;
    /**
     * Pay earned by the running job: set once by applyPendingAction and raised by incomeRate on
     * each later working day. The result screen shows it.
     */
    public static int lastGain;
    public static int panelWidth;
    public static int selfRespectLevel;
    public static int pageIndex;
    /**
     * Five [character id, score] rows, sorted highest first by buildRanking; the player's row has
     * id -1.
     */
    public static int[][] rankTable;
    /**
     * Three slots filled by checkAndUnlock, each with an event id or -1; mode 110 plays
     * eventTable[eventIndex].
     */
    public static byte[] eventTable;
    public static int menuIndex3;
    public static int challengePattern;
    /**
     * Per item id, true once that item was bought during the current free day. Mode 141 recreates
     * it and advanceStage drops it, so each shop item can be bought once per visit.
     */
    public static boolean[] choiceFlags;
    /**
     * Starts at 3, the same as the number of entries in systemMenuItems.
     */
    public static int menuRowCount = 3;
    public static boolean confirmFlag;
    /**
     * Festival picked in mode 32, 0 to 2. It indexes festivalTable at choiceResult * 12 and is
     * appended to the festival text file names.
     */
    public static int choiceResult;
    /**
     * Accumulated change per effect entry of the running action, drawn with arrows on the result
     * screen.
     */
    public static int[] deltas;
    public static String chancesStr;
    /**
     * Per-day gain for each dialogScript entry of the running lesson: full on outcome 0 and halved
     * otherwise.
     */
    public static int[] amounts;
    /**
     * Outcome of the running action from chooseResult: 0, 1 or 2, an index into resultNames. A
     * non-zero value halves lesson gains, and the value also scales job pay.
     */
    public static int difficulty;

    public static String[] optionTexts;
    public static int selectedIndex;
    public static int itemCount;
    public static String titleText;
    public static int scrollY;
    public static int scrollX;
    public static int pageCount;
    public static int dialogIndex;
    public static boolean paused;
    public static int offsetX;
    public static int offsetY;
    public static int areaWidth;
    public static int areaHeight;
    public static int posX;
    public static int posY;
    public static int stepX;
    public static int stepY;
    public static int targetX;
    public static int targetY;
    public static int stepCount;
    public static int maxValue;
    /**
     * Dialog entries from parseDialog, held in 50 slots; dialogCount says how many are filled.
     */
    public static String[] choiceTexts;
    public static String[] lineTexts;
    public static byte[] flagBytes;
    public static int waitTicks;
    public static int eventStep;
    public static boolean redrawNeeded;
    public static int frameCounter;

    // ===== 绘图物体 =====
    public static Image[] bgImages;
    /**
     * Two background strips for the minigame panel, drawn 25 pixels apart.
     */
    public static Image[] frameImages;
    public static Image frameIcon;
    /**
     * Gauge images for the timing minigame: [0] is the fixed target and [1] moves with
     * bonusOffset.
     */
    public static Image[] bubbleImages;
    /**
     * Hero faces in the minigames: [0] while waiting or after a miss, [1] after a success.
     */
    public static Image[] faceImages;
    /**
     * goodImg, capIcon and bowIcon are loaded from MImg/good, MImg/perfect and MImg/miss, and mark
     * the minigame results.
     */
    public static Image goodImg;
    public static Image capIcon;
    public static Image bowIcon;
    /**
     * Eight arrow images: 0 to 3 for the pattern and 4 to 7 for their lit versions.
     */
    public static Image[] arrowImages;
    public static Image chanceImg;
    public static Image moneyImg;
    public static Image[] mainTextImages;
    public static Image footerBar;
    /**
     * Eight icons for the location grid, indexed like locationNames.
     */
    public static Image[] placeIcons;
    public static Image textImage;
    public static Image frameImage;
    public static Image heroDressImg;
    public static Image heroFaceImage;
    /**
     * One face per run of the same speaker, filled by loadNpcFaces and indexed by charIndex.
     */
    public static Image[] npcFaceImgs;
    public static Image[] animFrames;
    /**
     * Nine schedule icons. The grid draws them by cell, and the confirm list draws them by action
     * index.
     */
    public static Image[] cardIcons;
    public static Image arrowImage;
    public static Image okImage;
    public static Image[] backImages2;
    /**
     * Event marker images for the confirm list; paintHook picks rows by month.
     */
    public static Image[] charImages;
    /**
     * Shopkeeper face for the shop talk, chosen by loadFaceImage.
     */
    public static Image backgroundImage;
    public static Image endImage;
    /**
     * Four stacked background strips for the current scene, loaded by loadBackground.
     */
    public static Image[] backImages;
    /**
     * Digit images for the month, loaded from the month image set; paintStatNumbers draws the
     * first number with them.
     */
    public static Image[] heartImages;
    public static Image[] dayImages;
    public static Image[] digitImages;
    public static Image[] abilityImages;
    public static Image accessoryIcon;
    public static Image[] badgeIcons;
    public static Image gemImage;
    public static Image cloakIcon;
    public static Image bottleImg;
    public static Image brushImg;
    public static Image dotImage;
    public static Image highGoodIcon;
    public static Image lowEvilIcon;
    public static Image highEvilIcon;
    public static Image[] dotImages;
    public static Image borderImage;
    public static Image glowImage;

    /**
     * Stat indices summed by computeGrade. It lists 0 to 6 once each, so the order does not change
     * the sum.
     */
    public static final int[] slotOrder = {0, 1, 3, 2, 5, 4, 6};

    /**
     * Item names by id 0 to 13. Ids 0 to 4 belong to the first shop, 5 to 8 to the restaurant, 9
     * is the default clothing and 10 to 13 are clothes.
     */
    public static final String[] itemNames = {
            "诗集", "魔法钢笔", "花束", "实验道具", "水晶球",
            "蛋糕", "海之记忆", "烧烤", "美味炖肉",
            "普通衣服", "运动服", "派队衣服", "美国裙子", "魔女服"};
    /**
     * List prices by item id. Selling pays half with integer division, and id 9 costs 0.
     */
    public static final short[] itemPrices = {40, 40, 40, 40, 300, 30, 80, 60, 300, 0, 90, 250, 330, 500};

    /**
     * Flat (stat index, amount) pairs per item id, with {-1} meaning no effect. Ids 0 to 4 apply
     * on purchase and are undone on sale, ids 5 to 8 apply when eaten in mode 131, and 10 to 13
     * apply while worn. Row 6 reads stat 9 +2, stat 7 -80 and stat 6 +20. showHeroBirthday also
     * reads rows 0 to 3 through flagIndex.
     */
    public static final short[][] effectTable = {
        {CODE_4, CODE_10},
        {CODE_5, CODE_10},
        {CODE_7, -CODE_50},
        {CODE_2, CODE_10},
        {CODE_3, CODE_50},
        {CODE_9, 1, CODE_7, -40, CODE_6, CODE_10},
        {CODE_9, 2, CODE_7, -CODE_80, CODE_6, CODE_20},
        {CODE_9, 3, CODE_6, CODE_30},
        {CODE_9, 1, CODE_7, -999, 1, CODE_50},
        {-1},
        {2, CODE_25},
        {4, 40, 3, 40},
        {1, 60},
        {3, CODE_45, 1, CODE_45, 0, CODE_45},
    };

    // ===== 静态数组 =====
    public static final int[] tierCosts = {1000, 500, 300};
    /**
     * Points added to stat 11 for festival places 1 to 3, indexed with rankSlot - 1.
     */
    public static final int[] bonusPoints = {10, 5, 2};

    /**
     * Eight location names, indexed by placeIndex and drawn centred above the grid.
     */
    public static final String[] locationNames = {
            "魔法商店", "服装店", "餐馆", "自习", "外出游玩",
            "拜访朋友", "赚钱 1", "赚钱 2"};

    /**
     * Item ids sold by each shop, one row per currentGroup. The row is the list in mode 55, and
     * the cursor indexes it to pick the item.
     */
    public static final byte[][] itemGroups = {
            {0, 1, 2, 3, 4},
            {10, 11, 12, 13},
            {5, 6, 7, 8}
    };

    /**
     * Maps friend index, or gift-list row, to an item id. Friend 0 pairs with item 1, friend 1
     * with item 0, friend 2 with item 3 and friend 3 with item 2.
     */
    public static final byte[] flagIndex = {1, 0, 3, 2};

    /**
     * Same contents as statGroups2, which clampStats reads.
     */
    public static final byte[][] statGroups = {
            {0, 1, 2, 3, 4, 5, 6, 7},
            {10, 11}
    };

    /**
     * Names of stats 0 to 9. The code compares these names against the fatigue label to decide
     * colours and arrows.
     */
    public static final String[] statNames = {
            "知识", "魔力", "熟练", "潜力", "感受",
            "常识", "体力", "疲劳", "身高", "体重"};

    /**
     * Outcome names indexed by difficulty. Mode 14 appends one to the job after-talk key.
     */
    public static final String[] resultNames = {"成功", "失败", "普通"};

    /**
     * Activity label per job rank from classifyRank. It prefixes job talk keys and appears in the
     * grid caption.
     */
    public static final String[] activityNames = {"修习", "经历"};

    /**
     * Band labels from getBandIndex, shown in the grid caption for lessons.
     */
    public static final String[] levelNames = {"初级", "中级", "高级"};

    public static final String[] alignmentNames = {"恶魔", "恶党", "平凡", "善良", "圣人"};

    public static final String[] selfRespectTitles = {"自卑", "谨慎", "普通", "骄傲", "公主病"};

    /**
     * Ten schedule actions: 0 to 3 lessons, 4 to 6 jobs, 7 to 9 rest. Action 9 is reached only
     * through cursor 7 plus choiceCount 2.
     */
    public static final String[] actionNames = {
            "魔法理论", "实战魔法", "炼金术", "占星术",
            "魔法商店", "实验助手", "魔女农场", "休息", "外出游玩", "疗养"};

    /**
     * Characters known by name. The first four are the friends whose counters, moods and birthdays
     * use indices 0 to 3. findCharacterIndex turns a bracketed name into 100 plus its index here.
     */
    public static final String[] characterNames = {
            "赛利斯", "陈若郎", "普洛拉", "卡西亚",
            "罗泽", "罗贝利亚", "罗兹玛丽", "里贝卡"};

    public static final String[] systemMenuItems = {"1.继续", "2.储存", "3.读取"};

    // ===== 对话脚本表 =====
    public static final byte[][][] dialogScript = {
        /* 0 */ {{0,5},{7,1}},
        /* 1 */ {{0,6},{7,1}},
        /* 2 */ {{0,6},{1,1},{7,2}},
        /* 3 */ {{1,5},{7,3}},
        /* 4 */ {{1,5},{6,1},{7,4}},
        /* 5 */ {{1,5},{6,2},{7,5}},
        /* 6 */ {{2,4},{7,1}},
        /* 7 */ {{2,5},{7,2}},
        /* 8 */ {{2,6},{7,3}},
        /* 9 */ {{3,5},{7,1}},
        /* 10*/ {{3,6},{7,1}},
        /* 11*/ {{3,7},{7,1}},
    };

    // ===== 反应表 =====
    public static final byte[][][] reactionTable = {
        {{5,3}, {0,-1}, {7,6}},
        {{5,5}, {0,-2}, {7,6}},
        {{2,3}, {3,-1}, {7,7}},
        {{2,4}, {3,-2}, {7,7}},
        {{4,4}, {6,2},  {1,-2}, {7,9}},
        {{4,6}, {6,3},  {1,-3}, {7,9}},
    };

    // 属性范围表
    public static final int[][][] bounds = {
            {{3, 55}, {6, 80}},
            {{3, 200}, {6, 230}},
            {{0, 100}, {1, 50}},
            {{0, 250}, {1, 200}},
            {{4, 50}, {2, 60}},
            {{4, 80}, {2, 250}},
    };

    // 属性变化量
    public static final byte[] staminaDeltas = {-5, -15, -30};
    /**
     * [0] is the fatigue drop of the free-day outing in mode 77.
     */
    public static final byte[] staminaCosts = {-15, -30};

    // 费用表
    public static final byte[] costTable = {
            6, 10, 14, 7, 11, 15, 5, 9, 13, 6, 9, 12
    };

    /**
     * Base daily pay per job row band * 2 + rank. The outcome scales it in applyPendingAction.
     */
    public static final byte[] altTrainingCosts = {8, 12, 8, 12, 10, 15};

    /**
     * Daily cost of each rest kind, indexed by action minus 7. Entry 0 is free.
     */
    public static final byte[] dailyRewards = {0, 5, 15};

    /**
     * Base thresholds for the friend checks at exams and endings, four per term at term * 4 +
     * friend. Each one gets a random amount from MMain.randomInt(10) added.
     */
    public static final int[] rangeBases = {
        180, 140, 153, 165, 310, 264, 280, 298,
        440, 361, 388, 400, 570, 442, 477, 489,
    };

    /**
     * Indexed at choiceResult * 12 + slot * 3. The first column is a character id, which also
     * indexes moods; the second and third columns are the rival's base score in the first and
     * second year.
     */
    public static final int[] festivalTable = {
        2, 330, 660,
        0, 280, 560,
        1, 230, 360,
        3, 180, 460,
        0, 350, 700,
        3, 300, 540,
        2, 250, 620,
        1, 200, 460,
        3, 280, 550,
        0, 240, 480,
        2, 200, 350,
        1, 160, 400,
    };

    public static final int maxSlots = 4;
    /**
     * Study background set per lesson action, used as back_<n> in mode 11; action 0 uses back_3.
     */
    public static final int[] backgroundIndices = {3, 2, 0, 2, 2};

    /**
     * Top-three names from buildRanking. formatText fills each %c from index 2 down, so the first
     * %c in a text names third place.
     */
    public static String[] charSuffixes = new String[3];
    public static final String[] yesNoOptions = {"(1)是", "(2)否"};

    public static final int MAX_ACTIONS = 20;
    /**
     * Study animation script: 20 rows per lesson, each (image index, x, y) relative to the panel.
     * Rows 0 to 9 place the hero frame and rows 10 to 19 the badge, read at lesson * 20 +
     * animCounter.
     */
    public static final int[][] frameTable = {
            {1, 20, 1}, {0, 19, 1}, {1, 20, 1}, {0, 19, 1},
            {2, 12, 6}, {0, 19, 1}, {2, 12, 6}, {3, 19, 1},
            {3, 19, 0}, {1, 20, 1}, {0, 75, 1}, {1, 83, 2},
            {0, 75, 1}, {1, 83, 2}, {0, 75, 1}, {1, 83, 2},
            {0, 75, 1}, {1, 83, 2}, {0, 75, 1}, {1, 83, 2},
            {0, 18, 1}, {0, 18, 1}, {0, 18, 1}, {1, 17, 0},
            {1, 17, 0}, {0, 18, 1}, {0, 18, 1}, {0, 18, 1},
            {1, 17, 0}, {1, 17, 0}, {0, 81, 1}, {0, 81, 1},
            {1, 80, 0}, {1, 80, 0}, {0, 81, 1}, {0, 81, 1},
            {1, 80, 0}, {1, 80, 0}, {0, 81, 1}, {0, 81, 1},
            {0, 44, 2}, {1, 48, 1}, {0, 44, 2}, {1, 48, 1},
            {0, 44, 2}, {1, 48, 1}, {0, 44, 2}, {1, 48, 1},
            {0, 44, 2}, {1, 48, 1}, {0, 77, 0}, {1, 76, 0},
            {0, 77, 0}, {1, 76, 0}, {0, 77, 0}, {1, 76, 0},
            {0, 77, 0}, {0, 77, 0}, {1, 76, 0}, {1, 76, 0},
            {0, 27, 3}, {1, 27, 3}, {0, 27, 3}, {1, 27, 3},
            {0, 27, 3}, {1, 27, 3}, {0, 27, 3}, {1, 27, 3},
            {0, 27, 3}, {1, 27, 3}, {0, 64, 1}, {1, 63, 0},
            {0, 64, 1}, {1, 63, 0}, {0, 64, 1}, {1, 63, 0},
            {0, 64, 1}, {1, 63, 0}, {0, 64, 1}, {1, 63, 0},
    };

    /**
     * Same numbers as positionTable.
     */
    public static final int[][] gridLayout = {{0, 1, 1, 2, 0, 1, 1, 2, 2, 2, 0, 1, 2, 2, 3, 0, 3, 1, 0, 2},};
    public static final int[] layerOrder = {0, 1, 2, 4};
    /**
     * Per job, (x, y) positions of the hero sprite. Entries 0 to 2 hold the normal cycle and 3 to
     * 5 the outcome poses; job 1 has extra rows 6 to 8 for the brush, and row 6 of that job is a
     * placeholder.
     */
    public static final int[][][] spriteSpecs = {
            {{25, 3}, {77, 2}, {68, 2}, {25, 3}, {61, 2}, {61, 2}},
            {{26, 5}, {54, 1}, {45, 1}, {26, 5}, {82, 1}, {82, 1}, {-1, -1}, {38, 27}, {29, 27}},
            {{40, 1}, {40, 0}, {40, 0}, {40, 1}, {85, 6}, {85, 6}},
    };
    /**
     * Offset added to the sprite index per outcome (row) and frame (column). Outcome 0 never
     * switches, 1 switches to the poses from frame 3 and 2 from frame 6.
     */
    public static final int[][] rowIndexTable = {new int[9],
            {0, 0, 0, 3, 3, 3, 3, 3, 3},
            {0, 0, 0, 0, 0, 0, 3, 3, 3},
    };
    /**
     * Maps a sprite index (frame % 3 + offset) to one of the three loaded hero frames.
     */
    public static final int[] cellIndexTable = {0, 1, 1, 0, 2, 2, 0, 1, 2};
    /**
     * Which hero_<n> images each job loads as its three frames.
     */
    public static final int[][] workFrameIdx = {{0, 1, 3}, {0, 1, 3}, {0, 1, 2}};
    /**
     * Rest animation positions. Row 0 holds two (x, y) pairs for home rest. Row 1 holds eight
     * (frame, x, y) hero steps for the outing, then eight dot entries where {-1} draws nothing.
     */
    public static final int[][][] eventScript = {{{30, 2}, {29, 2},},
            {{0, 3, 0}, {1, 13, 1}, {0, 25, 0}, {1, 40, 1}, {0, 52, 0}, {1, 68, 1}, {0, 78, 0}, {1, 94, 1}, {-1}, {-1},
                    {0, 3, 24}, {1, 26, 26}, {0, 52, 25}, {1, 83, 26}, {0, 103, 24}, {-1}},};

    /**
     * Pairs per study animation: a hero frame count and a badge count, read at workId * 2 and
     * workId * 2 + 1.
     */
    public static final int[] animFrameCounts = {4, 2, 2, 2, 2, 2, 2, 2, 4, 2};

    /**
     * Frame counts for the three rest animations.
     */
    public static final int[] restFrameCounts = {2, 2, 2};


    /**
     * Lays out the fixed panels for the screen size, loads the save-slot index, clears moods and
     * opens the main schedule screen in mode 0.
     */
    public void onProgress(int j) {
        MMain.logStep(0xf4240);
        // Screens 140 pixels tall or less get two icon rows instead of three, and iconHeight
        // follows as 112 or 140 pixels.
        gridRows = MMain.screenHeight <= 140 ? 2 : 3;
        dialogWidth = 128;
        dialogHeight = 50;
        // The 128 by 50 animation panel is centred: on a 240-pixel-wide screen panelX is (240 -
        // 128) / 2 = 56.
        panelX = (MMain.screenWidth - dialogWidth) / 2;
        panelY = (MMain.screenHeight - dialogHeight) / 2;
        detailWidth = 90;
        iconHeight = gridRows != 2 ? 0x8c : 0x70;
        iconX = (MMain.screenWidth - detailWidth) / 2;
        iconY = (MMain.screenHeight - iconHeight) / 2;
        MMain.logStep(2);
        // Slot summaries must be read before the archive menu draws them from SaveSlotIndex.
        SaveManager.loadSaveIndex();
        for( int i = 0; i < 3;i++ ) {
            System.out.println( i + ": " + SaveSlotIndex.slotDates[i] );
            System.out.println( i + ": " + SaveSlotIndex.slotScores[i] );
            System.out.println( i + ": " + SaveSlotIndex.slotNames[i] );
        }
        MMain.logStep(3);
        // Moods start cleared; updateMoods and applyPendingAction refill them from the counters.
        for(int k = 0; k < moods.length; k++)
            moods[k] = 0;

        System.gc();
        changeMode(0);
    }

    /**
     * Drops the scene images so their memory can be reclaimed. The loaders reload lazily
     * (loadBackground, loadMenuImages and loadHeroDress load only when their field is null), so
     * releasing is also what lets the next mode load a different background.
     */
    public void releaseBaseImages() {
        bgImages = null;
        frameImages = null;
        frameIcon = null;
        bubbleImages = null;
        faceImages = null;
        arrowImages = null;
        goodImg = null;
        capIcon = null;
        chanceImg = null;
        placeIcons = null;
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

    /**
     * Drops the animation frames and overlay icons that loadAnimation filled; modes call it when
     * an animation ends.
     */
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
        // slotOrder names stats 0 to 6 once each, so this adds their plain sum.
        for(int i = 0; i < slotOrder.length; i++)
            totalScore += statValues[slotOrder[i]];
        // Stat 10 counts four times over.
        totalScore += statValues[10] * 4;
        int j = 0;
        int k = 0;
        // j sums the four friend counters and k adds 100 for each counter at 100 or more; only
        // half of j is kept.
        for(int l = 0; l < 4; l++) {
            j += SaveManager.counters[l];
            if(SaveManager.counters[l] >= 100)
                k += 100;
        }
        totalScore += k + j / 2;
        // Endings 1 to 4 with variant 1 add 300, and every other ending, including 5, costs 200.
        // Example: stats 0 to 6 summing 3000, stat 10 at 50 (200), counters 100, 80, 60 and 0 (100
        // + 240 / 2 = 220) and ending 2 with variant 1 give 3720, graded A.
        if((endingId == 1 || endingId == 2 || endingId == 3 || endingId == 4) && endingVariant == 1)
            totalScore += 300;
        else
            totalScore -= 200;
        // Bands checked from the top: 6500 and up SSS, 5500 SS, 4500 S, 4000 A+, 3500 A, 2500 B,
        // 2000 C, 1500 D, and anything lower F.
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

    /**
     * Chooses endingId and endingVariant from the stats and affection, then builds the ending talk
     * from a shared opening and the chosen sections. computeGrade depends on the values this
     * leaves.
     */
    public void showEndingTalk() {
        short best = 0;
        // Strict comparison keeps the first of equal stats, so a tie between stats 1 and 3 gives
        // ending 2. The variant is set each time a new best is found: 1 when affection exceeds
        // 500.
        for(int i = 0; i < 4; i++)
            if(best < statValues[i]) {
                best = statValues[i];
                endingId = i + 1;
                if(500 < affection)
                    endingVariant = 1;
                else
                    endingVariant = 0;
            }

        // A best stat under 450 overrides this to ending 5 with no variant.
        if(best < 450) {
            endingId = 5;
            endingVariant = 0;
        }
        // Stat 10 below 40 also forces ending 5. Affection from 451 to 550 gives variant 1 and
        // above 550 variant 2, while lower affection keeps whatever variant was set above.
        if(statValues[10] < 40) {
            endingId = 5;
            if(451 <= affection && affection <= 550)
                endingVariant = 1;
            else
            if(550 < affection)
                endingVariant = 2;
        }
        // talk_ending0 holds the shared opening, kept in start while the ending's own file is
        // read.
        String s = readTextFile("txt/talk_ending0.txt");
        int marker = 0;
        int from = 0;
        int to = 0;
        // readTextFile replaces logBuffer, so both files are read before it is filled.
        String start = s;
        s = readTextFile("txt/talk_ending" + endingId + ".txt");
        logBuffer.setLength(0);
        logBuffer.append(start);
        // Appends the '#' + endingId section. With ending 3 and variant 1 the second search below
        // is for "#31".
        marker = s.indexOf("#" + endingId);
        from = s.indexOf("$", marker) + 1;
        to = s.indexOf("---", marker);
        logBuffer.append(s.substring(from, to));
        if(endingVariant > 0) {
            marker = s.indexOf("#" + endingId + endingVariant);
            from = s.indexOf("$", marker) + 1;
            to = s.indexOf("---", marker);
            logBuffer.append(s.substring(from, to));
        }
        parseDialog(logBuffer.toString());
        loadNpcFaces();
        s = null;
        System.gc();
    }

    /**
     * Builds the opening talk of the chosen festival: the '#Start' section, a year section, one
     * '&' section per rival who is a friend in a mood, and the '#End' section.
     */
    public void showFestivalStart() {
        System.out.println("beautiul_start");
        // Moods are recomputed first so the '&' choices below match the current counters.
        updateMoods();
        String s = readTextFile("txt/talk_festival_Start" + choiceResult + ".txt");
        int marker = s.indexOf("#Start");
        int from = s.indexOf("$", marker) + 1;
        int to = s.indexOf("---", marker);
        logBuffer.setLength(0);
        logBuffer.append(s.substring(from, to));
        // A year-specific section follows the opening; savedDate[0] picks one of two markers.
        if(SaveManager.savedDate[0] == 2005)
            marker = s.indexOf("#1\u6B21");
        else if(SaveManager.savedDate[0] == 2006)
            marker = s.indexOf("#2\u6B21");
        from = s.indexOf("$", marker) + 1;
        to = s.indexOf("---", marker);
        logBuffer.append(s.substring(from, to));
        // Each of the festival's four rows names a character, and a character with a non-zero mood
        // adds its section. For choiceResult 1 the rows start at 12, 15, 18 and 21, naming
        // characters 0, 3, 2 and 1.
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
        loadNpcFaces();
    }

    /**
     * Builds the five-row festival ranking: four rivals from festivalTable plus the player, each
     * with a random amount added. It then sorts the rows, names the top three and sets rankSlot
     * and the bar animation length.
     */
    public void buildRanking() {
        rankTable = new int[5][2];
        // the last row is the player, marked by -1
        rankTable[4][0] = -1;
        // The player's score is affection plus a random amount from MMain.randomInt(10), and it is
        // written back to affection so later checks and text use the same number.
        rankTable[4][1] = affection + MMain.randomInt(10);
        affection = rankTable[4][1];
        for(int i = 0; i < 4; i++) {
            // Rival rows copy the character id and the score column for the current year: column 1
            // for the first year value, column 2 for the second.
            if(SaveManager.savedDate[0] == 2005) {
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
        // Only the first charSuffixes.length (3) places get names; rankSlot stays 0 if the
        // player is not in the top three.
        rankSlot = 0;
        // Only the first three rows are named, and the player's name goes where the id is -1.
        for(int i = 0; i < charSuffixes.length; i++)
            if(rankTable[i][0] == -1) {
                charSuffixes[i] = SaveManager.playerName;
                rankSlot = i + 1;
            } else {
                charSuffixes[i] = characterNames[rankTable[i][0]];
            }

        // maxTicks is the top score over 10: a top score of 335 gives 33 ticks. onIdle grows
        // animCounter to it, and the bars lengthen by 10 points per tick.
        maxTicks = rankTable[0][1] / 10;
        System.gc();
    }

    /**
     * Builds the festival closing talk: the year section, then '#Start', then the section for the
     * player's place, '#R1' to '#R3', or '#R0' when unplaced.
     */
    public void showFestivalEnd() {
        String s = readTextFile("txt/talk_festival_End" + choiceResult + ".txt");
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
        loadNpcFaces();
        s = null;
        System.gc();
    }

    /**
     * Builds the ceremony talk from '#Start' and one '&' section per friend in a mood. Here the
     * marker is the friend index itself, since moods is indexed by friend.
     */
    public void showWitchCeremony() {
        String s = readTextFile("txt/talk_witch_ceremony.txt");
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
        loadNpcFaces();
        s = null;
        System.gc();
    }

    /**
     * Builds the ending lead-in: '#Start', the mood sections, the first '#R' section in the file,
     * and then the section for endingIndex.
     */
    public void showEndingStart() {
        String s = readTextFile("txt/talk_ending_start.txt");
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

        int resultMarker = s.indexOf("#R");
        int resultFrom = s.indexOf("$", resultMarker) + 1;
        int resultTo = s.indexOf("---", resultMarker);
        logBuffer.append(s.substring(resultFrom, resultTo));
        // endingIndex 2, for an average from 451 to 525, appends the "#R2" section.
        resultMarker = s.indexOf("#R" + endingIndex);
        resultFrom = s.indexOf("$", resultMarker) + 1;
        resultTo = s.indexOf("---", resultMarker);
        logBuffer.append(s.substring(resultFrom, resultTo));
        parseDialog(logBuffer.toString());
        loadNpcFaces();
        s = null;
        System.gc();
    }

    /**
     * Builds the hero's birthday talk: each friend whose counter is above 30 gives a present and
     * adds a section; if none does, '#NOT_FR' is used.
     */
    public void showHeroBirthday() {
        String s = readTextFile("txt/talk_hero_birthday.txt");
        int found = 0;
        logBuffer.setLength(0);
        // flagIndex maps friend c to an item. Its effectTable pairs are added to the stats, one
        // more copy is owned, and SaveManager.stage, the total that the sell menu checks, rises.
        for(int c = 0; c < SaveManager.counters.length; c++)
            if(30 < SaveManager.counters[c]) {
                found = 1;
                // bonus table rows hold (stat index, amount) pairs
                for(int b = 0; b < effectTable[flagIndex[c]].length / 2; b++) {
                    // Friend 0 maps to item 1, whose row {CODE_5, CODE_10} adds 10 to stat 5.
                    statValues[effectTable[flagIndex[c]][b * 2]] += effectTable[flagIndex[c]][b * 2 + 1];
                }

                SaveManager.stage++;
                SaveManager.flags[flagIndex[c]]++;
                int marker = s.indexOf("#" + c);
                int from = s.indexOf("$", marker) + 1;
                int to = s.indexOf("---", marker);
                logBuffer.append(s.substring(from, to));
            }

        // '#NOT_FR' is used only when no friend qualified.
        if(found == 0) {
            int marker = s.indexOf("#NOT_FR");
            int from = s.indexOf("$", marker) + 1;
            int to = s.indexOf("---", marker);
            logBuffer.append(s.substring(from, to));
        }
        parseDialog(logBuffer.toString());
        loadNpcFaces();
        s = null;
        System.gc();
    }

    /**
     * Plays the numbered section of the general event file; mode 110 passes
     * eventTable[eventIndex].
     */
    public void showEventTalk(int i) {
        String s = readTextFile("txt/talk_event.txt");
        // a section runs from the '$' after its marker up to the next "---"
        int marker = s.indexOf("#" + i);
        parseDialog(s.substring(s.indexOf("$", marker) + 1, s.indexOf("---", marker)));
        loadNpcFaces();
        s = null;
        System.gc();
    }

    /**
     * The marker digits are concatenated: event 2 with answer 1 searches for "#21".
     */
    public void showEventQTalk(int i, int j) {
        String s = readTextFile("txt/talk_eventQ.txt");
        int marker = s.indexOf("#" + i + j);
        parseDialog(s.substring(s.indexOf("$", marker) + 1, s.indexOf("---", marker)));
        loadNpcFaces();
        s = null;
        System.gc();
    }

    /**
     * Plays a numbered section of the extra event file; advanceStage uses 0 and 1.
     */
    public void showEtcEventTalk(int i) {
        String s = readTextFile("txt/talk_etc_event.txt");
        int marker = s.indexOf("#" + i);
        parseDialog(s.substring(s.indexOf("$", marker) + 1, s.indexOf("---", marker)));
        loadNpcFaces();
        s = null;
        System.gc();
    }

    /**
     * Plays the lesson festival section; mode 101 passes the lesson index.
     */
    public void showWitchFestivalTalk(int i) {
        String s = readTextFile("txt/talk_witch_festival.txt");
        int marker = s.indexOf("#" + i);
        parseDialog(s.substring(s.indexOf("$", marker) + 1, s.indexOf("---", marker)));
        loadNpcFaces();
        s = null;
        System.gc();
    }

    /**
     * Loads a text resource and expands its % placeholders. formatText swaps in a new logBuffer
     * and empties it, so any caller building text in logBuffer must read first.
     */
    public String readTextFile(String path)  {
        String text = resourceLoader.readResourceText(path);
        text = formatText(text, text.length());
        return text;
    }

    /**
     * Plays the birthday section of the friend in birthdayIndex.
     */
    public void showNpcBirthday() {
        String s = readTextFile("txt/talk_npc_birthday.txt");
        int marker = s.indexOf("#" + birthdayIndex);
        parseDialog(s.substring(s.indexOf("$", marker) + 1, s.indexOf("---", marker)));
        loadNpcFaces();
        s = null;
        System.gc();
    }


    // per festival, four rows of (character, score in 2005, score in 2006)
    
    public static int panelX;
    /**
     * panelX and panelY are the top-left of the 128 by 50 animation panel, and iconX and iconY
     * centre the detailWidth by iconHeight box; onProgress sets them all.
     */
    public static int panelY;
    public static int dialogWidth;
    public static int dialogHeight;
    public static int iconX;
    public static int iconY;
    public static int detailWidth;
    public static int iconHeight;

    /**
     * Number of ranking animation ticks, the top score divided by 10.
     */
    public static int maxTicks;


    




    /**
     * Background index last passed to loadBackground; drawIconRow maps 0, 1 and 2 to the colour of
     * the band under the strips.
     */
    public int animFrame;

    /**
     * Face index the dialog drew last, or -1. When it equals charIndex and the speaker changes,
     * the key handler moves charIndex on.
     */
    public static int choice;






    /**
     * Number of entries filled in choiceTexts. parseDialog appends from here, so callers set it to
     * 0 before building a new dialog.
     */
    public static int dialogCount = 0;




    /**
     * Index of the face in npcFaceImgs for the current speaker run.
     */
    public static int charIndex;


    /**
     * Running weekly slot, 0 to 3; advanceStage moves it on and ends the week after slot 3.
     */
    public static int currentActionIndex;















    /**
     * Number of valid entries in equipChoiceIds.
     */
    public static int listCount;





    /**
     * Fields of the current shop's talk file, used at fixed indices. 0 opens the visit, 1 or 2
     * precede the first shop's menu, 3 precedes the sell list, cursor + 1 or cursor + 4 describes
     * an item, 5 and 6 + cursor build the meal talk, and the last two follow a purchase or a
     * give-up.
     */
    public static String[] eventTexts;




    /**
     * Builds the spirit-day talk: a year section, plus a bonus section when stat 4 is high enough.
     */
    public void loadSpiritDay() {
        String studyTalk = readTextFile("txt/talk_spirit_day.txt");
        int entryStart = studyTalk.indexOf(SaveManager.savedDate[0] != 2005 ? "#2\u56de" : "#1\u56de");
        int bodyStart = studyTalk.indexOf("$", entryStart) + 1;
        int bodyEnd = studyTalk.indexOf("---", entryStart);
        logBuffer.setLength(0);
        logBuffer.append(studyTalk.substring(bodyStart, bodyEnd));
        // The bonus section uses the same thresholds as the stat 6 reward in mode 19: stat 4 at 60
        // in the first year value, or 200 in the second.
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
        loadNpcFaces();
        studyTalk = null;
        studyTalk = null;
        System.gc();
    }
    /**
     * Sets each friend's mood from their counter: 45 gives 1, 100 gives 2, and 0 or 101 give 0.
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
    /**
     * Builds the exam opening from '#Start' and one '&' section per friend in a mood.
     */
    public void loadStartTalk() {
        String studyTalk = readTextFile("txt/talk_SR_start.txt");
        int entryStart = studyTalk.indexOf("#Start");
        int bodyStart = studyTalk.indexOf("$", entryStart) + 1;
        int bodyEnd = studyTalk.indexOf("---", entryStart);
        logBuffer.setLength(0);
        logBuffer.append(studyTalk.substring(bodyStart, bodyEnd));
        for (int i = 0; i < moods.length; i++) {
            if (moods[i] != 0) {
                entryStart = studyTalk.indexOf("&" + i);
                bodyStart = studyTalk.indexOf("$", entryStart) + 1;
                bodyEnd = studyTalk.indexOf("---", entryStart);
                logBuffer.append(studyTalk.substring(bodyStart, bodyEnd));
            }
        }
        parseDialog(logBuffer.toString());
        loadNpcFaces();
        studyTalk = null;
        studyTalk = null;
        System.gc();
    }
    /**
     * Builds the exam closing: the opening, a pass or fail section per friend in a mood, '#End',
     * and a '#flunk' section when the score is too low for the term.
     */
    public void loadEndTalk() {
        String studyTalk = readTextFile("txt/talk_SR_end.txt");
        int entryStart = studyTalk.indexOf("#Start");
        int bodyStart = studyTalk.indexOf("$", entryStart) + 1;
        int bodyEnd = studyTalk.indexOf("---", entryStart);
        logBuffer.setLength(0);
        logBuffer.append(studyTalk.substring(bodyStart, bodyEnd));
        // For each friend in a mood, affection above that friend's rangeValues entry picks the
        // '&S' section, otherwise '&F'. With rangeValues[2] = 157 and affection 160 the key is
        // "&S2".
        for (int i = 0; i < moods.length; i++) {
            if (moods[i] > 0) {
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
        // The term's minimum is 100, 150 or 200 depending on savedDate; below it the '#flunk'
        // section is added.
        if ((SaveManager.savedDate[0] == 2005 && SaveManager.savedDate[1] == 9 && affection < 100) || (SaveManager.savedDate[0] == 2006 && SaveManager.savedDate[1] == 2 && affection < 150) || (SaveManager.savedDate[0] == 2006 && SaveManager.savedDate[1] == 9 && affection < 200)) {
            entryStart = studyTalk.indexOf("#flunk");
            bodyStart = studyTalk.indexOf("$", entryStart) + 1;
            bodyEnd = studyTalk.indexOf("---", entryStart);
            logBuffer.append(studyTalk.substring(bodyStart, bodyEnd));
        }
        parseDialog(logBuffer.toString());
        loadNpcFaces();
        studyTalk = null;
        studyTalk = null;
        System.gc();
    }
    /**
     * Picks the section for one schedule step. If data has a section named by characterIndex, the
     * escaped separator and the keyword, that key is used; otherwise the generic '#' + keyword
     * section is used. characterIndex is the lesson count or job progress, so one file can vary
     * the talk by progress.
     */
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
        loadNpcFaces();
        searchKey = null;
        searchKey = null;
        System.gc();
    }
    /**
     * Splits content on '$' into choiceTexts from dialogCount on, trimming each entry and
     * recording a speaker code per entry. Both arrays are recreated with 50 slots, so entries
     * before dialogCount are lost and the total must stay under 50. Each entry must be non-empty,
     * and at most one character may follow the last '$', or the search for another '$' fails.
     */
    public static void parseDialog(String content) {
        System.out.println("1");
        int rightBracketIndex = 0;
        int currentCharacter = -1;
        choiceTexts = new String[50];
        dialogCharacters = new int[50];
        while (rightBracketIndex < content.length() - 1) {
            System.out.println("1.5");
            int leftBracketIndex = rightBracketIndex;
            rightBracketIndex = content.indexOf("$", rightBracketIndex);
            choiceTexts[dialogCount] = content.substring(leftBracketIndex, rightBracketIndex).trim();
            System.out.println("1.5.1");

            // A leading '[' names the speaker. findCharacterIndex returns 100 plus the name's
            // index (102 for characterNames[2]), or -1 if the name is unknown.
            if (choiceTexts[dialogCount].charAt(0) == '[') {
                dialogCharacters[dialogCount] = findCharacterIndex(choiceTexts[dialogCount]);
                System.out.println("studyDialogCharac[" + dialogCount + "] == " + dialogCharacters[dialogCount]);
            } else {
                dialogCharacters[dialogCount] = -1;
            }
            // Entries without a known name inherit the last named speaker, which starts as -1.
            if (dialogCharacters[dialogCount] == -1) {
                dialogCharacters[dialogCount] = currentCharacter;
            }
            if (dialogCharacters[dialogCount] >= 0) {
                currentCharacter = dialogCharacters[dialogCount];
            }
            // A leading '_' carries a two-digit speaker code that overrides the above: "_05text"
            // stores 5 and keeps "text".
            if (choiceTexts[dialogCount].charAt(0) == '_') {
                choiceTexts[dialogCount].substring(1, 3);
                dialogCharacters[dialogCount] = Integer.parseInt(choiceTexts[dialogCount].substring(1, 3));
                choiceTexts[dialogCount] = choiceTexts[dialogCount].substring(3);
            }
            // Steps past the '$' so the next search starts after it.
            rightBracketIndex++;
            dialogCount++;
        }
        System.out.println("2");
    }
    /**
     * Reads the name between the first character and the first ']', and returns 100 plus its
     * characterNames index or -1.
     */
    public static int findCharacterIndex(String str) {
        String name = str.substring(1, str.indexOf("]"));
        for (int i = 0; i < characterNames.length; i++) {
            if (name.equals(characterNames[i])) return 100 + i;
        }
        return -1;
    }

    /**
     * Applies the first day of the running action straight after its intro. A lesson gains its
     * dialogScript row and pays its fee; a job applies its reactionTable row and sets the daily
     * pay. onIdle repeats the per-day part for the remaining days.
     */
    public void applyPendingAction() {
        if (actionQueue[currentActionIndex][0] == 0) {
            // The band comes from the lesson count: up to 7 gives 0, 8 to 14 gives 1, and more
            // gives 2. Example: lesson 1 at count 8 uses row 4, {{1,5},{6,1},{7,4}}, and costs
            // costTable[4] = 11.
            costLevel = getBandIndex(actionQueue[currentActionIndex][1], SaveManager.itemCounts[actionQueue[currentActionIndex][1]]);
            deltas = new int[dialogScript[actionQueue[currentActionIndex][1] * 3 + costLevel].length];
            amounts = new int[dialogScript[actionQueue[currentActionIndex][1] * 3 + costLevel].length];
            int tableRow = actionQueue[currentActionIndex][1] * 3 + costLevel;
            // Outcome 0 keeps the full amounts; other outcomes halve them with integer division,
            // so row 4 gives 2, 0 and 2.
            if (difficulty == 0) {
                for (int i = 0; i < amounts.length; i++) {
                    amounts[i] += dialogScript[tableRow][i][1];
                }
            } else {
                for (int i = 0; i < amounts.length; i++) {
                    amounts[i] += dialogScript[tableRow][i][1] / 2;
                }
            }
            for (int i = 0; i < deltas.length; i++) {
                // Stats already at 999 or more gain nothing, and their delta stays 0.
                if (statValues[dialogScript[actionQueue[currentActionIndex][1] * 3 + costLevel][i][0]] >= 999) continue;
                deltas[i] += amounts[i];
                statValues[dialogScript[actionQueue[currentActionIndex][1] * 3 + costLevel][i][0]] = (short) (statValues[dialogScript[actionQueue[currentActionIndex][1] * 3 + costLevel][i][0]] + amounts[i]);
            }
            // The fee uses the same activity * 3 + band index as the effect row.
            money -= costTable[actionQueue[currentActionIndex][1] * 3 + costLevel];
            // Reaching 2, 7 or 9 lessons adds 5 to the counter of the friend with the lesson's
            // index, and 15 lessons adds 10; the mood is then refreshed.
            if (SaveManager.itemCounts[actionQueue[currentActionIndex][1]] == 2 || SaveManager.itemCounts[actionQueue[currentActionIndex][1]] == 7 || SaveManager.itemCounts[actionQueue[currentActionIndex][1]] == 9) {
                SaveManager.counters[actionQueue[currentActionIndex][1]] += 5;
            } else if (SaveManager.itemCounts[actionQueue[currentActionIndex][1]] == 15) {
                SaveManager.counters[actionQueue[currentActionIndex][1]] += 10;
            }
            // Same thresholds as updateMoods.
            if (SaveManager.counters[actionQueue[currentActionIndex][1]] > 0 && SaveManager.counters[actionQueue[currentActionIndex][1]] <= 60) {
                moods[actionQueue[currentActionIndex][1]] = 1;
            } else if (60 < SaveManager.counters[actionQueue[currentActionIndex][1]] && SaveManager.counters[actionQueue[currentActionIndex][1]] <= 100) {
                moods[actionQueue[currentActionIndex][1]] = 2;
            } else {
                moods[actionQueue[currentActionIndex][1]] = 0;
            }
        } else if (actionQueue[currentActionIndex][0] == 1) {
            // Jobs are actions 4 to 6, so band runs 0 to 2 and band * 2 + rank covers the six
            // rows; rank becomes 1 once levelProgress passes 5.
            costLevel = classifyRank(actionQueue[currentActionIndex][1] - 4);
            int band = actionQueue[currentActionIndex][1] - 4;
            int bandRow = band * 2 + costLevel;
            deltas = new int[reactionTable[bandRow].length];
            for (int i = 0; i < reactionTable[bandRow].length; i++) {
                if (statValues[reactionTable[(actionQueue[currentActionIndex][1] - 4) * 2 + costLevel][i][0]] >= 999) continue;
                // Positive amounts are added. Negative ones subtract only down to 0 and record
                // what was really removed: for row 4's {1,-2} with stat 1 at 1, the delta is -1
                // and the stat ends at 0.
                if (reactionTable[bandRow][i][1] > 0) {
                    statValues[reactionTable[bandRow][i][0]] = (short) (statValues[reactionTable[bandRow][i][0]] + reactionTable[bandRow][i][1]);
                    deltas[i] += reactionTable[bandRow][i][1];
                    continue;
                }
                if (statValues[reactionTable[bandRow][i][0]] >= -reactionTable[bandRow][i][1]) {
                    statValues[reactionTable[bandRow][i][0]] = (short) (statValues[reactionTable[bandRow][i][0]] + reactionTable[bandRow][i][1]);
                    deltas[i] += reactionTable[bandRow][i][1];
                    continue;
                }
                if (statValues[reactionTable[bandRow][i][0]] < -reactionTable[bandRow][i][1]) {
                    deltas[i] += -statValues[reactionTable[bandRow][i][0]];
                    statValues[reactionTable[bandRow][i][0]] = (short) (statValues[reactionTable[bandRow][i][0]] - statValues[reactionTable[bandRow][i][0]]);
                    continue;
                }
                statValues[reactionTable[bandRow][i][0]] = 0;
                deltas[i] += 0;
            }
            // Pay is the altTrainingCosts base, plus half on outcome 0 and halved on outcome 1.
            // Row 4 pays 15, 5 or 10 for outcomes 0, 1 and 2.
            incomeRate = altTrainingCosts[band * 2 + costLevel];
            if (difficulty == 0) {
                incomeRate += altTrainingCosts[band * 2 + costLevel] / 2;
            } else if (difficulty == 1) incomeRate = altTrainingCosts[band * 2 + costLevel] / 2;
            money += incomeRate;
            lastGain = incomeRate;
        }
        MMain.logStep(35555);
    }
    /**
     * Starts the week from the save. Each slot's days start 7 apart from savedDate[2]; day 1 gives
     * windows starting at 1, 8, 15 and 22. Money comes from coins and the 12 stats from
     * playerStats.
     */
    public void loadStats() {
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
        // The copy overwrites all 12 entries, so playerStats must hold at least 12.
        System.arraycopy(SaveManager.playerStats, 0, statValues, 0, statValues.length);
    }

    /**
     * Bands current against total into level and stores it as SaveManager.difficulty. With total
     * 100: current 10 gives 0, 30 gives 1, 70 gives 2 (below both 196 and 100), and 100 or more
     * gives 3.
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
            // The last band also sets choiceCount to 2, enabling the alternate rest option.
            level = 4;
            choiceCount = 2;
        }
        SaveManager.difficulty = level;
    }
    /**
     * Rolls the outcome of an action for band index: 0, 1 or 2, an index into resultNames.
     */
    public static int chooseResult(int type, int index) {
        int result = 0;
        // Lessons fail (1) with chances of 20, 40 or 80 in 100 at index 2, 3 or 4, and succeed
        // otherwise; index 0 and 1 always give 0.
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
            // Jobs read two (stat, minimum) pairs from bounds for the job's row; row 0 needs stat
            // 3 at 55 and stat 6 at 80.
            int charIndex = actionQueue[currentActionIndex][1] - 4;
            int nextIndex = charIndex * 2 + classifyRank(charIndex);
            if (index == 2) {
                if (MMain.randomInt(100) < 50) {
                    result = 1;
                } else {
                    result = 0;
                }
            }
            // Both stats below their minimum give 1. Both met give 0 with 30 chances in 100 (50 at
            // index 0), else 2. One met gives 0 with 15 (30 at index 0), else 2.
            if (statValues[bounds[nextIndex][0][0]] < bounds[nextIndex][0][1] && statValues[bounds[nextIndex][1][0]] < bounds[nextIndex][1][1]) {
                result = 1;
            } else if (statValues[bounds[nextIndex][0][0]] >= bounds[nextIndex][0][1] && statValues[bounds[nextIndex][1][0]] >= bounds[nextIndex][1][1]) {
                int chance = 30;
                if (index == 0) chance += 20;
                if (MMain.randomInt(100) < chance) {
                    result = 0;
                } else {
                    result = 2;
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
            // Index 3 and 4 always fail, overriding the roll.
            if (index == 3 || index == 4) result = 1;
        }

        return result;
    }
    /**
     * Replaces placeholders beginning with '%'. %i becomes the player name, %d affection, %u the
     * successive rangeValues and %c the successive charSuffixes starting from the last. After each
     * replacement buffer is rebuilt so positions stay aligned, and the scan resumes one past the
     * placeholder. Example: "%d pts" with affection 320 becomes "320 pts".
     */
    static String formatText(String buffer, int extra) {
        int index;
        logBuffer.setLength(0);
        // The shared logBuffer is replaced here, which discards anything a caller had built in it.
        logBuffer = new StringBuffer(buffer);
        int valueIndex = 0;
        int suffixIndex = 2;
        int position = -1;
        do {
            // 37 is '%', the placeholder marker
            if ((position = buffer.indexOf(37, position + 1)) < 0) {
                // No '%' remains: logBuffer is emptied and the expanded text returned.
                logBuffer.setLength(0);
                System.gc();
                return buffer;
            }
            // Any other letter after '%' is left as is and the scan moves on.
            switch (buffer.charAt(position + 1)) {
                case 'i':
                    // final-consonant index of the last Hangul syllable of the player name
                    index = (SaveManager.playerName.charAt(SaveManager.playerName.length() - 1) - 44032) % 588 % 28;
                    // When the escaped character follows %i, all three characters are replaced
                    // with the name followed by that character.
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
                    // Each %u consumes the next rangeValues entry, so a second %u gets
                    // rangeValues[1].
                    logBuffer.insert(position, rangeValues[valueIndex++]);
                    buffer = logBuffer.toString();
                    break;
                case 'c':
                    logBuffer.delete(position, position + 2);
                    // The first %c gets charSuffixes[2], the next [1], then [0].
                    logBuffer.insert(position, charSuffixes[suffixIndex]);
                    --suffixIndex;
                    buffer = logBuffer.toString();
            }
        } while (true);
    }
    /**
     * Records the background index for drawIconRow and loads the four strips from IMG_BACK_<n>.
     */
    public void loadBackground(int backIndex) {
        this.animFrame = backIndex;
        // Loads only when nothing is cached, so a different index takes effect only after
        // releaseBaseImages.
        if (backImages == null) {
            backImages = new Image[4];
            MMain.loadNumberedImages(backImages, backImages.length, "res/BACK_IMG/IMG_BACK_" + backIndex + ".mbm");
        }
    }
    /**
     * Loads the date frame and the three digit sets together. frameImage is the guard, so the set
     * reloads only after releaseBaseImages clears it.
     */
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
    /**
     * Draws the left and right soft-key icons from buttonImages at y - 2, the right one flush with
     * the right edge; -1 leaves that side empty.
     */
    public static void drawIcons(Graphics g, int y, int leftIcon, int rightIcon) {
        if (leftIcon != -1) {
            UiDraw.drawImageIfPresent(g, buttonImages[leftIcon], 0, y - 2);
        }
        if (rightIcon != -1) {
            UiDraw.drawImageIfPresent(g, buttonImages[rightIcon], drawX + MMain.screenWidth - buttonImages[rightIcon].getWidth(), y - 2);
        }
    }
    /**
     * Shops 0, 1 and 2 use face files 6, 4 and 2.
     */
    public void loadFaceImage(int talkMode) {
        int[] faceIds = {6, 4, 2};
        backgroundImage = MMain.loadImage("FACE_IMG/npc_0" + faceIds[talkMode]);
        faceIds = null;
    }
    /**
     * Lists owned items in id order: ids 0 to 4 for mode 0 and clothing ids 9 to 13 otherwise, up
     * to five each.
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
    /**
     * Shows the first entry, wrapping it to lines of drawWidth - 8, and resets paging and face
     * tracking; call it after parseDialog and loadNpcFaces.
     */
    public void initDialog() {
        dialogIndex = 0;
        messages = wrapText(choiceTexts[dialogIndex], drawWidth - 8, 2);
        textScroll = 0;
        charIndex = 0;
        choice = -1;
    }
    /**
     * Reads the talk file of currentGroup into 11, 7 or 11 fields. Unlike readTextFile this does
     * not run formatText, so mode 61 runs it on the text it builds.
     */
    public void loadShopTalk() {
        System.out.println("load shop start");
        int[] counts = {11, 7, 11};
        eventTexts = new String[counts[currentGroup]];
        System.out.println("store_talk == " + eventTexts.length);
        resourceLoader.readFieldsLenient(eventTexts, "txt/talk_sun_store_" + currentGroup + ".txt", true);
        System.out.println("load shop over");
    }



    /**
     * Prize money for places 1 to 3, indexed with rankSlot - 1 in mode 34.
     */
    public static final int bonusMoney[] = {
        1000, 500, 300
    };
    
    

    
    



    /**
     * True when the final result passed. It chooses the end image over the game-over one and sends
     * the next key to the ending talk.
     */
    public static boolean eventPending;
    /**
     * Item id chosen in a shop list or the sell list.
     */
    public static int selectedItem;
    /**
     * Counts rounds in the minigames: it rises from 0 to 4 in the sequence game and falls from 10
     * in the timing game, where drawPanel shows it.
     */
    public static int mistakeCount = 0;
    /**
     * Cursor over the five main menu buttons, drawn 33 pixels apart.
     */
    public static short mainMenuIndex = 0;
    /**
     * Number of slots queued so far in the schedule grid, 0 to 4; it also indexes the next
     * actionQueue row.
     */
    public static int selectedOption;
    public static String[] infoLines;
    public static String infoMessage;
    public static int inventoryCount;
    /**
     * Sellable item ids for mode 66: owned ids 0 to 13 except 9, in order; inventoryCount says how
     * many.
     */
    public static int[] equippedItemIds;
    /**
     * Schedule talk file of the running action, read in modes 9 and 14 and searched by loadTalk.
     */
    public static String pendingText;
    /**
     * Slot of eventTable being played in mode 110.
     */
    public static int eventIndex;
    /**
     * Copy of the lesson counts while the schedule is chosen. It is raised per queued lesson and
     * lowered on undo, so the limit of 21 also counts planned lessons.
     */
    public static int[] skillLevels;

    // Switches the scene to the given mode and loads what that mode needs.
    private void changeMode(int i)
    {
        // j keeps the requested mode; it becomes eventCount only after the switch.
        int j = i;
        System.out.println((new StringBuffer()).append("change mode").append(i).toString());
        // Memory is reclaimed before the new mode's images load.
        Runtime.getRuntime().gc();
        // Resetting the frame time makes timed modes wait a full interval before their first step.
        super.lastFrameTime = currentTime;
        switch(i)
        {
        // Free-day start: recreates the purchase flags and loads background 2, the date images and
        // the eight location icons.
        case 141:
            MMain.logStep(7000);
            showHourglassFrame(0);
            stopSound();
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
            placeIndex = 0;
            
            MMain.logStep(7004);
            showHourglassFrame(8);
            placeIcons = new Image[8];
            MMain.loadNumberedImages(placeIcons, placeIcons.length, "res/sun/sun_menu.mbm");
            MMain.logStep(7005);
            
            break;

        case 0:
            MMain.logStep(80);
            
            // The level comes from stats 7 and 6. A save already at difficulty 4 with stat 7 at 20
            // or more keeps level 4 and the alternate rest option.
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
            // Below level 4 the rest cell queues plain action 7.
            if(level != 4)
                choiceCount = 0;
            MMain.logStep(81);
            // Images load only after a release; a submenu return that kept them reuses them.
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
                
                MMain.loadNumberedImages(mainTextImages, mainTextImages.length, "res/MImg/mainTxt.mbm");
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
            // Level 4 adds a face overlay and plays a different song.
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

        // Schedule grid: skillLevels copies the lesson counts so queued lessons can be checked
        // against the limit.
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
            
            MMain.loadNumberedImages(cardIcons, cardIcons.length, "res/schdule_icon/icon.mbm");
            MMain.logStep(5558);
            okImage = MMain.loadImage("schdule_icon/okImg");
            MMain.logStep(5559);
            arrowImage = MMain.loadImage("schdule_icon/check_bar");
            MMain.logStep(5560);
            menuIndex3 = 0;
            cursor = 0;
            selectedOption = 0;
            break;

        // Confirm list: loads background 1 and the event markers.
        case 3:
            MMain.activeScreen.showHourglassFrame(0);
            MMain.logStep(4555);
            loadBackground(1);
            MMain.logStep(4556);
            MMain.activeScreen.showHourglassFrame(1);
            MMain.activeScreen.showHourglassFrame(2);
            charImages = new Image[4];
            MMain.loadNumberedImages(charImages, charImages.length, "res/schdule_icon/event.mbm");
            MMain.logStep(4559);
            MMain.activeScreen.showHourglassFrame(3);
            showingHourglassFrame = false;
            break;

        // Mode 5 lists items 0 to 4 and mode 4 lists clothing; the descriptions are read once and
        // kept until mode 4 or 5 closes.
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

        // Status pages start on page 0 of three.
        case 6:
            
            pageIndex = 0;
            menuRowCount = 3;
            break;

        case 7:
            cursor = 0;
            break;

        // Action intro. It builds the caption, rolls the outcome from level, reads the schedule
        // talk, applies the first day and loads the talk section before the animation.
        case 9:
            MMain.logStep(34444);
            actionCompleted = false;
            if(actionQueue[currentActionIndex][0] == 0)
                infoMessage = (new StringBuffer()).append(attachParticle(SaveManager.playerName, '\u8ba9')).append("\u8fdb\u884c").append(attachParticle(actionNames[actionQueue[currentActionIndex][1]], '\u7684')).append(" \u5b66\u4e60").toString();
            else
            if(actionQueue[currentActionIndex][0] == 1)
                infoMessage = (new StringBuffer()).append(attachParticle(SaveManager.playerName, '\u8ba9')).append(" ").append(actionNames[actionQueue[currentActionIndex][1]]).append("\u505a\u4e8b").toString();
            infoLines = GameCanvas.wrapText(infoMessage, GameCanvas.drawWidth - 19, 2);
            infoMessage = null;
            // The outcome must be rolled before applyPendingAction, which scales gains and pay by
            // it.
            difficulty = chooseResult(actionQueue[currentActionIndex][0], level);
            MMain.logStep(1);
            MMain.activeScreen.showLoadProgress(10);
            loadHeroDress();
            MMain.logStep(2);
            MMain.activeScreen.showLoadProgress(30);
            dialogCount = 0;
            // pendingText is read before applyPendingAction because both later steps rely on it
            // staying available.
            pendingText = readTextFile((new StringBuffer()).append("txt/talk_schdule_").append(actionQueue[currentActionIndex][1]).append(".txt").toString());
            MMain.logStep(3);
            MMain.activeScreen.showLoadProgress(50);
            applyPendingAction();
            if(actionQueue[currentActionIndex][0] == 0)
            {
                loadBackground(1);
                MMain.logStep(4);
                MMain.activeScreen.showLoadProgress(70);
                // Lesson talk is keyed by lesson count; itemCounts was already raised when the
                // action started.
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
                // Job talk is keyed by progress. For progress 1, 2 or 7, or 6 in any band other
                // than 3, only the bare keyword is used; otherwise the key is prefixed with the
                // activity name for the rank.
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

        // Festival opening: the talk for choiceResult.
        case 33:
        case 36:
        case 44:
            dialogCount = 0;
            showFestivalStart();
            initDialog();
            break;

        // Festival score: choiceResult 0 averages stats 0, 6 and 1, 1 averages stats 3 and 2, and
        // 2 adds stats 4 and 5. Stats 3 and 2 at 200 and 260 give 230.
        case 34:
        case 37:
        case 45:
            loadBackground(2);
            if(choiceResult == 0)
                affection = (statValues[0] + statValues[6] + statValues[1]) / 3;
            else
            if(choiceResult == 1)
                affection = (statValues[3] + statValues[2]) / 2;
            else
            if(choiceResult == 2)
                affection = statValues[4] + statValues[5];
            // A top-three place pays bonusMoney and raises stat 11 by bonusPoints; second place
            // gives 500 and 5.
            buildRanking();
            if(rankSlot != 0)
            {
                money += bonusMoney[rankSlot - 1];
                statValues[11] += bonusPoints[rankSlot - 1];
            }
            // Digits are reloaded for the ranking numbers, and keys wait until dataLoaded is set.
            digitImages = new Image[10];
            MMain.loadNumberedImages(digitImages, digitImages.length, "res/MImg/sNum.mbm");
            animCounter = 0;
            dataLoaded = false;
            break;

        case 35:
        case 38:
        case 46:
        	
            // The festival uses up three days of the slot before its closing talk plays.
            actionRequirements[currentActionIndex][0] += 3;
            confirmFlag = false;
            dialogCount = 0;
            loadBackground(2);
            showFestivalEnd();
            initDialog();
            break;

        // Work animation with frames for job action - 4; stats are clamped before drawing.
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

        // Study animation: the two background strips follow backgroundIndices for the lesson.
        case 11:
            MMain.logStep(10);
            MMain.activeScreen.showHourglass();
            showingHourglass = false;
            loadMenuImages();
            MMain.logStep(11);
            loadBackground(1);
            MMain.logStep(12);
            backImages2 = new Image[2];
            MMain.loadNumberedImages(backImages2, backImages2.length, (new StringBuffer()).append("res/ani_study/back_").append(backgroundIndices[actionQueue[currentActionIndex][1]]).append(".mbm").toString());
            loadAnimation(0, actionQueue[currentActionIndex][1]);
            animCounter = 0;
            animFrame2 = 0;
            clampStats();
            playSong("study", true);
            break;

        // After-talk: lessons use the after keyword with their count, and jobs combine the
        // activity name, the keyword and the outcome name with their progress.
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
                // With rank 0 and outcome 0 the key is activityNames[0], the keyword and
                // resultNames[0].
                String s = (new StringBuffer()).append(activityNames[classifyRank(actionQueue[currentActionIndex][1] - 4)]).append("后").append(resultNames[difficulty]).toString();
                loadTalk(pendingText, SaveManager.levelProgress[actionQueue[currentActionIndex][1] - 4], s);
            }
            initDialog();
            break;

        // Result screen: loads the four arrow images and the date images.
        case 15:
            MMain.logStep(55566);
            abilityImages = new Image[4];
            MMain.loadNumberedImages(abilityImages, abilityImages.length, "res/MImg/abil_cur.mbm");
            MMain.logStep(55577);
            loadMenuImages();
            break;

        case 19:
            MMain.activeScreen.showHourglass();
            loadBackground(2);
            // The stat 6 reward mirrors the bonus section in loadSpiritDay: 20 in the first year
            // value, or 30 in the second, when stat 4 is high enough.
            if(SaveManager.savedDate[0] == 2005 && statValues[4] >= 60)
                statValues[6] += 20;
            else
            if(SaveManager.savedDate[0] == 2006 && statValues[4] >= 200)
                statValues[6] += 30;
            dialogCount = 0;
            loadSpiritDay();
            initDialog();
            break;

        case 23:
        case 27:
            MMain.logStep(68);
            MMain.activeScreen.showHourglass();
            loadBackground(2);
            dialogCount = 0;
            if(j == 27)
                showNpcBirthday();
            else
            if(j == 23)
                showHeroBirthday();
            initDialog();
            MMain.logStep(69);
            break;

        // Home-study talk for the lesson chosen in mode 69.
        case 72:
            
            MMain.activeScreen.showHourglass();
            loadBackground(0);
            dialogCount = 0;
            
            showHomeStudy(cursor);
            initDialog();
            
            break;

        // Rest: k = action - 7. The outing (1) uses background 2 and the others background 0, and
        // action 9 reuses animation 0.
        case 13:
            MMain.activeScreen.showHourglass();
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
            // dailyRewards[k] is added once here, while onIdle charges dailyRewards[action - 7]
            // each day.
            money += dailyRewards[k];
            loadAnimation(2, k);
            animCounter = 0;
            playSong("rest", true);
            break;

        // Outing from the free day. Fatigue drops by 15, or to 0 if less is left, and costPaid
        // keeps the amount removed for mode 140: fatigue 9 stores 9 and ends at 0.
        case 77:
            
            MMain.activeScreen.showHourglass();
            costPaid = 0;
            loadAnimation(2, 1);
            if(statValues[7] >= -staminaCosts[0])
            {
                costPaid = -staminaCosts[0];
                statValues[7] += staminaCosts[0];
            } else
            {
                costPaid = statValues[7];
                statValues[7] -= statValues[7];
            }
            animCounter = 0;
            playSong("rest", true);
            break;

        // Sequence minigame: four keys per round, a countdown of 5 and a fresh random pattern.
        case 80:
            MMain.activeScreen.showHourglass();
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
            MMain.loadNumberedImages(arrowImages, arrowImages.length, "res/sun/spell_Arrow.mbm");
            playSong("work", true);
            break;

        // Timing minigame: ten rounds counted down in mistakeCount, with the gauge starting at 0
        // and moving 4 per step.
        case 79:
            progressStep = 4;
            bonusOffset = 0;
            mistakeCount = 10;
            hitCount = 0;
            spellFrame = 0;
            animCounter = 0;
            actionTimer = 0;
            challengeActive = true;
            MMain.activeScreen.showHourglass();
            loadBaseImages();
            bubbleImages = new Image[2];
            MMain.loadNumberedImages(bubbleImages, bubbleImages.length, "res/sun/magic_round.mbm");
            playSong("work", true);
            break;

        // Festival choice menu. needsResume makes the next paint draw the background under the
        // menu once.
        case 32:
            loadBackground(2);
            String[] temp6 = {"\u9009\u7f8e\u6bd4\u8d5b", "\u9b54\u5973\u9009\u62d4\u8d5b", "\u5927\u4f1a"};
            showDialog(temp6, temp6.length);
            temp6 = null;
            needsResume = true;
            break;

        // Shop talk lines use messages with two-line paging, like modes 56 to 68.
        case 54:
            messages = GameCanvas.wrapText(eventTexts[0], GameCanvas.drawWidth - 8, 2);
            textScroll = 0;
            break;

        // The first option label differs for the restaurant (group 2).
        case 57:
            String[] temp = {currentGroup != 2 ? "\u8d2d\u4e70" : "\u98df\u7528", "\u653e\u5f03", "\u79bb\u5f00"};
            showDialog(temp, temp.length);
            temp = null;
            needsResume = true;
            break;

        case 58:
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

        // Sell list: gathers the owned items that can be sold.
        case 66:
            MMain.activeScreen.showHourglass();
            loadBackground(2);
            cursor = 0;
            inventoryCount = 0;
            equippedItemIds = new int[9];
            // Item 9 is never listed, so it cannot be sold.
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

        // Offers half the list price with integer division: item 4 at 300 is offered at 150.
        case 68:
            messages = GameCanvas.wrapText((new StringBuffer()).append("[\u683c\u6765\u683c] ").append(itemNames[selectedItem]).append("\u7684 \u4ef7\u503c\u662f ").append(itemPrices[selectedItem] / 2).append("G\u554a\uff01").toString(), GameCanvas.drawWidth - 8, 2);
            textScroll = 0;
            break;

        // Self-study grid: the four lesson icons load once and stay until released.
        case 69:
            cursor = 0;
            MMain.activeScreen.showHourglass();
            if(bgImages == null)
            {
                bgImages = new Image[4];
                try
                {
                    MMain.loadNumberedImages(bgImages, bgImages.length, "res/schdule_icon/icon.mbm");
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

        // Meal talk: joins field 5 and the chosen dish's field with '$', so parseDialog sees two
        // entries.
        case 61:
            MMain.activeScreen.showHourglass();
            loadFaceImage(currentGroup);
            loadShopTalk();
            dialogCount = 0;
            
            String s1 = eventTexts[5];
            
            // The expansion runs here because loadShopTalk read the fields without formatText.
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

        // Lesson festival: plays the lesson's section, marks it achieved so mode 15 does not offer
        // it again, and adds 30 to that lesson's stat.
        case 101:
            MMain.activeScreen.showHourglass();

            loadBackground(0);
            dialogCount = 0;
            showWitchFestivalTalk(actionQueue[currentActionIndex][1]);
            SaveManager.achievements[actionQueue[currentActionIndex][1]] = true;
            statValues[actionQueue[currentActionIndex][1]] += 30;
            initDialog();
            break;

        case 25:
            playSong("event", true);
            loadBackground(2);
            break;

        // Event talk for the first unlocked slot of eventTable.
        case 110:
            playSong("event", true);

            MMain.activeScreen.showHourglass();
            loadBackground(2);
            dialogCount = 0;
            showEventTalk(eventTable[eventIndex]);
            initDialog();
            break;

        case 111:
            // Applied to SaveManager.playerStats because advanceStage already wrote the week back.
            // The talk was parsed before this mode opened, so only initDialog runs here.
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

        // Ceremony animation using study animation 4 and background strip 3.
        case 29:
        case 51:
            showHourglass();
            loadBackground(1);
            backImages2 = new Image[2];
            MMain.loadNumberedImages(backImages2, backImages2.length, "res/ani_study/back_3.mbm");
            loadAnimation(0, 4);
            animCounter = 0;
            break;

        // Ceremony talk with the current moods.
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
                // The average of stats 0 to 3 is divided by 3, or by 4 in the year value checked
                // here.
                int l = 3;
                if(SaveManager.savedDate[0] == 2007)
                    l++;
                affection = (statValues[0] + statValues[1] + statValues[2] + statValues[3]) / l;
                int l1 = 0;
                // l1 selects the term's block of four rangeBases entries: term 2 starts at index
                // 8, so friend 1 uses 361 plus the roll.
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
                // rangeValues must be set before loadEndTalk, whose text may contain %u.
                rangeValues = new int[4];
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
            affection = (statValues[0] + statValues[1] + statValues[2] + statValues[3]) / 4;
            // Ending band from the average of stats 0 to 3: below 400 is 0, 400 to 450 is 1, up to
            // 525 is 2, up to 600 is 3, and higher is 4.
            if(affection < 400)
                endingIndex = 0;
            else
            if(400 <= affection && affection <= 450)
                endingIndex = 1;
            else
            if(450 < affection && affection <= 525)
                endingIndex = 2;
            else
            if(525 < affection && affection <= 600)
                endingIndex = 3;
            else
                endingIndex = 4;
            // rangeValues is rebuilt here because showEndingStart may read %u.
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
            showEndingStart();
            initDialog();
            loadBackground(1);
            break;
        }

        // Ending talk plays here after the ending start; the grade was computed in mode 150.
        case 53:
            MMain.activeScreen.showHourglass();
            loadBackground(2);
            dialogCount = 0;
            showEndingTalk();
            initDialog();
            break;

        // Shop item list for currentGroup.
        case 55:
            MMain.activeScreen.showHourglass();
            loadBackground(2);
            cursor = 0;
            break;

        // Describes the highlighted item: field cursor + 4 in the first shop and cursor + 1
        // elsewhere.
        case 56:
            int i1 = cursor;
            int i2 = currentGroup != 0 ? 1 : 4;
            messages = GameCanvas.wrapText(eventTexts[i1 + i2], GameCanvas.drawWidth - 8, 2);
            textScroll = 0;
            break;

        case 73:
            cursor = 0;
            break;

        // Friend visit talk for the friend chosen in mode 73.
        case 76:
            dialogCount = 0;
            playSong("event", true);
            System.out.println((new StringBuffer()).append("schdulesel.setstata = ").append(cursor).toString());
            showFriendVisit(cursor);
            initDialog();
            break;

        // Mode 71 reports the self-study gain for lesson cursor, and mode 64 reports that nothing
        // is left to sell.
        case 64:
        case 71:
            String s3 = null;
            if(j == 71)
                s3 = (new StringBuffer()).append(attachParticle(statNames[cursor], ' ')).append(" 上升了10 ").toString();
            else if(j == 64)
                s3 = "没有物品需要出售.";
            messages = GameCanvas.wrapText(s3, GameCanvas.drawWidth - 12, 2);
            
            break;
            
        // Field 1 when levelProgress[0] is 0 or less, field 2 otherwise.
        case 65:
            int i3 = SaveManager.levelProgress[0] <= 0 ? 1 : 2;
            messages = GameCanvas.wrapText(eventTexts[i3], GameCanvas.drawWidth - 8, 2);
            textScroll = 0;
            break;

        case 150:
            MMain.activeScreen.showHourglass();
            // affection here is the average from mode 52; 399 or less fails and skips the grade.
            if(affection <= 399)
            {
                playSong("mini_f", false);
                eventPending = false;
                break;
            }
            playSong("bt_s", false);
            totalScore = 0;
            // computeGrade reads the ending (endingId, endingVariant) that showEndingTalk chooses.
            dialogCount = 0;
            showEndingTalk();
            computeGrade();
            eventPending = true;
            endingFlag = true;
            break;

        // End image: MImg/end after a pass, MImg/gameOver otherwise.
        case 151:
            MMain.activeScreen.showHourglass();
            endImage = MMain.loadImage((new StringBuffer()).append("MImg/").append(eventPending ? "end" : "gameOver").toString());
            break;
            
        }
        
        // Clears the loading flags; eventCount is assigned last, so code inside the switch still
        // sees the previous mode.
        showingHourglassFrame = false;
        showingHourglass = false;
        loadProgress = -1;
        super.eventCount = j;
    }


    /**
     * Opens an OptionMenu over the scene; key handlers later read its choice through
     * loadScreen.getSelection.
     */
    public void showDialog(String[] titles, int dialogId) {
        super.loadScreen = new OptionMenu(titles, dialogId, super.menuBackgrounds, super.buttonImages[3]);
    }

    /**
     * Loads one face per run of the same speaker, packing them in order so the dialog can step
     * charIndex when the speaker changes.
     */
    private static void loadNpcFaces() {
        System.out.println("studyDialogNb==" + dialogCount);
        npcFaceImgs = new Image[dialogCount];
        int c = 0;
        int c2 = 0;
        System.out.println("studyDialogCharac[" + c + "].start == " + dialogCharacters[c]);
        while (c < npcFaceImgs.length) {
            if (-1 < dialogCharacters[c]) {
                System.out.println("studyDialogCharac[" + c + "] == " + dialogCharacters[c]);
                System.out.println("NPC_1");
                if (choiceTexts[c] != null) {
                    System.out.println("NPC_2");
                    // only load a face when the speaker changes
                    if (dialogCharacters[c] != dialogCharacters[c + 1]) {
                        System.out.println("\u8bfb\u53d6NPC\u7684\u4ee3\u7801\u662f" + dialogCharacters[c]);
                        // Codes below 100 name npc_0 files directly, 100 to 199 the IMG_F_0 files
                        // after subtracting 100, and 200 and up npc_0 files after subtracting 200.
                        if (dialogCharacters[c] < 100) {
                            npcFaceImgs[c2] = MMain.loadImage("FACE_IMG/npc_0" + dialogCharacters[c]);
                        } else if (dialogCharacters[c] < 200) {
                            npcFaceImgs[c2] = MMain.loadImage("FACE_IMG/IMG_F_0" + (dialogCharacters[c] - 100));
                        } else {
                            npcFaceImgs[c2] = MMain.loadImage("FACE_IMG/npc_0" + (dialogCharacters[c] - 200));
                        }
                        // c2 counts the faces loaded, so faces fill npcFaceImgs from the front and
                        // leftover slots stay empty.
                        c2++;
                    }
                }
            }
            c++;
        }
    }































    /**
     * Centres the 120 by 95 minigame panel and loads its frame, digits, result marks and hero
     * faces; both minigames call this.
     */
    private void loadBaseImages() {
        boxHeight = 95;
        panelWidth = 120;
        originX = (MMain.screenWidth - panelWidth) / 2;
        originY = (MMain.screenHeight - boxHeight) / 2;
        frameImages = new Image[2];
        MMain.loadNumberedImages(frameImages, frameImages.length, "res/ani_rest/back_1.mbm");
        digitImages = new Image[10];
        MMain.loadNumberedImages(digitImages, digitImages.length, "res/MImg/sNum.mbm");
        frameIcon = MMain.loadImage("sun/guest");
        chanceImg = MMain.loadImage("sun/chance");
        moneyImg = MMain.loadImage("sun/money");
        bowIcon = MMain.loadImage("MImg/miss");
        capIcon = MMain.loadImage("MImg/perfect");
        goodImg = MMain.loadImage("MImg/good");
        faceImages = new Image[2];
        MMain.loadNumberedImages(faceImages, faceImages.length, "res/sun/hero.mbm");
    }

    /**
     * Builds a new random pattern: slots below challengeLength get a random arrow from
     * MMain.randomInt(4) and its key code, and later slots get -1.
     */
    private void resetSlots() {
        for (int i = 0; i < codeSequence.length; i++) {
            codeSequence[i] = 0;
        }
        for (int i = 0; i < selectedOrder.length; i++) {
            selectedOrder[i] = 0;
        }
        for (int i = 0; i < selectedOrder.length; i++) {
            if (i < challengeLength) {
                selectedOrder[i] = MMain.randomInt(4);
                if (selectedOrder[i] == 0) {
                    codeSequence[i] = -1;
                } else if (selectedOrder[i] == 1) {
                    codeSequence[i] = -4;
                } else if (selectedOrder[i] == 2) {
                    codeSequence[i] = -2;
                } else if (selectedOrder[i] == 3) {
                    codeSequence[i] = -3;
                }
            } else {
                selectedOrder[i] = -1;
                codeSequence[i] = -1;
            }
        }
    }

    public void loadAnimation(int animId, int workId) {
        if (animId == 0) {// study actions
            // animFrameCounts holds a hero count and a badge count per study animation, so workId
            // 2 reads entries 4 and 5.
            int frameIndex = workId * 2;
            try {
                MMain.logStep(145);
                animFrames = new Image[animFrameCounts[frameIndex]];
                // Animations 0 and 4 take their hero frames from the shared study_hero file.
                // readHeader is called before frame 2 of animation 0 and frame 3 of animation 4,
                // as that file's layout requires.
                if (workId == 0 || workId == 4) {
                    MMain.imageReader.openResource("res/ani_study/study_hero.mbm");
                    for (int i = 0; i < animFrames.length; i++) {
                        if (workId == 0 && i == 2) {
                            MMain.imageReader.readHeader();
                        } else if (workId == 4 && i == 3) {
                            MMain.imageReader.readHeader();
                        }
                        animFrames[i] = MMain.imageReader.readImage();
                    }
                    MMain.imageReader.close();
                }
                // The reads must follow the file's order: hero frames for animations 1 to 3, then
                // the badges, then the extra overlays of 1 and 3.
                MMain.imageReader.openResource("res/ani_study/ani_" + workId + ".mbm");
                if (workId > 0 && workId < 4) {
                    for (int i2 = 0; i2 < animFrames.length; i2++) {
                        animFrames[i2] = MMain.imageReader.readImage();
                    }
                }
                MMain.logStep(146);
                MMain.logStep(147);
                badgeIcons = new Image[animFrameCounts[frameIndex + 1]];
                for (int i3 = 0; i3 < badgeIcons.length; i3++) {
                    badgeIcons[i3] = MMain.imageReader.readImage();
                }
                MMain.logStep(148);
                MMain.logStep(149);
                if (workId == 1) {
                    accessoryIcon = MMain.imageReader.readImage();
                } else if (workId == 3) {
                    borderImage = MMain.imageReader.readImage();
                    glowImage = MMain.imageReader.readImage();
                }
                MMain.logStep(150);
                MMain.imageReader.close();
            } catch (Exception e) {
            }
        } else if (animId == 1) {// work actions
            // Work frames are hero_<n> images chosen by workFrameIdx; each job then loads its own
            // background strips and props.
            try {
                animFrames = new Image[3];
                for (int i4 = 0; i4 < animFrames.length; i4++) {
                    animFrames[i4] = MMain.loadImage("ani_work/hero_" + workFrameIdx[workId][i4]);
                }
                if (workId == 0) {
                    MMain.imageReader.openResource("res/ani_work/ani_0.mbm");
                    backImages2 = new Image[2];
                    backImages2[0] = MMain.imageReader.readImage();
                    backImages2[1] = MMain.imageReader.readImage();
                    gemImage = MMain.imageReader.readImage();
                    highGoodIcon = MMain.imageReader.readImage();
                    MMain.imageReader.close();
                } else if (workId == 1) {
                    backImages2 = new Image[2];
                    MMain.loadNumberedImages(backImages2, backImages2.length, "res/ani_study/back_0.mbm");
                    bottleImg = MMain.loadImage("ani_work/work_bottle");
                    brushImg = MMain.loadImage("ani_work/work_brush");
                } else if (workId == 2) {
                    backImages2 = new Image[2];
                    MMain.loadNumberedImages(backImages2, backImages2.length, "res/ani_rest/back_1.mbm");
                    cloakIcon = MMain.loadImage("ani_work/work_flower");
                    lowEvilIcon = MMain.loadImage("ani_work/work_water");
                    highEvilIcon = MMain.loadImage("ani_work/work_zzz");
                }
            } catch (Exception e2) {
            }
        } else if (animId == 2) {// leisure actions
            // Rest animations load back_<n> and ani_<n>; animation 1 also holds two dot images
            // after its frames.
            try {
                backImages2 = new Image[2];
                MMain.loadNumberedImages(backImages2, backImages2.length,
                        "res/ani_rest/back_" + workId + ".mbm");
                MMain.imageReader.openResource("res/ani_rest/ani_" + workId + ".mbm");
                MMain.logStep(144);
                MMain.logStep(145);
                animFrames = new Image[restFrameCounts[workId]];
                for (int i5 = 0; i5 < animFrames.length; i5++) {
                    animFrames[i5] = MMain.imageReader.readImage();
                }
                MMain.logStep(146);
                if (workId == 1) {
                    dotImages = new Image[2];
                    for (int i6 = 0; i6 < dotImages.length; i6++) {
                        dotImages[i6] = MMain.imageReader.readImage();
                    }
                }
                MMain.logStep(147);
                MMain.imageReader.close();
            } catch (Exception e3) {
            }
        }
    }










    /**
     * Plays a friend visit. The first visit (ratings of 1, raised just before in mode 73) uses a
     * fixed section, and later visits use the section numbered by MMain.randomInt(2).
     */
    public void showFriendVisit(int visitId) {
        String t = readTextFile("txt/Friend_Visit_" + visitId + ".txt");
        int c = 0;
        if (SaveManager.ratings[visitId] == 1) {
            c = t.indexOf("#\u521d\u6b21");
        } else {
            c = t.indexOf("#" + MMain.randomInt(2));
        }
        parseDialog(t.substring(t.indexOf("$", c) + 1, t.indexOf("---", c)));
        loadNpcFaces();
        // gc is requested after parsing the large text.
        System.gc();
    }


    /**
     * Plays the home-study section for lesson mode, marked '#SEL_' plus the index.
     */
    public void showHomeStudy(int mode) {
        String t = readTextFile("txt/talk_sun_homestudy.txt");
        int c2 = t.indexOf("#SEL_" + mode);
        parseDialog(t.substring(t.indexOf("$", c2) + 1, t.indexOf("---", c2)));
        loadNpcFaces();
        System.gc();
    }






    /**
     * Draws the current entry in a style chosen by its text. A speaker line gets the hero and a
     * face above a two-line box; a MENU line gets a question box; modes 52 and 53 use a six-line
     * box; one fixed title is centred; anything else gets a plain panel.
     */
    public void drawDialog(Graphics g, int panelY) {
        if (dialogIndex < dialogCount) {
            if (choiceTexts[dialogIndex].charAt(0) == '[') {
                System.out.println("a1");
                // Speaker codes under 200, including -1, show the hero dress behind the box.
                if (dialogCharacters[dialogIndex] < 200) {
                    UiDraw.drawImageIfPresent(g, heroDressImg, drawX - 25, drawY + drawHeight - 155);
                }
                System.out.println("a12");
                if (-1 < dialogCharacters[dialogIndex]) {
                    // Codes of 200 and up draw the face at the left; others align it right, above
                    // the box.
                    if (200 <= dialogCharacters[dialogIndex]) {
                        System.out.println("a12_friend");
                        UiDraw.drawImageIfPresent(g, npcFaceImgs[charIndex], drawX, panelY - 112);
                    } else {
                        UiDraw.drawImageIfPresent(g, npcFaceImgs[charIndex], (drawX + drawWidth + 10) - (npcFaceImgs[charIndex].getWidth() + 1), (drawY + drawHeight) - (npcFaceImgs[charIndex].getHeight() + 62));
                    }
                    // Recording the face index lets the key handler tell that this face is on
                    // screen.
                    choice = charIndex;
                }
                System.out.println("a13");
                UiDraw.drawBevelFrame(g, drawX, panelY - 62, drawWidth, 62);
                for (int i = textScroll; i < messages.length && i < textScroll + 2; i++) {
                    UiDraw.drawText(g, messages[i], drawX + 8, panelY - 59 + 8 + ((i - textScroll) * 18), 16777215);
                }
            } else if (choiceTexts[dialogIndex].substring(0, 4).equals("MENU")) {
                drawMenuBox(g, choiceTexts[dialogIndex].substring(5), yesNoOptions, 130, 80);
            } else if (eventCount == 53 || eventCount == 52) {
                System.out.println("a3");
                // The ending modes set confirmFlag when this box is drawn.
                confirmFlag = true;
                int boxHeight2 = 86 + 16;
                UiDraw.drawPanelWithCorners(g, menuBackgrounds, drawX, (drawY + (drawHeight / 2)) - (boxHeight2 / 2), drawWidth, boxHeight2 + 6);
                int row = 0;
                for (int i2 = textScroll; i2 < messages.length && i2 < textScroll + 6; i2++) {
                    UiDraw.drawText(g, messages[i2], drawX + 8, (drawY + (drawHeight / 2)) - (boxHeight2 / 2) + 10 + (row * 18), 16776960);
                    row++;
                }
            } else if (choiceTexts[dialogIndex].equals("\u9b54\u5973\u4eea\u5f0f\u90a3\u5929")) {
                System.out.println("a4");
                UiDraw.drawPanelWithCorners(g, menuBackgrounds, drawX, (MMain.screenHeight - 20) / 2, drawWidth, 50);
                UiDraw.drawText(g, choiceTexts[dialogIndex], (MMain.screenWidth - 78) / 2, ((MMain.screenHeight - 20) / 2) + 9, 16776960);
            } else {
                System.out.println("a5");
                UiDraw.drawDialog(g, menuBackgrounds, buttonImages[3], messages, drawX, drawY, 16776960, messages.length);
            }
        }
    }

    /**
     * Loads the hero dress once; it stays until releaseBaseImages clears it.
     */
    public void loadHeroDress() {
        MMain.logStep(50);
        System.gc();
        if (heroDressImg == null) {
            heroDressImg = MMain.loadImage("FACE_IMG/hero_dress");
        }
    }

    /**
     * Draws a centred w by h box with the wrapped text and the two labels 50 pixels apart. It
     * rewraps into messages on every call, replacing what the dialog had there.
     */
    public void drawMenuBox(Graphics g, String text, String[] labels, int w, int h) {
        int n = (MMain.screenWidth - w) / 2;
        int n2 = (MMain.screenHeight - h) / 2;
        messages = GameCanvas.wrapText(text, w - 18, 2);
        UiDraw.drawPanelWithCorners(g, menuBackgrounds, n, n2, w, h);
        for (int i = 0; i < messages.length; i++) {
            UiDraw.drawText(g, messages[i], n + 8, n2 + 8 + (i * 18), 16777215);
        }
        for (int j = 0; j < yesNoOptions.length; j++) {
            UiDraw.drawText(g, labels[j], n + 8 + (j * 50), n2 + 50, 16777215);
        }
    }

    /**
     * Draws the three system menu rows 35 pixels apart, with a 60 by 24 highlight behind the
     * selected row redrawn in black.
     */
    public void drawMainMenu(Graphics g) {
        int n = (MMain.screenWidth - 57) / 2;
        int y = (MMain.screenHeight - 112) / 2;
        paintBackdrop(g);
        for (int i = 0; i < systemMenuItems.length; i++) {
            UiDraw.drawText(g, systemMenuItems[i], n, y + (i * 35), 16777215);
        }
        g.setColor(255, 255, 128);
        UiDraw.fillRectangle(g, n - 3, (y - 1) + (menuSelection * 35), 60, 24);
        UiDraw.drawText(g, systemMenuItems[menuSelection], n, y + (menuSelection * 35), 0);
        drawIcons(g, (drawY + drawHeight) - 10, 4, 0);
    }

    /**
     * The title follows menuSelection, where 1 means save. Each of the three slots is a 110 by 38
     * box 55 pixels apart, and an empty name marks an empty slot.
     */
    public void drawArchiveMenu(Graphics g) {
        int n = (MMain.screenWidth - 102) / 2;
        int y = (MMain.screenHeight - 180) / 2;
        paintBackdrop(g);
        g.setColor(255, 255, 128);
        UiDraw.fillRectangle(g, ((MMain.screenWidth - 46) / 2) - 3, y - 1, 48, 23);
        UiDraw.drawText(g, menuSelection != 1 ? "\u8bfb\u53d6" : "\u5b58\u6863", (MMain.screenWidth - 46) / 2, y, 0);
        for (int i = 0; i < 3; i++) {
            g.setColor(0);
            UiDraw.drawOutlineRect(g, n, y + 32 + (i * 55), 110, 38);
            if (SaveSlotIndex.slotNames[i].equals("")) {
                UiDraw.drawText(g, "\u672a\u5b58\u6863", n + 8, y + 35 + (i * 55), 16777215);
            } else {
                UiDraw.drawText(g, SaveSlotIndex.slotScores[i] + "G", n + 6, y + 30 + (i * 55), 16777215);
                UiDraw.drawText(g, SaveSlotIndex.slotDates[i], n + 8, y + 45 + (i * 55), 16777215);
            }
        }
        g.setColor(255, 255, 128);
        UiDraw.drawOutlineRect(g, n, y + 32 + (cursor * 55), 110, 38);
        drawIcons(g, (drawY + drawHeight) - 10, 4, 0);
    }




    /**
     * (frame, y) pairs for the ceremony animation, read at animCounter * 2 % 20 so ten pairs
     * repeat; animCounter 3 uses frame 1 at y 2.
     */
    public static final int[][] positionTable = {{0, 1, 1, 2, 0, 1, 1,
                                                  2, 2, 2, 0, 1, 2, 2, 3, 0, 3, 1, 0, 2
    }};
    /**
     * Column count of the schedule grid; the cursor maps to column cursor % 3 and row cursor / 3.
     */
    public static int gridColumns = 3;

    /**
     * Draws the screen for eventCount; most cases draw the background strips first and then their
     * own panel.
     */
    public void paintHook(Graphics g) {
        System.out.println("game state" + super.eventCount);
        switch (super.eventCount) {
            case 0: {
                // The hero is centred as a 116-pixel-wide figure, and the face overlay sits at
                // +54, +24 from it.
                int heroX = (MMain.screenWidth - 116) / 2;
                drawIconRow(g, backImages, animFrame);
                UiDraw.drawImageIfPresent(g, frameImage, super.drawX, super.drawY);
                paintStatNumbers(g, SaveManager.savedDate[1], SaveManager.savedDate[2], SaveManager.coins);
                UiDraw.drawImageIfPresent(g, heroDressImg, heroX, super.drawY + super.drawHeight - (50 + heroDressImg.getHeight()));
                if (heroFaceImage != null) {
                    UiDraw.drawImageIfPresent(g, heroFaceImage, heroX + 54, super.drawY + super.drawHeight - (50 + heroDressImg.getHeight()) + 24);
                }
                UiDraw.drawImageIfPresent(g, footerBar, super.drawX, super.drawY + super.drawHeight - (footerBar.getHeight() + 10 + 11));
                // Buttons are 33 pixels apart, and the label image shifts 2 pixels left per index.
                int menuOffset = 33 * mainMenuIndex;
                g.setColor(0, 255, 0);
                UiDraw.drawOutlineRect(g, super.drawX + 2 + menuOffset, super.drawY + super.drawHeight - 58, 34, 35);
                UiDraw.drawOutlineRect(g, super.drawX + 1 + menuOffset, super.drawY + super.drawHeight - 59, 36, 37);
                UiDraw.drawImageIfPresent(g, mainTextImages[mainMenuIndex], super.drawX + menuOffset - mainMenuIndex * 2, super.drawY + super.drawHeight - (footerBar.getHeight() + mainTextImages[0].getHeight() + 10));
                drawIcons(g, super.drawY + super.drawHeight - 10, 4, 6);
                break;
            }
            // Month event list shown before the schedule in busy months.
            case 1: {
                int textX = (MMain.screenWidth - 150) / 2;
                UiDraw.drawPanelWithCorners(g, menuBackgrounds, super.drawX, super.drawY, super.drawWidth, super.drawHeight);
                UiDraw.drawText(g, SaveManager.savedDate[1] + "月大会", textX + 60, super.drawY + 15, 16776960);
                switch (SaveManager.savedDate[1]) {
                    case 2:
                        UiDraw.drawText(g, "    2日 陈若郎生日", textX, super.drawY + 50, 16777215);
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
                // The icon box is at most 91 by 140 (115 with two rows), clipped to the screen.
                int boxWidth = Math.min(91, MMain.screenWidth);
                int boxHeight = Math.min(gridRows != 2 ? 140 : 115, MMain.screenHeight);
                int boxX = (MMain.screenWidth - boxWidth) / 2;
                int boxY = (MMain.screenHeight - boxHeight) / 2;
                UiDraw.fillScreen(g, 0);
                UiDraw.drawImageIfPresent(g, arrowImage, boxX, boxY);
                UiDraw.drawRedBox(g, boxX, boxY + 13, detailWidth, gridRows != 2 ? 90 : 62);
                UiDraw.drawPanelWithCorners(g, menuBackgrounds, super.drawX, super.drawY + super.drawHeight - 67, super.drawWidth, 57);
                // One check mark per queued slot, 20 pixels apart.
                if (selectedOption > 0) {
                    for (int i = 0; i < selectedOption; i++) {
                        UiDraw.drawImageIfPresent(g, okImage, boxX + 7 + i * 20, boxY + 4);
                    }
                }

                if (lastSelection >= 0) {
                    for (int row = 0; row < gridRows; row++) {
                        for (int col = 0; col < gridColumns; col++) {
                            // Three columns by gridRows rows of icons; indices past
                            // cardIcons.length are skipped.
                            if (col + row * gridColumns < cardIcons.length) {
                                UiDraw.drawImageIfPresent(g, cardIcons[col + row * gridColumns], boxX + 4 + 28 * col, boxY + 17 + 28 * row);
                            }
                        }
                    }

                    g.setColor(0, 255, 0);
                    UiDraw.drawOutlineRect(g, boxX + 4 + 28 * (cursor % 3) - 1, boxY + 17 + 28 * (cursor / 3) - 1, 28, 28);
                    UiDraw.drawOutlineRect(g, boxX + 4 + 28 * (cursor % 3), boxY + 17 + 28 * (cursor / 3), 26, 26);
                    logBuffer.setLength(0);
                    // The rest cell shows action 7 + choiceCount, so level 4 names action 9.
                    if (cursor == 7) {
                        logBuffer.append(actionNames[cursor + choiceCount]);
                    } else {
                        logBuffer.append(actionNames[cursor]);
                    }

                    // final-consonant index of the last Hangul syllable of the action name
                    int finalConsonant = (actionNames[cursor].charAt(actionNames[cursor].length() - 1) - 44032) % 588 % 28;
                    if (cursor < 4) {
                        logBuffer.append("学习 ");
                    } else if (cursor < 7) {
                        logBuffer.append("工作 ");
                    } else {
                        logBuffer.append(finalConsonant <= 0 ? '日' : '日').append("  ");
                    }

                    // The second caption line shows the band and daily cost. Lessons use the band
                    // of skillLevels, jobs the rank and rests dailyRewards; cursor 5 at rank 0
                    // shows altTrainingCosts[2] = 8.
                    if (cursor < 4) {
                        logBuffer.append("(").append(levelNames[getBandIndex(cursor, skillLevels[cursor])]);
                        logBuffer.append(costTable[cursor * 3 + getBandIndex(cursor, skillLevels[cursor])]).append("G/天)");
                    } else if (cursor < 7) {
                        logBuffer.append("(").append(activityNames[classifyRank(cursor - 4)]);
                        logBuffer.append(altTrainingCosts[(cursor - 4) * 2 + classifyRank(cursor - 4)]).append("G/天)");
                    } else if (cursor == 7) {
                        logBuffer.append("(").append(dailyRewards[cursor - 7 + choiceCount]).append("G/天)");
                    } else {
                        logBuffer.append("(").append(dailyRewards[cursor - 7]).append("G/天)");
                    }

                    String text = logBuffer.toString();
                    logBuffer.setLength(0);
                    // The caption is split at '(' into two lines.
                    UiDraw.drawText(g, text.substring(0, text.indexOf("(")), super.drawX + 10, super.drawY + super.drawHeight - 57, 16777215);
                    UiDraw.drawText(g, text.substring(text.indexOf("(")), super.drawX + 10, super.drawY + super.drawHeight - 38, 16777215);
                }

                UiDraw.drawImageIfPresent(g, buttonImages[6], (MMain.screenWidth - buttonImages[6].getWidth()) / 2, super.drawY + super.drawHeight - 10);
                drawIcons(g, super.drawY + super.drawHeight - 10, 4, 0);
                break;
            }
            // Confirm list: four numbered rows 28 pixels apart, each with its action icon and
            // event markers.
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

                    // Action 9 uses icon 7, the rest cell's icon.
                    int iconShift = 0;
                    if (actionQueue[slot][1] - 7 == 2) {
                        iconShift = 2;
                    }

                    UiDraw.drawImageIfPresent(g, cardIcons[actionQueue[slot][1] - iconShift], boxX + 32, boxY + 4 + rowY);

                    for (int repeat = 0; repeat < 4; repeat++) {
                        UiDraw.drawImageIfPresent(g, charImages[0], boxX + 60, boxY + 4 + slot * 28);
                    }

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
                if (super.eventCount == 4) {
                    for (int i = 0; i < listCount; i++) {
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
                    int rowStep = MMain.screenHeight >= 140 ? 16 : 12;
                    if (pageIndex < 1) {
                        for (int i = 0; i < 8; i++) {
                            drawStatLine(g, statNames[i], "" + SaveManager.playerStats[i], left - 30, left + 32, top + rowY - 3);
                            drawGauge(g, left + 70, top + rowY, 45, SaveManager.playerStats[i], 600);
                            rowY += rowStep + 5;
                        }
                    } else if (pageIndex == 1) {
                        for (int i = 0; i < 4; i++) {
                            drawStatLine(g, characterNames[i], "" + SaveManager.counters[i], left - 28, left + 32, top + rowY - 3);
                            drawGauge(g, left + 70, top + rowY, 45, SaveManager.counters[i], 100);
                            rowY += rowStep + 20;
                        }
                    } else if (pageIndex == 2) {
                        for (int i = 0; i < 5; i++) {
                            updateExperienceUI(g, i, left - 8, left + 50, top + rowY);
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

                for (int i = 0; i < infoLines.length; i++) {
                    UiDraw.drawText(g, infoLines[i], super.drawX + 5, boxY + 12 + 18 * i, 16777215);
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

                paintStatNumbers(g, SaveManager.savedDate[1], actionRequirements[currentActionIndex][0], money);
                int frameRow = actionQueue[currentActionIndex][1] * 20;
                MMain.logStep(10000021);
                UiDraw.drawImageIfPresent(g, animFrames[frameTable[frameRow + animCounter][0]], panelX + frameTable[frameRow + animCounter][1], panelY + frameTable[frameRow + animCounter][2]);
                MMain.logStep(10000022);
                UiDraw.drawImageIfPresent(g, badgeIcons[frameTable[frameRow + 10 + animCounter][0]], panelX + frameTable[frameRow + 10 + animCounter][1], panelY + frameTable[frameRow + 10 + animCounter][2]);
                MMain.logStep(10000023);
                MMain.logStep(10000003);
                int statRow = actionQueue[currentActionIndex][1] * 3 + costLevel;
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

                    UiDraw.drawText(g, statNames[dialogScript[statRow][i][0]], panelX - 12 + i % 2 * 85, statY + 10, 16777215);
                    int valueColor = statNames[dialogScript[statRow][i][0]] != "疲劳" ? 65280 : 16711680;
                    UiDraw.drawText(g, "" + statValues[dialogScript[statRow][i][0]], panelX + 4 + 33 + i % 2 * 75, statY + 10, valueColor);
                }

                drawIcons(g, super.drawY + super.drawHeight - 10, 6, 7);
                break;
            }
            case 12: {
                int statY = super.drawY + (super.drawHeight - 64);
                drawIconRow(g, backImages, animFrame);
                g.setColor(255, 255, 255);
                UiDraw.fillRectangle(g, panelX - 1, panelY - 1, dialogWidth + 2, dialogHeight + 2);

                for (int i = 0; i < backImages2.length; i++) {
                    UiDraw.drawImageIfPresent(g, backImages2[i], panelX, panelY + i * 25);
                }

                UiDraw.drawImageIfPresent(g, frameImage, super.drawX, super.drawY);
                paintStatNumbers(g, SaveManager.savedDate[1], actionRequirements[currentActionIndex][0], money);
                int statRow = (actionQueue[currentActionIndex][1] - 4) * 2 + costLevel;
                int jobIndex = actionQueue[currentActionIndex][1] - 4;
                int frameIndex = jobIndex != 3 ? animCounter : animCounter + 6;

                rowOffset = rowIndexTable[difficulty][animCounter];
                if (jobIndex == 2) {
                    UiDraw.drawImageIfPresent(g, cloakIcon, panelX + 12, panelY + 30);
                }

                UiDraw.drawImageIfPresent(g, animFrames[cellIndexTable[frameIndex % 3 + rowOffset]], panelX + spriteSpecs[jobIndex][animCounter % 3 + rowOffset][0], panelY + spriteSpecs[jobIndex][animCounter % 3 + rowOffset][1]);
                drawVariousStatusIcons(g, jobIndex, animCounter % 3 + rowOffset);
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

                    if (i <= reactionTable[statRow].length - 1) {
                        UiDraw.drawText(g, statNames[reactionTable[statRow][i][0]], panelX - 12 + i % 2 * 85, statY + 10, 16777215);
                        int valueColor = statNames[reactionTable[statRow][i][0]] != "疲劳" ? 65280 : 16711680;
                        UiDraw.drawText(g, "" + statValues[reactionTable[statRow][i][0]], panelX + 4 + 35 + i % 2 * 75, statY + 10, valueColor);
                    }
                }

                drawIcons(g, super.drawY + super.drawHeight - 10, 6, 7);
                break;
            }
            case 13: {
                int statY = super.drawY + (super.drawHeight - 64);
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
                    UiDraw.drawImageIfPresent(g, animFrames[eventScript[motion][animCounter][0]], panelX + eventScript[motion][animCounter][1], panelY + eventScript[motion][animCounter][2]);
                    if (eventScript[motion][animCounter + 8][0] > -1) {
                        UiDraw.drawImageIfPresent(g, dotImages[eventScript[motion][animCounter + 8][0]], panelX + eventScript[motion][animCounter + 8][1], panelY + eventScript[motion][animCounter + 8][2]);
                    }
                } else {
                    UiDraw.drawImageIfPresent(g, animFrames[animCounter % 2], panelX + eventScript[motion][animCounter % 2][0], panelY + eventScript[motion][animCounter % 2][1]);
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
                if (actionQueue[currentActionIndex][0] != 0 && actionQueue[currentActionIndex][0] != 1) {
                    UiDraw.drawText(g, "疲劳", boxX + 8, boxY + 9, 16777215);
                    drawGauge(g, boxX + 80, boxY + 9, 45, statValues[7], 999);
                    paintNumber(g, digitImages, statValues[7], boxX + 95, boxY + 12);
                    paintNumber(g, digitImages, -costPaid, boxX + 131, boxY + 12);
                    UiDraw.drawImageIfPresent(g, abilityImages[3], boxX + 110, boxY + 13);
                } else if (actionQueue[currentActionIndex][0] == 0) {
                    for (int i = 0; i < deltas.length; i++) {
                        int statRow = actionQueue[currentActionIndex][1] * 3 + costLevel;
                        UiDraw.drawText(g, statNames[dialogScript[statRow][i][0]], boxX + 8, boxY + 6 + i * 18, 16777215);
                        drawGauge(g, boxX + 58, boxY + 9 + i * 18, 45, statValues[dialogScript[statRow][i][0]], 600);
                        paintNumber(g, digitImages, statValues[dialogScript[statRow][i][0]], boxX + 90, boxY + 12 + i * 18);
                        if (deltas[i] != 0) {
                            if (statNames[dialogScript[statRow][i][0]].equals("疲劳")) {
                                UiDraw.drawImageIfPresent(g, abilityImages[deltas[i] >= 0 ? 2 : 3], boxX + 110, boxY + 13 + i * 18);
                            } else {
                                UiDraw.drawImageIfPresent(g, abilityImages[deltas[i] >= 0 ? 1 : 0], boxX + 110, boxY + 13 + i * 18);
                            }
                        }

                        // The number is drawn without its sign, which the arrow shows; deltas keeps
                        // it for later repaints.
                        paintNumber(g, digitImages, Math.abs(deltas[i]), boxX + 129, boxY + 12 + i * 18);
                    }
                } else if (actionQueue[currentActionIndex][0] == 1) {
                    for (int i = 0; i < deltas.length + 1; i++) {
                        if (i < deltas.length) {
                            int statRow = (actionQueue[currentActionIndex][1] - 4) * 2 + costLevel;
                            UiDraw.drawText(g, statNames[reactionTable[statRow][i][0]], boxX + 8, boxY + 6 + i * 18, 16777215);
                            if (deltas[i] != 0) {
                                if (statNames[reactionTable[statRow][i][0]].equals("疲劳")) {
                                    UiDraw.drawImageIfPresent(g, abilityImages[deltas[i] >= 0 ? 2 : 3], boxX + 110, boxY + 13 + i * 18);
                                } else {
                                    UiDraw.drawImageIfPresent(g, abilityImages[deltas[i] >= 0 ? 1 : 0], boxX + 110, boxY + 13 + i * 18);
                                }
                            }

                            drawGauge(g, boxX + 58, boxY + 9 + i * 18, 45, statValues[reactionTable[statRow][i][0]], 600);
                            paintNumber(g, digitImages, statValues[reactionTable[statRow][i][0]], boxX + 95, boxY + 12 + i * 18);
                            paintNumber(g, digitImages, Math.abs(deltas[i]), boxX + 129, boxY + 12 + i * 18);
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
                        UiDraw.drawImageIfPresent(g, placeIcons[col + row * 4], boxX + 4 + 28 * col, boxY + 19 + 28 * row);
                    }
                }

                UiDraw.drawText(g, locationNames[placeIndex], (MMain.screenWidth - locationNames[placeIndex].length() * 17) / 2, boxY - 4, 16777215);
                g.setColor(0, 255, 0);
                // The location grid has four columns: column placeIndex % 4 and row placeIndex / 4.
                UiDraw.drawOutlineRect(g, boxX + 5 + 28 * (placeIndex % 4) - 2, boxY + 20 + 28 * (placeIndex / 4) - 2, 28, 28);
                UiDraw.drawOutlineRect(g, boxX + 5 + 28 * (placeIndex % 4) - 1, boxY + 20 + 28 * (placeIndex / 4) - 1, 26, 26);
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

                UiDraw.drawImageIfPresent(g, animFrames[positionTable[0][animCounter * 2 % 20]], panelX + 18, panelY + positionTable[0][animCounter * 2 % 20 + 1]);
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
                    if (rankTable[rank][0] != -1) {
                        g.setColor(255, 255, 128);
                        UiDraw.fillRectangle(g, boxX + 68, boxY + 9 + row * 19, 62, 12);
                        g.setColor(132, 65, 10);
                        UiDraw.fillRectangle(g, boxX + 68, boxY + 9 + row * 19, 61, 11);
                        g.setColor(0);
                        UiDraw.fillRectangle(g, boxX + 68, boxY + 9 + row * 19, 60, 10);
                        UiDraw.drawText(g, characterNames[rankTable[rank][0]], boxX + 8, boxY + 7 + row * 19, 16777215);
                        g.setColor(255, 0, 0);
                        if (rankTable[rank][1] / 10 >= animCounter) {
                            UiDraw.fillRectangle(g, boxX + 68, boxY + 9 + row * 19, 60 * (animCounter * 10) / rankTable[0][1], 10);
                        } else {
                            UiDraw.fillRectangle(g, boxX + 68, boxY + 9 + row * 19, 60 * rankTable[rank][1] / rankTable[0][1], 10);
                        }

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
                        UiDraw.drawText(g, characterNames[row * 2 + col], boxX + 9 + 70 * col, boxY + 9 + 20 * row, SaveManager.counters[row * 2 + col] <= 0 ? 9868950 : 16777215);
                    }
                }

                g.setColor(0, 255, 0);
                UiDraw.drawOutlineRect(g, boxX + 6 + 70 * (cursor % 2), boxY + 7 + 20 * (cursor / 2), 70, 24);
                UiDraw.drawBevelFrame(g, super.drawX, super.drawY + super.drawHeight - 64, super.drawWidth, 54);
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

                if (animCounter <= 7) {
                    UiDraw.drawImageIfPresent(g, animFrames[eventScript[1][animCounter][0]], panelX + eventScript[1][animCounter][1], panelY + eventScript[1][animCounter][2]);
                    if (eventScript[1][animCounter + 8][0] > -1) {
                        UiDraw.drawImageIfPresent(g, dotImages[eventScript[1][animCounter + 8][0]], panelX + eventScript[1][animCounter + 8][1], panelY + eventScript[1][animCounter + 8][2]);
                    }
                }

                drawIcons(g, super.drawY + super.drawHeight - 10, 6, 7);
                break;
            }
            case 79:
                drawPanel(g);
                UiDraw.drawImageIfPresent(g, bubbleImages[0], originX + 50, originY + 76);
                UiDraw.drawImageIfPresent(g, bubbleImages[1], originX + 4 + bonusOffset, originY + 77);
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
                        if (challengeLength == 8) {
                            UiDraw.drawImageIfPresent(g, capIcon, originX + 23, originY + 1);
                        } else {
                            UiDraw.drawImageIfPresent(g, goodImg, originX + 49, originY + 1);
                        }
                    }

                    UiDraw.drawImageIfPresent(g, arrowImages[4 + selectedOrder[challengeIndex - 1]], originX + 12 + 12 * (challengeIndex - 1), originY + 80);
                } else if (actionTimer == 2) {
                    UiDraw.drawImageIfPresent(g, faceImages[0], originX + 43, originY + 9);
                    UiDraw.drawImageIfPresent(g, bowIcon, originX + 48, originY + 1);
                    if (challengeRemaining == 0 && animCounter < 2) {
                        UiDraw.drawPanelWithCorners(g, menuBackgrounds, originX + 4, originY + 16, panelWidth - 8, 27);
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

                for (int i = 0; i < effectTable[5 + cursor].length / 2; i++) {
                    String statName = statNames[effectTable[5 + cursor][i * 2]];
                    int amount = effectTable[5 + cursor][i * 2 + 1];
                    if (statName.equals("疲劳")) {
                        if (-amount > statValues[7]) {
                            amount = -statValues[7];
                        }
                    } else if (999 <= statValues[effectTable[5 + cursor][i * 2]]) {
                        amount = 0;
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

    public static final int VALUE_OFFSET = 51;
    public static final String[] goodnessNames = {"\u6076\u9b54", "\u6076\u515a", "\u5e73\u51e1", "\u5584\u826f", "\u5723\u4eba"};
    public static final String[] selfRespectNames = {"\u81ea\u5351", "\u8c28\u614e", "\u666e\u901a", "\u9a84\u50b2",
            "\u516c\u4e3b\u75c5"};
    public int backgroundColor;


    public void drawPanel(Graphics g){
        UiDraw.fillScreen(g, 0x000000); //바탕색
        for(int i = 0; i < frameImages.length; i++){ //플러그
            UiDraw.drawImageIfPresent(g, frameImages[i], originX, originY+i*25);
        }
        UiDraw.drawImageIfPresent(g, frameIcon, originX+7, originY+6);
        UiDraw.drawImageIfPresent(g, chanceImg, originX+3, originY + 1); //실수
        // 실수 회수 그림
        paintNumber(g,digitImages,mistakeCount,originX+45,originY+1);
        UiDraw.drawImageIfPresent(g, moneyImg, originX+111, originY+1);
        //돈 값 그림
        paintNumber(g,digitImages,money,originX+103,originY+1);
        g.setColor(0xce5f65);
        UiDraw.fillRectangle(g, originX, originY+75, panelWidth, 20); //테두리
        g.setColor(0x530000); //진한 빨간색
        UiDraw.fillRectangle(g, originX+1, originY + 76, panelWidth-2, 18); //내부
    }

    public void drawIconRow(Graphics g, Image[] iconRow, int targetScore) {
        switch(targetScore) {
            case 0: backgroundColor = 0x735294; break;
            case 1: backgroundColor = 0xE7E78E; break;
            case 2: backgroundColor = 0xE9CBB9; break;
            default: break;
        }
        for(int i = 0; i < iconRow.length; i++) {
            UiDraw.drawImageIfPresent(g, iconRow[i], drawX, drawY + i * 57);
        }
        g.setColor(backgroundColor);
        UiDraw.fillRectangle(g, drawX, drawY + 228, drawWidth, 62);
    }

    public void updateExperienceUI(Graphics g, int t, int labelX, int valueX, int posY) {
        switch(t) {
            case 0:
                drawStatLine(g, "\u540d\u5b57", SaveManager.playerName, labelX, valueX, posY);
                break;
            case 1:
                drawStatLine(g, "\u8eab\u4f53", SaveManager.playerStats[8] + "cm", labelX, valueX, posY);
                break;
            case 2:
                drawStatLine(g, "\u4f53\u91cd", SaveManager.playerStats[9] + "kg", labelX, valueX, posY);
                break;
            case 3:
                getMindStatValue();
                drawStatLine(g, "\u826f\u5fc3", goodnessNames[goodnessLevel], labelX, valueX, posY);
                break;
            case 4:
                getSelfRespectStatValue(SaveManager.playerStats[11]);
                drawStatLine(g, "\u81ea\u5c0a\u5fc3", selfRespectNames[selfRespectLevel], labelX, valueX, posY);
                break;
            default:
                break;
        }
    }

    public static void getMindStatValue() {
        goodnessLevel = 0;
        if(SaveManager.playerStats[10] <= 20) goodnessLevel = 0;
        else if(SaveManager.playerStats[10] <= 40) goodnessLevel = 1;
        else if(SaveManager.playerStats[10] <= 60) goodnessLevel = 2;
        else if(SaveManager.playerStats[10] <= 80) goodnessLevel = 3;
        else if(SaveManager.playerStats[10] <= 100) goodnessLevel = 4;
    }
    public static void getSelfRespectStatValue(int value) {
        selfRespectLevel = 0;
        if(value <= 20) selfRespectLevel = 0;
        else if(value <= 40) selfRespectLevel = 1;
        else if(value <= 60) selfRespectLevel = 2;
        else if(value <= 80) selfRespectLevel = 3;
        else if(value <= 100) selfRespectLevel = 4;
    }


    // 게이지 그리기
    public void drawGauge(Graphics g, int posX, int posY, int maxLength, int current, int threshold) {
        int h = 10;

        int diff = maxLength * current / threshold;
        if(diff >= maxLength) diff = maxLength;

        g.setColor(0x80, 0x40, 0x00);
        g.fillRect(posX, posY, 46, h + 1);

        g.setColor(0x00, 0x00, 0x00);
        g.fillRect(posX + diff, posY, maxLength - diff, h);

        g.setColor(0xff, 0x00, 0x00);
        g.fillRect(posX, posY, diff, h);
    }

    public static void drawStatLine(Graphics g, String label, String str, int labelX, int valueX, int posY) {
        UiDraw.drawText(g, label, labelX, posY, 0xffffff);

        // 짧은 값은 앞에 공백을 채워 정렬
        char[] chars = str.toCharArray();
        if(chars.length < 3) {
            for(int i = 0; i < chars.length - 1; i++) {
                str = " " + str;
            }
            if(chars.length == 1) str = "  " + str;
        }

        UiDraw.drawText(g, str, valueX, posY, 0xffff00);
    }

    public static void drawVariousStatusIcons(Graphics g, int t, int bT){
        switch(t){
            case 0:
                if(bT==2){
                    UiDraw.drawImageIfPresent(g,gemImage,panelX+71,panelY+19);
                }
                else if(bT==5){
                    UiDraw.drawImageIfPresent(g, highGoodIcon, panelX+73, panelY + 41);
                }
                break;
            case 1:
                if(1<=bT&&bT<=2){
                    UiDraw.drawImageIfPresent(g,brushImg, panelX+spriteSpecs[t][animCounter % 3+6][0],panelY+spriteSpecs[t][animCounter % 3 +6][1]);
                }
                else if(bT==5){
                    UiDraw.drawImageIfPresent(g, bottleImg,panelX+93,panelY+42);
                }
                break;
            case 2:
                if(1<=bT&&bT<=2){
                    UiDraw.drawImageIfPresent(g,lowEvilIcon,panelX+35,panelY+31);
                }
                else if(bT==5){
                    UiDraw.drawImageIfPresent(g, highEvilIcon, panelX+86, panelY + 7);
                }
                break;
            default:
                break;
        }
    }

    /** 学习模式界面 */

    // 道具价格

    // 各类商店中出售的道具索引

    // 礼物选项对应的道具索引

    // 休息类行动的体力变化

    // 上课所需学费, 每门课三个等级

    public static int hitCount;
    public static int dataSlot;
    public static int costType;
    public static boolean fastForward;
    /**
     * Key codes the player must enter in order in the sequence mini-game; challengeLength of them
     * are used.
     */
    // 记录角色行动: [类型, 行动索引]
    /**
     * Per-action progress. The code reads [0] as the current count and [1] as the target; while
     * [0] < [1], the action is repeated.
     */
    // 角色的状态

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
                    menuIndex = 0;
                    repaint(drawX, drawY + drawHeight - 120, 100, 120);
                    lastSongName = currentSong;
                    soundEnabled = songLooping;
                    break;
                default:
                    break;
            }
        }

        if (autoCloseTime != 0L) {
            autoCloseTime = 1L;  // 快速关闭信息弹框
            return;
        }

        if (!optionsOpen) {
            switch (eventCount) {
                case 0:
                    switch (keyCode) {
                        case -6:
                        case -5:
                            switch (mainMenuIndex) {
                                case 0:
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
                                    for (int i = 0; i < 9; i++) {
                                        if (SaveManager.flags[i] > 0) {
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
                        case -7:
                            changeMode(0);
                            break;
                        default:
                            changeMode(2);
                            break;
                    }
                    resetDirty();
                    break;

                case 2: {
                    boolean isOverLimit = false;
                    switch (keyCode) {
                        case -4:
                            playSong("cursor", false);
                            lastSelection = cursor;
                            cursor++;
                            if (cursor > 8) {
                                cursor = 0;
                            }
                            break;
                        case -3:
                            playSong("cursor", false);
                            lastSelection = cursor;
                            cursor--;
                            if (cursor < 0) {
                                cursor = 8;
                            }
                            break;
                        case -2:
                            playSong("cursor", false);
                            lastSelection = cursor;
                            cursor += 3;
                            if (cursor / 3 == 3) {
                                cursor -= 9;
                            }
                            break;
                        case -1:
                            playSong("cursor", false);
                            lastSelection = cursor;
                            cursor -= 3;
                            if (cursor < 0) {
                                cursor += 9;
                            }
                            break;
                        default:
                            break;
                    }
                    if (keyCode != -5 && keyCode != -6) {
                        if (keyCode == -7) {
                            if (selectedOption > 0) {
                                selectedOption--;
                                // Undoing a lesson lowers the level that was raised when it was
                                // queued, wherever the cursor is.
                                if (actionQueue[selectedOption][0] == 0) {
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
                    if (loadScreen == null) {
                        if (keyCode != -5 && keyCode != -6) {
                            break;
                        }
                        currentActionIndex = 0;
                        String[] optionText = {"执行", "取消"};
                        showDialog(optionText, optionText.length);
                        optionText = null;
                        needsResume = true;
                        markDirty(drawX, (MMain.screenHeight - 80) / 2, MMain.screenWidth, 80);
                        break;
                    }
                    handleSoftKey(keyCode);
                    if (keyCode >= -6 && keyCode <= -5) {
                        if (loadScreen.getSelection() == 1) {  // 取消
                            releaseBaseImages();
                            loadScreen.dispose();
                            loadScreen = null;
                            System.gc();
                            changeMode(0);
                            resetDirty();
                            break;
                        }
                        releaseBaseImages();
                        loadScreen.dispose();
                        loadScreen = null;
                        loadStats();
                        switch (actionQueue[currentActionIndex][0]) {
                            case 0:
                                if (money >= costTable[actionQueue[currentActionIndex][1] * 3 + costLevel]) {
                                    SaveManager.itemCounts[actionQueue[currentActionIndex][1]]++;
                                    changeMode(9);
                                } else {
                                    // 学费不够, 改为在家休息
                                    actionQueue[currentActionIndex][0] = 2;
                                    actionQueue[currentActionIndex][1] = 7;
                                    choiceCount = 0;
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
                                    changeMode(13);
                                    showTimedMessage("无法支付学费，在家休息.", 2000);
                                }
                                resetDirty();
                                break;
                            case 1:
                                SaveManager.levelProgress[actionQueue[currentActionIndex][1] - 4]++;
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
                                if (SaveManager.savedDate[1] == 5 && actionRequirements[currentActionIndex][0] == 1) {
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
                    moveSelection(keyCode, listCount);
                    if (keyCode != -5 && keyCode != -6) {
                        if (keyCode == -7) {
                            equipDescriptions = null;
                            playSong("start_menu", true);
                            changeMode(0);
                        }
                    } else if (equipChoiceIds[cursor] >= 9) {
                        changeMode(83);
                    } else {
                        showTimedMessage(equipDescriptions[equipChoiceIds[cursor]], 1500);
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
                    moveMenuCursor(keyCode);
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
                        infoLines = null;
                        changeMode(10);
                        resetDirty();
                    }
                    break;

                case 10:
                    switch (keyCode) {
                        case -5:
                            textScroll += 2;
                            if (textScroll >= messages.length) {  // 当前对话已显示完
                                dialogIndex++;
                                if (dialogIndex >= dialogCount) {
                                    releaseBaseImages();
                                    releaseResources2();
                                    if (SaveManager.savedDate[1] == 5 && actionRequirements[currentActionIndex][0] == 1) {
                                        releaseBaseImages();
                                        playSong("event", true);
                                        changeMode(19);
                                        resetDirty();
                                    } else {
                                        selectMenuAction(actionQueue[currentActionIndex][0]);
                                    }
                                } else {
                                    messages = GameCanvas.wrapText(choiceTexts[dialogIndex], drawWidth - 8, 2);
                                    if (charIndex == choice && dialogCharacters[dialogIndex - 1] != dialogCharacters[dialogIndex]
                                            && choiceTexts[dialogIndex] != null && -1 < dialogCharacters[dialogIndex]) {
                                        charIndex++;
                                    }
                                    textScroll = 0;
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
                    if (keyCode != 35 && keyCode != -8) {
                        break;
                    }
                    optionsOpen = true;
                    pauseOpen = !pauseOpen;
                    repaint((MMain.screenWidth - 115) / 2, (MMain.screenHeight - 40) / 2, 115, 40);
                    break;

                case 14:
                    switch (keyCode) {
                        case -5:
                            textScroll += 2;
                            if (textScroll >= messages.length) {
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
                                    textScroll = 0;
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
                        deltas = null;
                        amounts = null;
                        releaseBaseImages();
                        System.gc();
                        if (statValues[lesson] >= 300 && !SaveManager.achievements[lesson]) {
                            changeMode(101);
                            resetDirty();
                        } else {
                            handleUnlockCheck();
                        }
                    } else if (actionQueue[currentActionIndex][0] == 1) {
                        int training = actionQueue[currentActionIndex][1] - 4;
                        releaseBaseImages();
                        System.gc();
                        if (SaveManager.levelProgress[training] >= 6) {
                            if (tryRandomEvent(training)) {
                                changeMode(116);
                                resetDirty();
                            } else {
                                handleUnlockCheck();
                            }
                        } else {
                            handleUnlockCheck();
                        }
                    } else if (actionQueue[currentActionIndex][0] == 2) {
                        releaseBaseImages();
                        handleUnlockCheck();
                    }
                    resetDirty();
                    break;

                case 18: {
                    int placeCount = 8;
                    if (keyCode == -3) {
                        playSong("cursor", false);
                        lastSelection = placeIndex;
                        placeIndex--;
                        if (placeIndex < 0) {
                            placeIndex += placeCount;
                        }
                    } else if (keyCode == -4) {
                        playSong("cursor", false);
                        lastSelection = placeIndex;
                        placeIndex++;
                        if (placeIndex >= placeCount) {
                            placeIndex -= placeCount;
                        }
                    } else if (keyCode == -1) {
                        if (placeCount > 2) {
                            playSong("cursor", false);
                            lastSelection = placeIndex;
                            placeIndex -= 4;
                            if (placeIndex < 0) {
                                placeIndex += placeCount;
                            }
                        }
                    } else if (keyCode == -2) {
                        if (placeCount > 2) {
                            playSong("cursor", false);
                            lastSelection = placeIndex;
                            placeIndex += 4;
                            if (placeIndex >= placeCount) {
                                placeIndex -= placeCount;
                            }
                        }
                    } else if (keyCode != -5 && keyCode != -6) {
                        if (keyCode == -7) {
                            advanceStage();
                        }
                    } else {
                        currentGroup = placeIndex;
                        switch (currentGroup) {
                            case 0:
                            case 1:
                            case 2:
                                clearScreen = true;
                                loadFaceImage(currentGroup);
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
                case 116:
                    // 以MENU开头的对话行是二选一的选项
                    if (choiceTexts[dialogIndex].substring(0, 4).equals("MENU")) {
                        if (keyCode == 49) {
                            dialogCount = 0;
                            if (eventCount == 116) {
                                int training = actionQueue[currentActionIndex][1] - 4;
                                if (training == 0) {
                                    playEvent(training, 0, 1);
                                    statValues[10] -= 3;
                                    money += 300;
                                } else if (training == 1) {
                                    playEvent(training, 1, 1);
                                    statValues[11] += 5;
                                    statValues[2] += 20;
                                } else if (training == 2) {
                                    playEvent(training, 1, 1);
                                    statValues[10] -= 2;
                                }
                            } else if (eventCount == 110) {
                                money += 400;
                                statValues[10] -= 8;
                                showEventQTalk(eventIndex, 0);
                            }
                            initDialog();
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
                                playEvent(training, 0, 2);
                                statValues[10] += 3;
                            } else if (training == 1) {
                                playEvent(training, 1, 2);
                                statValues[11] -= 3;
                                statValues[7] -= 30;
                            } else if (training == 2) {
                                playEvent(training, 1, 2);
                                statValues[7] += 25;
                            }
                        } else if (eventCount == 110) {
                            statValues[10] += 8;
                            statValues[11] += 4;
                            showEventQTalk(eventIndex, 1);
                        }
                        initDialog();
                        resetDirty();
                        break;
                    }
                    switch (keyCode) {
                        case -5:
                            if (fastForward) {
                                textScroll += 6;
                                fastForward = false;
                            } else {
                                textScroll += 2;
                            }
                            if (textScroll >= messages.length) {
                                dialogIndex++;
                                if (dialogIndex >= dialogCount) {
                                    if (eventCount != 61) {
                                        releaseBaseImages();
                                    }
                                    releaseResources2();
                                    if (eventCount != 30 && eventCount != 35 && eventCount != 38 && eventCount != 46) {
                                        if (eventCount == 28) {
                                            rangeValues = null;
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
                                                eventIndex++;
                                                for (int slot = eventIndex; slot < eventTable.length; slot++) {
                                                    if (eventTable[slot] > -1) {
                                                        found = true;
                                                        eventIndex = slot;
                                                        break;
                                                    }
                                                }
                                                if (found) {
                                                    dialogCount = 0;
                                                    showEventTalk(eventTable[eventIndex]);
                                                    initDialog();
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
                                                handleUnlockCheck();
                                                break;
                                            }
                                            if (eventCount == 111) {
                                                releaseBaseImages();
                                                changeMode(0);
                                                resetDirty();
                                            }
                                            break;
                                        }
                                        if (actionRequirements[currentActionIndex][0] < actionRequirements[currentActionIndex][1]) {
                                            releaseBaseImages();
                                            actionCompleted = true;
                                            selectMenuAction(actionQueue[currentActionIndex][0]);
                                            break;
                                        }
                                        releaseBaseImages();
                                        changeMode(18);
                                        resetDirty();
                                        break;
                                    }
                                    rangeValues = null;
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
                                textScroll = 0;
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
                    if (keyCode == 50) {
                        if (eventCount == 25) {
                            if (actionRequirements[currentActionIndex][0] < actionRequirements[currentActionIndex][1]) {
                                releaseBaseImages();
                                actionCompleted = true;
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
                            addEventBonus(cursor);
                            changeMode(27);
                        } else {
                            changeMode(142);
                        }
                    }
                    resetDirty();
                    break;

                case 32:
                    handleSoftKey(keyCode);
                    if (keyCode == -5) {
                        loadScreen.dispose();
                        // Selection 0, 1 or 2 picks one of three jobs; choiceResult keeps it for the
                        // later scenes.
                        if (loadScreen.getSelection() == 0) {
                            choiceResult = 0;
                            changeMode(33);
                        } else if (loadScreen.getSelection() == 1) {
                            choiceResult = 1;
                            changeMode(36);
                        } else if (loadScreen.getSelection() == 2) {
                            choiceResult = 2;
                            changeMode(44);
                        }
                        loadScreen = null;
                    }
                    resetDirty();
                    break;

                case 34:
                case 37:
                case 45:
                    if (!dataLoaded) {
                        break;
                    }
                    digitImages = null;
                    rankTable = null;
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
                            textScroll += 2;
                            if (textScroll >= messages.length) {
                                if (eventCount == 54) {
                                    if (currentGroup != 0) {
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
                                    // Only the first shop's items (ids 0 to 4) raised stats when
                                    // bought; clothes raise them only while worn, and are not sold
                                    // then.
                                    for (int i = 0; selectedItem < 5 && i < effectTable[selectedItem].length / 2; i++) {
                                        statValues[effectTable[selectedItem][i * 2]] -= effectTable[selectedItem][i * 2 + 1];
                                    }
                                    if (SaveManager.stage > 1) {
                                        for (int i = 0; i < 14; i++) {
                                            if (i == selectedItem) {
                                                SaveManager.flags[selectedItem]--;
                                                break;
                                            }
                                        }
                                    } else {
                                        SaveManager.flags[selectedItem]--;
                                    }
                                    SaveManager.stage--;
                                    // A total of 1 is treated as nothing left to sell, so mode 64
                                    // says so and the shop menu follows instead of the sell list.
                                    if (SaveManager.stage == 1) {
                                        changeMode(64);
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
                                    if (currentGroup == 0) {
                                        showTimedMessage(resourceLoader.readDelimitedField("txt/item_info.txt", cursor), 1500);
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
                        count = StudyScene.inventoryCount;
                    } else {
                        count = itemGroups[currentGroup].length;
                    }
                    moveSelection(keyCode, count);
                    if (keyCode != -5 && keyCode != -6) {
                        if (keyCode == -7) {
                            changeMode(18);
                        }
                    } else if (eventCount == 66) {
                        if (SaveManager.mapIndex == equippedItemIds[cursor]) {
                            showTimedMessage("装备在身上的衣服无法出售.", 1500);
                        } else {
                            selectedItem = equippedItemIds[cursor];
                            changeMode(67);
                        }
                    } else {
                        boolean alreadyBought = false;
                        selectedItem = itemGroups[currentGroup][cursor];
                        if (choiceFlags[selectedItem]) {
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
                    handleSoftKey(keyCode);
                    if (keyCode == -5) {
                        if (loadScreen.getSelection() == 2) {
                            changeMode(18);
                            loadScreen = null;
                        } else if (loadScreen.getSelection() == 1) {
                            changeMode(59);
                            loadScreen = null;
                        } else {
                            byte item = itemGroups[currentGroup][cursor];
                            if (money >= itemPrices[item]) {
                                playSong("item_buy", false);
                                if (currentGroup == 0 && effectTable[item][0] != -1) {
                                    for (int i = 0; i < effectTable[item].length; i += 2) {
                                        statValues[effectTable[item][i]] += effectTable[item][i + 1];
                                    }
                                }
                                money -= itemPrices[item];
                                if (currentGroup != 2) {
                                    SaveManager.stage++;
                                    SaveManager.flags[selectedItem]++;
                                    choiceFlags[selectedItem] = true;
                                    changeMode(58);
                                } else {
                                    changeMode(61);
                                }
                                loadScreen = null;
                            } else {
                                showTimedMessage("金钱不足无法购买物品.", 1500);
                            }
                        }
                    }
                    resetDirty();
                    break;

                case 62:
                    handleSoftKey(keyCode);
                    if (keyCode == -5) {
                        if (loadScreen.getSelection() == 2) {
                            changeMode(18);
                            loadScreen = null;
                        } else if (loadScreen.getSelection() == 1) {
                            if (SaveManager.stage <= 1) {
                                showTimedMessage("没有可以出售的物品.", 1500);
                            } else {
                                changeMode(63);
                                loadScreen = null;
                            }
                        } else {
                            changeMode(65);
                            loadScreen = null;
                        }
                    }
                    resetDirty();
                    break;

                case 64:
                    changeMode(62);
                    resetDirty();
                    break;

                case 67:
                    handleSoftKey(keyCode);
                    if (keyCode == -5) {
                        loadScreen.dispose();
                        int selection = loadScreen.getSelection();
                        loadScreen = null;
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
                        lastSelection = cursor;
                        cursor--;
                        if (cursor < 0) {
                            cursor += bgImages.length;
                        }
                    } else if (keyCode == -4) {
                        lastSelection = cursor;
                        cursor++;
                        if (cursor >= bgImages.length) {
                            cursor = 0;
                        }
                    } else if (keyCode == -1) {
                        if (bgImages.length > 2) {
                            lastSelection = cursor;
                            cursor -= 2;
                            if (cursor < 0) {
                                cursor += bgImages.length;
                            }
                        }
                    } else if (keyCode == -2) {
                        if (bgImages.length > 2) {
                            lastSelection = cursor;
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
                    handleSoftKey(keyCode);
                    if (keyCode == -5) {
                        loadScreen.dispose();
                        if (loadScreen.getSelection() == 0) {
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
                        loadScreen = null;
                    }
                    resetDirty();
                    break;

                case 71:
                    releaseBaseImages();
                    advanceStage();
                    break;

                case 72:
                case 76:
                    switch (keyCode) {
                        case -5:
                            textScroll += 2;
                            if (textScroll >= messages.length) {
                                dialogIndex++;
                                if (dialogIndex >= dialogCount) {
                                    releaseBaseImages();
                                    releaseResources2();
                                    advanceStage();
                                    break;
                                }
                                messages = GameCanvas.wrapText(choiceTexts[dialogIndex], drawWidth - 8, 2);
                                if (charIndex == choice && dialogCharacters[dialogIndex - 1] != dialogCharacters[dialogIndex]
                                        && choiceTexts[dialogIndex] != null && -1 < dialogCharacters[dialogIndex]) {
                                    charIndex++;
                                }
                                textScroll = 0;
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
                        lastSelection = cursor;
                        cursor--;
                        if (cursor < 0) {
                            cursor += 4;
                        }
                    } else if (keyCode == -4) {
                        lastSelection = cursor;
                        cursor++;
                        if (cursor >= 4) {
                            cursor = 0;
                        }
                    } else if (keyCode == -1) {
                        lastSelection = cursor;
                        cursor -= 2;
                        if (cursor < 0) {
                            cursor += 4;
                        }
                    } else if (keyCode == -2) {
                        lastSelection = cursor;
                        cursor += 2;
                        if (cursor >= 4) {
                            cursor -= 4;
                        }
                    } else if (keyCode != -5 && keyCode != -6) {
                        if (keyCode == -7) {
                            changeMode(18);
                        }
                    } else if (SaveManager.counters[cursor] > 0) {
                        SaveManager.ratings[cursor]++;
                        SaveManager.counters[cursor] += 3;
                        changeMode(76);
                    } else {
                        showTimedMessage(characterNames[cursor] + "无法去访问.\n请去上课并且提升与其好感度.", 1500);
                    }
                    resetDirty();
                    break;

                case 79:
                    if (keyCode == 35 || keyCode == -8) {
                        optionsOpen = true;
                        pauseOpen = !pauseOpen;
                        repaint((MMain.screenWidth - 115) / 2, (MMain.screenHeight - 40) / 2, 115, 40);
                    }
                    switch (keyCode) {
                        case -5:
                            if (!challengeActive) {
                                break;
                            }
                            challengeActive = false;
                            if (bonusOffset < 0) {
                                bonusOffset = -bonusOffset;
                            }
                            if (48 == bonusOffset) {  // 命中
                                hitCount++;
                                if (hitCount == 10) {
                                    actionTimer = 3;
                                    resetDirty();
                                    playSong("bt_s", false);
                                    money += 18;
                                    break;
                                }
                                actionTimer = 1;
                                resetDirty();
                                playSong("mini_s", false);
                                money += 3;
                                break;
                            }
                            actionTimer = 2;
                            resetDirty();
                            MMain.vibrate(50, 150);
                            playSong("mini_f", false);
                            break;
                        default:
                            break;
                    }
                    break;

                case 80:
                    if (challengeRemaining > 0 && challengeActive) {
                        if (codeSequence[challengeIndex] == keyCode) {
                            actionTimer = 1;
                            if (challengeLength > challengeIndex && mistakeCount <= 4) {
                                challengeIndex++;
                                resetDirty();
                                if (challengeLength != challengeIndex) {
                                    break;
                                }
                                challengeActive = false;
                                if (mistakeCount <= 3) {
                                    playSong("mini_s", false);
                                    break;
                                }
                                playSong("bt_s", false);
                            }
                            break;
                        }
                        // Any other wrong key except #/-8, '*' and -6 fails the round.
                        if (keyCode != 35 && keyCode != -8) {
                            if (keyCode == 42 || keyCode == -6) {
                                break;
                            }
                            challengeActive = false;
                            MMain.vibrate(50, 150);
                            playSong("mini_f", false);
                            actionTimer = 2;
                            resetDirty();
                            break;
                        }
                        optionsOpen = true;
                        pauseOpen = !pauseOpen;
                        repaint((MMain.screenWidth - 115) / 2, (MMain.screenHeight - 40) / 2, 115, 40);
                    }
                    break;

                case 83:
                    if (keyCode == 49) {
                        if (equipChoiceIds[cursor] == SaveManager.mapIndex) {
                            infoMessage = "已经装备了该物品. 请选择其它物品.";
                        } else {
                            // 先撤销当前装备的加成
                            if (SaveManager.mapIndex != 9) {
                                for (int i = 0; i < effectTable[SaveManager.mapIndex].length / 2; i++) {
                                    SaveManager.playerStats[effectTable[SaveManager.mapIndex][i * 2]] -=
                                            effectTable[SaveManager.mapIndex][i * 2 + 1];
                                }
                            }
                            if (effectTable[equipChoiceIds[cursor]][0] != -1) {
                                infoMessage = resourceLoader.readDelimitedField("txt/item_info.txt", equipChoiceIds[cursor] - 4);
                                for (int i = 0; i < effectTable[equipChoiceIds[cursor]].length / 2; i++) {
                                    SaveManager.playerStats[effectTable[equipChoiceIds[cursor]][i * 2]] +=
                                            effectTable[equipChoiceIds[cursor]][i * 2 + 1];
                                }
                            } else {
                                infoMessage = itemNames[equipChoiceIds[cursor]] + "已经装备.";
                            }
                            SaveManager.mapIndex = equipChoiceIds[cursor];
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
                    for (int i = 0; i < effectTable[5 + cursor].length / 2; i++) {
                        if (cursor != 3 && effectTable[5 + cursor][i * 2] == 7) {
                            if (-effectTable[5 + cursor][i * 2 + 1] > statValues[7]) {
                                statValues[7] -= statValues[7];
                            } else {
                                statValues[7] += effectTable[5 + cursor][i * 2 + 1];
                            }
                        } else if (999 <= statValues[effectTable[5 + cursor][i * 2]]) {
                            statValues[effectTable[5 + cursor][i * 2]] = 999;
                        } else {
                            statValues[effectTable[5 + cursor][i * 2]] += effectTable[5 + cursor][i * 2 + 1];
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
                        advanceStage();
                    }
                    break;

                case 141:
                    if (keyCode == -5) {
                        changeMode(18);
                        resetDirty();
                    }
                    break;

                case 142:
                    moveSelection(keyCode, 4);
                    if (keyCode == -5) {
                        if (money - itemPrices[flagIndex[cursor]] < 0) {
                            showTimedMessage("金钱不足无法购买礼物.", 1500);
                            if (actionRequirements[currentActionIndex][0] < actionRequirements[currentActionIndex][1]) {
                                releaseBaseImages();
                                actionCompleted = true;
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
                    // The ending event plays only once; endingFlag is cleared before it
                    // starts.
                    if (eventPending) {
                        if (endingFlag) {
                            endingFlag = false;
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
                        MMain.requestScreen(app.titleScreen, 1);
                    }
                    break;

                default:
                    break;
            }
        }
    }



	public static final byte[][] statGroups2 =
	{ { 0, 1, 2, 3, 4, 5, 6, 7 }, { 10, 11 } };











	
























	
	public void moveMenuCursor(int dir)
	{
		switch (dir)
		{
			case -2:
				menuSelection++;
				if (menuSelection > systemMenuItems.length - 1)
				{
					menuSelection = 0;
				}
				this.resetDirty();
				break;
			case -1:
				menuSelection--;
				if (menuSelection < 0)
				{
					menuSelection = systemMenuItems.length - 1;
				}
				this.resetDirty();
				break;
		}
	}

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
		if (eventId == StudyScene.birthdayIndex)
		{
			SaveManager.counters[StudyScene.birthdayIndex] += 15;
		}
		else
		{
			SaveManager.counters[StudyScene.birthdayIndex] += 10;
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
		int[] months =
		{ 2, 5, 6, 8, 9, 10 };
		boolean busy = false;
		for (int i = 0; i < months.length; ++i)
		{
			if (SaveManager.savedDate[1] == months[i])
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
		int boxX = (MMain.screenWidth - boxWidth) / 2;
		int boxY = (MMain.screenHeight - (boxHeight + 40)) / 2;

		drawIconRow(g, StudyScene.backImages, animFrame);

		UiDraw.drawRedBox(g, boxX, boxY, boxWidth, boxHeight);
		
		for (int row = 0; row < StudyScene.itemGroups[currentGroup].length; row++)
		{
			UiDraw.drawText(g, StudyScene.itemNames[StudyScene.itemGroups[currentGroup][row]], boxX + 6, boxY + 9 + row * 20,
					16777215);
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
		int rest = Math.abs(val);
		// digits are drawn right to left, each image overlapping the previous by one pixel
		for (int digit = 0; digit == 0 || rest != 0; digit++, rest /= 10)
		{
			UiDraw.drawImageIfPresent(g, nums[rest % 10], x, y);
			x -= nums[rest % 10].getWidth() - 1;
		}
	}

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
		return (SaveManager.levelProgress[g] <= 5) ? 0 : 1;
	}

	public void playEvent(int week, int dow, int a)
	{
		String n2 = readTextFile("txt/talk_work_event.txt");
		int m = n2.indexOf("#" + week + dow + a);
		String dialog = n2.substring(n2.indexOf("$", m) + 1, n2.indexOf("---", m));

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

		n2 = null;
		System.gc();
	}

	public boolean checkAndUnlock()
	{
		boolean unlocked = false;
		eventIndex = 0;
		eventTable = new byte[3];
		for (int i = 0; i < eventTable.length; i++)
		{
			eventTable[i] = -1;
		}

		if (statValues[0] >= 400 && !SaveManager.unlocks[0])
		{
			eventTable[0] = 0;
			eventIndex = 0;
			unlocked = true;
			SaveManager.unlocks[0] = true;
		}
		else if (statValues[2] >= 400 && !SaveManager.unlocks[1])
		{
			eventTable[1] = 1;
			eventIndex = 1;
			unlocked = true;
			SaveManager.unlocks[1] = true;
		}
		else if (statValues[1] >= 400 && !SaveManager.unlocks[2])
		{
			eventTable[2] = 2;
			eventIndex = 2;
			unlocked = true;
			SaveManager.unlocks[2] = true;
		}

		if (!unlocked)
		{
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
			if (SaveManager.levelProgress[kind] == 7)
			{
				playEvent(kind, 0, 0);
				played = true;
				break;
			}
			if (SaveManager.levelProgress[kind] >= 8 && MMain.randomInt(100) < 20)
			{
				playEvent(kind, 1, 0);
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
			if (SaveManager.levelProgress[kind] == 7 || SaveManager.levelProgress[kind] == 12 || SaveManager.levelProgress[kind] == 17)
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
			if (SaveManager.levelProgress[kind] >= 8 && MMain.randomInt(100) < 20)
			{
				playEvent(kind, 1, 0);
				played = true;
			}
			break;
		case 2:
			if ((SaveManager.levelProgress[kind] == 10 || SaveManager.levelProgress[kind] == 16
					|| SaveManager.levelProgress[kind] == 22 || SaveManager.levelProgress[kind] == 28))
			{
				playEvent(kind, 0, 0);
				statValues[4] += 20;
				money += 120;
				played = true;
				break;
			}
			if (SaveManager.levelProgress[kind] >= 6 && MMain.randomInt(100) < 20)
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
		for (int i = 0; i < 2; i++)
		{
			for (int n = 0; n < StudyScene.statGroups2[i].length; n++)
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
		int[] comboTable =
		{ 8, 15, 2, 2, 10, 16, 5, 26 };

		for (int i = 0; (i < comboTable.length / 2); i++)
		{
			if (keyCode == comboTable[i * 2] && keyIndex == comboTable[i * 2 + 1])
			{
				releaseBaseImages();
				releaseExtraImages();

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

		StudyScene.eventTexts = null;
		StudyScene.backgroundImage = null;

		StudyScene.messages = null;
		System.gc();
		releaseBaseImages();

		if (currentActionIndex <= 3)
		{
			StudyScene.choiceFlags = null;
			switch (actionQueue[currentActionIndex][0])
			{
			case 0:
				if (money >= costTable[actionQueue[currentActionIndex][1] * 3 + costLevel])
				{
					SaveManager.itemCounts[actionQueue[currentActionIndex][1]]++;
					changeMode(9);
				}
				else
				{
					actionQueue[currentActionIndex][0] = 2;
					actionQueue[currentActionIndex][1] = 7;
					choiceCount = 0;
					costPaid = 0;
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
				SaveManager.levelProgress[actionQueue[currentActionIndex][1] - 4]++;
				changeMode(9);
				this.resetDirty();
				break;
			case 2:
				actionCompleted = false;
				costPaid = 0;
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
			SaveManager.coins = money;

			System.arraycopy(statValues, 0, SaveManager.playerStats, 0, statValues.length);

			// Month 13 is the year's last month (help page 6): its end moves to month 1 of the next year.
			if (SaveManager.savedDate[1] == 13)
			{
				SaveManager.savedDate[0]++; // year++
				SaveManager.savedDate[1] = 1;
				SaveManager.savedDate[2] = 1;
			}
			else
			{
				if (actionRequirements[3][2] == 28)
				{
					SaveManager.savedDate[1]++;
				}
				SaveManager.savedDate[2] = 1;
			}
			if (SaveManager.savedDate[1] == 12 && SaveManager.savedDate[2] == 1)
			{
				level = SaveManager.difficulty;
			}
			StudyScene.animFrame2 = 0;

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
				SaveManager.difficulty = 4;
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
			SaveManager.saveSlot(0);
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
		else if ((SaveManager.savedDate[0] == 2005 && id == 9 || SaveManager.savedDate[0] == 2006 && id == 2 || SaveManager.savedDate[0] == 2006 && id == 9) && 22 <= time && time <= 26)
		{
			base = 26;
		}
		else if (id == 9 && 15 <= time && time <= 17)
		{
			base = 17;
		}
		else if (SaveManager.savedDate[0] == 2007 && id == 2 && 22 <= time && time <= 26)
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
			if ((SaveManager.savedDate[1] == 5) && (actionRequirements[currentActionIndex][0] == 26) && (SaveManager.counters[3] > 0))
			{
				triggered = true;

				handleCombo(SaveManager.savedDate[1], actionRequirements[currentActionIndex][0]);
			}
			else if ((SaveManager.savedDate[1] == 8) && (actionRequirements[currentActionIndex][0] == 15) && (SaveManager.counters[0] > 0))
			{
				triggered = true;

				handleCombo(SaveManager.savedDate[1], actionRequirements[currentActionIndex][0]);
			}
			else if ((SaveManager.savedDate[1] == 10) && (actionRequirements[currentActionIndex][0] == 16) && (SaveManager.counters[2] > 0))
			{
				triggered = true;

				handleCombo(SaveManager.savedDate[1], actionRequirements[currentActionIndex][0]);
			}
			else if ((SaveManager.savedDate[1] == 2) && (actionRequirements[currentActionIndex][0] == 2) && (SaveManager.counters[1] > 0))
			{
				triggered = true;

				handleCombo(SaveManager.savedDate[1], actionRequirements[currentActionIndex][0]);
			}
			else if ((SaveManager.savedDate[1] == 6) && (actionRequirements[currentActionIndex][0] == 12))
			{
				triggered = true;

				releaseBaseImages();
				changeMode(23);
				this.resetDirty();

				this.showTimedMessage("\u4eca\u5929\u662f '" + SaveManager.playerName + "' \u7684\u751f\u65e5.", 3000);
			}
			else if ((SaveManager.savedDate[0] == 2005 && SaveManager.savedDate[1] == 9 || SaveManager.savedDate[0] == 2006 && SaveManager.savedDate[1] == 2 || SaveManager.savedDate[0] == 2006 && SaveManager.savedDate[1] == 9)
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
			else if ((SaveManager.savedDate[1] == 9) && (actionRequirements[currentActionIndex][0] == 17))
			{
				triggered = true;

				releaseBaseImages();

				GameCanvas.playSong("title", true);
				changeMode(32);
				this.resetDirty();

				this.showTimedMessage("\u73b0\u5728\u662f\u5e86\u5178\u65f6\u95f4.. \u8bf7\u9009\u62e9\u8981\u53c2\u52a0\u7684\u5927\u4f1a.", 3000);
			}
			else if ((SaveManager.savedDate[0] == 2007 && SaveManager.savedDate[1] == 2)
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


   public String attachParticle(String word, char particle) {
      // Final consonant index of the last Hangul syllable (0 means none)
      int finalConsonant = (word.charAt(word.length() - 1) - 44032) % 588 % 28;
      switch (particle) {
         case '\u628a':
         case ' ':
            word = (finalConsonant <= 0 ? ' ' : '\u628a') + word;
            break;
         case '\u635e':
         case '\u554a':
            word = (finalConsonant <= 0 ? '\u554a' : '\u635e') + word;
            break;
         case '\u8ba9':
         case '\u4f7f':
            word = (finalConsonant <= 0 ? '\u8ba9' : '\u4f7f') + word;
            break;
         case '\u82de':
         case '\u5ba2':
            word = (finalConsonant <= 0 ? '\u5ba2' : '\u82de') + word;
      }

      return word;
   }

   public void onIdle() {
      if (!pauseOpen) {
         switch (eventCount) {
            case 11:
               if (actionRequirements[currentActionIndex][0] < actionRequirements[currentActionIndex][1] || animCounter < 9) {
                  if (!this.tryTriggerEvent() && GameCanvas.currentTime - lastFrameTime >= 500L) {
                     if (actionRequirements[currentActionIndex][0] < actionRequirements[currentActionIndex][1]) {
                        actionRequirements[currentActionIndex][0]++;

                        for (int i = 0; i < deltas.length; i++) {
                           // The effect row is activity * 3 + costLevel, and it must have at
                           // least deltas.length entries. A stat already at 999 or more
                           // receives no gain, and clampStats then bounds whatever was added.
                           if (statValues[dialogScript[actionQueue[currentActionIndex][1] * 3 + costLevel][i][0]] < 999) {
                              statValues[dialogScript[actionQueue[currentActionIndex][1] * 3 + costLevel][i][0]] += amounts[i];
                              deltas[i] += amounts[i];
                           }
                        }

                        clampStats();
                        int activity = actionQueue[currentActionIndex][1];
                        // The cost uses the same activity * 3 + costLevel index. For example,
                        // activity 2 at level 1 reads index 7 and costs 9.
                        if (money >= costTable[activity * 3 + costLevel]) {
                           money -= costTable[activity * 3 + costLevel];
                        } else {
                           if (mapSceneId(SaveManager.savedDate[1], actionRequirements[currentActionIndex][0]) > -1) {
                              actionRequirements[currentActionIndex][0] = this.mapSceneId(SaveManager.savedDate[1], actionRequirements[currentActionIndex][0]);
                           } else {
                              actionRequirements[currentActionIndex][0] = actionRequirements[currentActionIndex][1];
                           }

                           messages = GameCanvas.wrapText("\u5982\u679c\u91d1\u94b1\u4e0d\u8db3\u7684\u8bdd\u5c31\u4e0d\u80fd\u53bb\u4e0a\u8bfe\u4e86",
                                 MMain.screenWidth - 8, 2);
                           changeMode(120);
                        }
                     }

                     if (animCounter < 20) {
                        animCounter++;
                     }

                     this.resetDirty();
                     lastFrameTime = GameCanvas.currentTime;
                  }
                  break;
               }

               this.releaseBaseImages();
               this.releaseExtraImages();
               System.gc();
               changeMode(14);
               this.resetDirty();
               break;
            case 12:
               if (actionRequirements[currentActionIndex][0] < actionRequirements[currentActionIndex][1] || animCounter < 8) {
                  if (!this.tryTriggerEvent() && GameCanvas.currentTime - lastFrameTime >= 800L) {
                     if (actionRequirements[currentActionIndex][0] < actionRequirements[currentActionIndex][1]) {
                        int effectRow = (actionQueue[currentActionIndex][1] - 4) * 2 + costLevel;

                        for (int i = 0; i < reactionTable[effectRow].length; i++) {
                           if (statValues[reactionTable[effectRow][i][0]] < 999) {
                              if (reactionTable[effectRow][i][1] > 0) {
                                 statValues[reactionTable[effectRow][i][0]] += reactionTable[effectRow][i][1];
                                 deltas[i] += reactionTable[effectRow][i][1];
                              } else if (statValues[reactionTable[effectRow][i][0]] >= -reactionTable[effectRow][i][1]) {
                                 statValues[reactionTable[effectRow][i][0]] += reactionTable[effectRow][i][1];
                                 deltas[i] += reactionTable[effectRow][i][1];
                              } else if (statValues[reactionTable[effectRow][i][0]] < -reactionTable[effectRow][i][1]) {
                                 deltas[i] += -statValues[reactionTable[effectRow][i][0]];
                                 statValues[reactionTable[effectRow][i][0]] -= statValues[reactionTable[effectRow][i][0]];
                              } else {
                                 statValues[reactionTable[effectRow][i][0]] = 0;
                                 deltas[i] += 0;
                              }
                           }
                        }

                        clampStats();
                        effectRow = actionQueue[currentActionIndex][1] - 4;
                        if (money <= 9999) {
                           money += incomeRate;
                           lastGain += incomeRate;
                        } else {
                           money = 9999;
                        }

                        actionRequirements[currentActionIndex][0]++;
                     }

                     if (animCounter < 8) {
                        animCounter++;
                     }

                     lastFrameTime = GameCanvas.currentTime;
                     this.resetDirty();
                  }
                  break;
               }

               this.releaseExtraImages();
               changeMode(14);
               this.resetDirty();
               break;
            case 13:
               if (actionRequirements[currentActionIndex][0] < actionRequirements[currentActionIndex][1] || animCounter < 7) {
                  if (!this.tryTriggerEvent() && GameCanvas.currentTime - lastFrameTime >= 800L) {
                     if (actionRequirements[currentActionIndex][0] < actionRequirements[currentActionIndex][1]) {
                        if (statValues[7] >= -staminaDeltas[actionQueue[currentActionIndex][1] - 7]) {
                           statValues[7] += staminaDeltas[actionQueue[currentActionIndex][1] - 7];
                           costPaid += staminaDeltas[actionQueue[currentActionIndex][1] - 7];
                        } else if (statValues[7] < -staminaDeltas[actionQueue[currentActionIndex][1] - 7] && statValues[7] > 0) {
                           costPaid += -statValues[7];
                           statValues[7] -= statValues[7];
                        } else {
                           costPaid += 0;
                           statValues[7] = 0;
                        }

                        clampStats();
                        actionRequirements[currentActionIndex][0]++;
                        if (money >= dailyRewards[actionQueue[currentActionIndex][1] - 7]) {
                           money -= dailyRewards[actionQueue[currentActionIndex][1] - 7];
                        } else {
                           if (mapSceneId(SaveManager.savedDate[1], actionRequirements[currentActionIndex][0]) > -1) {
                              actionRequirements[currentActionIndex][0] = this.mapSceneId(SaveManager.savedDate[1], actionRequirements[currentActionIndex][0]);
                           } else {
                              actionRequirements[currentActionIndex][0] = actionRequirements[currentActionIndex][1];
                           }

                           messages = GameCanvas.wrapText("\u91d1\u94b1\u4e0d\u8db3\u65e0\u6cd5\u4f11\u606f", MMain.screenWidth - 8, 2);
                           changeMode(120);
                        }
                     }

                     if (animCounter < 7) {
                        animCounter++;
                     }

                     lastFrameTime = GameCanvas.currentTime;
                     this.resetDirty();
                  }
                  break;
               }

               this.releaseExtraImages();
               changeMode(15);
               this.resetDirty();
               break;
            case 29:
            case 51:
               if (animCounter < 20 - 1) {
                  if (GameCanvas.currentTime - lastFrameTime >= 500L) {
                     animCounter++;
                     lastFrameTime = GameCanvas.currentTime;
                     this.resetDirty();
                  }
                  break;
               }

               if (eventCount == 29) {
                  this.releaseBaseImages();
                  this.releaseExtraImages();
                  changeMode(30);
               } else if (eventCount == 51) {
                  this.releaseBaseImages();
                  this.releaseExtraImages();
                  changeMode(52);
               }

               this.resetDirty();
               break;
            case 34:
            case 37:
            case 45:
               if (animCounter < maxTicks) {
                  animCounter++;
                  this.resetDirty();
                  break;
               }

               dataLoaded = true;
               this.resetDirty();
               break;
            case 77:
               if (animCounter < 7) {
                  if (GameCanvas.currentTime - lastFrameTime >= 800L) {
                     animCounter++;
                     lastFrameTime = GameCanvas.currentTime;
                     this.resetDirty();
                  }
                  break;
               }

               this.releaseExtraImages();
               changeMode(140);
               this.resetDirty();
               break;
            case 80:
               if (challengeActive) {
                  if (challengeRemaining > 0) {
                     if (GameCanvas.currentTime - lastFrameTime >= 800L) {
                        challengeRemaining--;
                        lastFrameTime = GameCanvas.currentTime;
                     }
                  } else {
                     actionTimer = 2;
                  }
               }

               // State 1 is a cleared round. The reward of 3 * (mistakeCount + 1) is paid only on
               // frame 0, so round 2 pays 9. There are five rounds, 0 to 4, and each one needs one
               // more hit than the last.
               if (actionTimer == 1) {
                  if (mistakeCount <= 4 && challengeLength == challengeIndex) {
                     if (animCounter < 5) {
                        if (GameCanvas.currentTime - lastFrameTime >= 500L) {
                           challengeActive = false;
                           if (animCounter == 0) {
                              money += 3 * (mistakeCount + 1);
                           }

                           animCounter++;
                           lastFrameTime = GameCanvas.currentTime;
                        }
                     } else if (mistakeCount == 4) {
                        this.releaseBaseImages();
                        advanceStage();
                     } else {
                        GameCanvas.playSong("work", true);
                        animCounter = 0;
                        challengeActive = true;
                        actionTimer = 0;
                        mistakeCount++;
                        challengeLength++;
                        challengeIndex = 0;
                        challengeRemaining = 5;
                        this.resetSlots();
                     }
                  }
               } else if (actionTimer == 2) {
                  if (animCounter < (challengeRemaining != 0 ? 4 : 6)) {
                     if (GameCanvas.currentTime - lastFrameTime >= 500L) {
                        animCounter++;
                        lastFrameTime = GameCanvas.currentTime;
                     }
                  } else {
                     this.releaseBaseImages();
                     advanceStage();
                  }
               }

               this.resetDirty();
               break;
            case 79:
               if (actionTimer != 0) {
                  if (animCounter < 4) {
                     if (GameCanvas.currentTime - lastFrameTime >= 300L) {
                        animCounter++;
                        lastFrameTime = GameCanvas.currentTime;
                        this.resetDirty();
                     }
                  } else if (mistakeCount <= 1) {
                     this.advanceStage();
                  } else {
                     challengeActive = true;
                     animCounter = 0;
                     bonusOffset = 0;
                     // mistakeCount counts down in this minigame, and it ends when mistakeCount is at
                     // most 1. Higher remaining rounds move the gauge slower: 4 for 8 or more, 8
                     // for 5 to 7, and 12 below that.
                     mistakeCount--;
                     spellFrame = MMain.randomInt(3);
                     if (mistakeCount >= 8) {
                        progressStep = 4;
                     } else if (mistakeCount >= 5) {
                        progressStep = 8;
                     } else {
                        progressStep = 12;
                     }

                     actionTimer = 0;
                     this.markDirty(originX, originY, panelWidth, boxHeight);
                     GameCanvas.playSong("work", true);
                  }
               } else {
                  // Bounce the gauge between 0 and 96
                  if (progressStep > 0 && bonusOffset >= 96 || progressStep < 0 && bonusOffset < 1) {
                     progressStep = -progressStep;
                  }

                  bonusOffset += progressStep;
                  this.markDirty(originX, originY + 75, panelWidth, 20);
               }
               break;
            default:
               return;
         }
      }
   }
}
