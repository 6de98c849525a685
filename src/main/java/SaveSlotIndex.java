/**
 * 存档槽位元信息：每个槽位的名称、日期和分数。
 */
public class SaveSlotIndex {
    public static final int SLOT_COUNT = 3;
    public static final String INFO_FILE_NAME = "saveInfo.dat";

    public static String[] slotNames = new String[SLOT_COUNT];
    public static String[] slotDates = new String[SLOT_COUNT];
    public static int[] slotScores = new int[SLOT_COUNT];

    static {
        // Each slot starts with an empty name and date and a score of 0 until loadSaveIndex or
        // saveSlot fills it.
        for (int i = 0; i < SLOT_COUNT; i++) {
            slotNames[i] = "";
            slotDates[i] = "";
            slotScores[i] = 0;
        }
    }
}
