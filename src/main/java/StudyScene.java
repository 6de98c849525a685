import javax.microedition.lcdui.Image;

/**
 * The whole game state lives in static fields, so every instance of this canvas shares it, and the
 * values stay in memory until overwritten. Tables below are read by index, so reordering an entry
 * changes what every caller gets.
 */
public class StudyScene extends GameCanvas {

    /**
     * Each CODE_n constant equals n, so it reads the same as the literal it names. Renumbering one
     * silently changes every table row built from it, such as effectTable.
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
     * SUB_n and PHASE_n also equal their suffix. They overlap in value with the CODE_n constants,
     * so only the field they are stored in tells them apart.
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
     * Same length as selectedOrder; the two arrays hold 8 entries each.
     */
    public static byte[] codeSequence = new byte[8];
    /**
     * The first dimension of 4 matches moods, actionRequirements and maxSlots, so these four
     * arrays are indexed by the same slot number.
     */
    public static int[][] actionQueue = new int[4][2];
    public static byte[] moods = new byte[4];
    public static int[][] actionRequirements = new int[4][3];
    /**
     * Twelve entries, indexed 0 to 11. statGroups refers to indices 10 and 11, but statNames has
     * only 10 names, so those two slots have no display name in that table.
     */
    public static short[] statValues = new short[12];
    public static int cheatFlag;
    public static int currentGroup;
    public static int total;
    public static int level;
    public static int current;
    public static int money;
    public static int affection;
    /**
     * Declared as a short, so any value stored back into it must fit in the short range.
     */
    public static short comboCount = 0;
    public static boolean challengeDone;
    public static boolean challengeActive;
    public static int actionTimer;
    public static int challengeIndex;
    public static int challengeLength;
    public static int selectedOption2;
    public static int challengeRemaining;
    public static int pendingIndex;
    public static boolean pendingReload = false;

    public static int[] equipChoiceIds;
    public static int birthdayIndex;
    public static int endingId;
    public static int choiceCount = 0;



    public int animTick;
    public int barColor;
    public int tickCount;
    public static int hintIndex;
    public static boolean dataLoaded;
    public static int frameIndex;

    public static boolean endingFlag;
    public static int costLevel;
    public static String messages[];
    public static int progressStep;
    public static int bonusOffset;
    public static int spellFrame;

    public static int menuSelection;
    public static int totalScore;
    public static int endingIndex;
    public static String gradeText;
    public static int animFrame2;
    public static int cursor;
    public static int lastIndex;
    public static int[] dialogCharacters;
    public static int textScroll;
    public static int lastSelection;
    public static int rowOffset;
    public static int goodnessLevel;
    public static boolean actionCompleted;
    public static int animCounter;
    public static int[] backgroundOffsetX;
    public static int incomeRate;
    public static String[] equipDescriptions;
    public static int costPaid;
    public static int[] rangeValues;
    public static int gridRows;
    public static int originY;
    public static int originX;
    public static int boxHeight;
    public static int lastGain;
    public static int anchorZ;
    public static int selfRespectLevel;
    public static int pageIndex;
    public static int[][] rankTable;
    public static int[] eventTable;
    public static int menuIndex3;
    public static int challengePattern;
    public static boolean[] choiceFlags;
    /**
     * Starts at 3, the same as the number of entries in menuItems3.
     */
    public static int menuRowCount = 3;
    public static boolean confirmFlag;
    public static int choiceResult;
    public static int[] deltas;
    public static String chancesStr;
    public static int[] amounts;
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
    public static String[] choiceTexts;
    public static String[] lineTexts;
    public static byte[] flagBytes;
    public static int waitTicks;
    public static int eventStep;
    public static boolean redrawNeeded;
    public static int frameCounter;

    // ===== 绘图物体 =====
    public static Image[] bgImages;
    public static Image[] frameImages;
    public static Image frameIcon;
    public static Image[] bubbleImages;
    public static Image[] faceImages;
    public static Image goodImg;
    public static Image capIcon;
    public static Image bowIcon;
    public static Image[] arrowImages;
    public static Image chanceImg;
    public static Image moneyImg;
    public static Image[] mainTextImages;
    public static Image footerBar;
    public static Image[] buttonImages2;
    public static Image textImage;
    public static Image frameImage;
    public static Image heroDressImg;
    public static Image heroFaceImage;
    public static Image[] npcFaceImgs;
    public static Image[] animFrames;
    public static Image[] cardIcons;
    public static Image arrowImage;
    public static Image okImage;
    public static Image[] backImages2;
    public static Image[] charImages;
    public static Image backgroundImage;
    public static Image endImage;
    public static Image[] backImages;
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
     * A permutation of 0 to 6. Each slot appears exactly once, so a lookup through this table
     * never repeats or skips one.
     */
    public static final int[] slotOrder = {0, 1, 3, 2, 5, 4, 6};

    public static final String[] itemNames = {
            "诗集", "魔法钢笔", "花束", "实验道具", "水晶球",
            "蛋糕", "海之记忆", "烧烤", "美味炖肉",
            "普通衣服", "运动服", "派队衣服", "美国裙子", "魔女服"};
    /**
     * Parallel to itemNames, with 14 entries each; the price at index i belongs to the name at
     * index i. Index 9 costs 0.
     */
    public static final short[] itemPrices = {40, 40, 40, 40, 300, 30, 80, 60, 300, 0, 90, 250, 330, 500};

    /**
     * One row per item, in the same order as itemNames. Each row is a flat list of (code, amount)
     * pairs, read two values at a time. Row 9 holds the single value -1 instead of a pair, and
     * must be handled before pair reading starts. The -999 in row 8 is a very large negative
     * amount. Rows are stored as shorts, so amounts must fit in that range.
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
     * Parallel to tierCosts, so tier i costs tierCosts[i] and gives bonusPoints[i]. For example,
     * tier 0 costs 1000 and gives 10.
     */
    public static final int[] bonusPoints = {10, 5, 2};

    public static final String[] locationNames = {
            "魔法商店", "服装店", "餐馆", "自习", "外出游玩",
            "拜访朋友", "赚钱 1", "赚钱 2"};

    /**
     * Each entry is an index into itemNames, itemPrices and effectTable. Index 9 belongs to no
     * group, so it is never offered through these groups.
     */
    public static final byte[][] itemGroups = {
            {0, 1, 2, 3, 4},
            {10, 11, 12, 13},
            {5, 6, 7, 8}
    };

    /**
     * Swaps neighbouring pairs: 0 and 1 exchange, and 2 and 3 exchange. Applying it twice gives
     * the starting index back.
     */
    public static final byte[] flagIndex = {1, 0, 3, 2};

    /**
     * Indices into statValues. The second group, {10, 11}, lies past the end of statNames.
     */
    public static final byte[][] statGroups = {
            {0, 1, 2, 3, 4, 5, 6, 7},
            {10, 11}
    };

    public static final String[] statNames = {
            "知识", "魔力", "熟练", "潜力", "感受",
            "常识", "体力", "疲劳", "身高", "体重"};

    public static final String[] resultNames = {"成功", "失败", "普通"};

    public static final String[] activityNames = {"修习", "经历"};

    public static final String[] levelNames = {"初级", "中级", "高级"};

    public static final String[] alignmentNames = {"恶魔", "恶党", "平凡", "善良", "圣人"};

    public static final String[] selfRespectTitles = {"自卑", "谨慎", "普通", "骄傲", "公主病"};

    public static final String[] actionNames = {
            "魔法理论", "实战魔法", "炼金术", "占星术",
            "魔法商店", "实验助手", "魔女农场", "休息", "外出游玩", "疗养"};

    public static final String[] characterNames = {
            "赛利斯", "陈若郎", "普洛拉", "卡西亚",
            "罗泽", "罗贝利亚", "罗兹玛丽", "里贝卡"};

    public static final String[] menuItems3 = {"1.继续", "2.储存", "3.读取"};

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
     * Holds two entries, while staminaDeltas holds three; the two arrays need different index
     * ranges.
     */
    public static final byte[] staminaCosts = {-15, -30};

    // 费用表
    public static final byte[] costTable = {
            6, 10, 14, 7, 11, 15, 5, 9, 13, 6, 9, 12
    };

    /**
     * The costs repeat in pairs: 8 and 12 twice, then 10 and 15.
     */
    public static final byte[] altTrainingCosts = {8, 12, 8, 12, 10, 15};

    public static final byte[] dailyRewards = {0, 5, 15};

    /**
     * Sixteen values, which read naturally as four rows of four.
     */
    public static final int[] rangeBases = {
        180, 140, 153, 165, 310, 264, 280, 298,
        440, 361, 388, 400, 570, 442, 477, 489,
    };

    /**
     * A flat array of triples, 12 rows of 3. The first value of each row is always between 0 and
     * 3, and in every row the second value is smaller than the third. Row r starts at index r * 3.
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

    /**
     * Equal to the first dimension of actionQueue, moods and actionRequirements.
     */
    public static final int maxSlots = 4;
    public static final int[] backgroundIndices = {3, 2, 0, 2, 2};

    /**
     * The three elements are null until something assigns them.
     */
    public static String[] charSuffixes = new String[3];
    public static final String[] yesNoOptions = {"(1)是", "(2)否"};

    /**
     * Matches the 20 entries in the one row of gridLayout.
     */
    public static final int MAX_ACTIONS = 20;
    /**
     * Each row has three values. There are 80 rows, laid out four to a line, and most lines
     * alternate between two repeating patterns.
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

    public static final int[][] gridLayout = {{0, 1, 1, 2, 0, 1, 1, 2, 2, 2, 0, 1, 2, 2, 3, 0, 3, 1, 0, 2},};
    /**
     * Skips the value 3, so layer 3 is never chosen through this table.
     */
    public static final int[] layerOrder = {0, 1, 2, 4};
    /**
     * The rows differ in length: row 1 has 9 entries, while rows 0 and 2 have 6. Row 1 contains a
     * {-1, -1} pair, which code walking the row must treat specially.
     */
    public static final int[][][] spriteSpecs = {
            {{25, 3}, {77, 2}, {68, 2}, {25, 3}, {61, 2}, {61, 2}},
            {{26, 5}, {54, 1}, {45, 1}, {26, 5}, {82, 1}, {82, 1}, {-1, -1}, {38, 27}, {29, 27}},
            {{40, 1}, {40, 0}, {40, 0}, {40, 1}, {85, 6}, {85, 6}},
    };
    /**
     * Row 0 is a fresh int[9], which Java fills with zeros. Every row has 9 entries, the same
     * length as cellIndexTable.
     */
    public static final int[][] rowIndexTable = {new int[9],
            {0, 0, 0, 3, 3, 3, 3, 3, 3},
            {0, 0, 0, 0, 0, 0, 3, 3, 3},
    };
    /**
     * Each value is between 0 and 2.
     */
    public static final int[] cellIndexTable = {0, 1, 1, 0, 2, 2, 0, 1, 2};
    public static final int[][] workFrameIdx = {{0, 1, 3}, {0, 1, 3}, {0, 1, 2}};
    /**
     * Block 0 holds pairs. Block 1 holds triples, separated by single {-1} entries. Two {-1}
     * entries follow one another, and another {-1} ends the block, so a reader must stop or skip
     * at -1 rather than read a full triple.
     */
    public static final int[][][] eventScript = {{{30, 2}, {29, 2},},
            {{0, 3, 0}, {1, 13, 1}, {0, 25, 0}, {1, 40, 1}, {0, 52, 0}, {1, 68, 1}, {0, 78, 0}, {1, 94, 1}, {-1}, {-1},
                    {0, 3, 24}, {1, 26, 26}, {0, 52, 25}, {1, 83, 26}, {0, 103, 24}, {-1}},};

    /**
     * Ten entries, the same count as actionNames. Entries 0 and 8 have 4 frames, and all the
     * others have 2.
     */
    public static final int[] animFrameCounts = {4, 2, 2, 2, 2, 2, 2, 2, 4, 2};

    public static final int[] restFrameCounts = {2, 2, 2};
}
