/*
 * Keeps the game's saved state in static fields and moves it to and from MIDP record stores, using
 * record 1 of each store. Loads and saves open a store by name into the shared recordStore, read
 * or replace record 1, then close it. readState and writeState walk the fields in the same fixed
 * order through the shared inputStream and outputStream, using the little-endian helpers at the
 * bottom. Slot saves also refresh SaveSlotIndex and rewrite its info store, and sound settings
 * live in a store of their own.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * 存档读存模块
 */
public class SaveManager {
    public static final String SAVE_FILE_PREFIX = "WRSave";
    public static final String INFO_FILE = "InfoFile";
    public static final String SOUND_SAVE_FILE = "SndSave.dat";


    //文件读写时使用的流
    public static ByteArrayInputStream inputStream;
    public static ByteArrayOutputStream outputStream;

    /**
     * Only one store is open at a time. The open methods keep an existing recordStore, so
     * closeStore must run before a store with a different name is opened.
     */
    public static RecordStore recordStore;
    public static short[] savedDate = new short[3];
    public static short[] playerStats = new short[12];
    public static short[] itemCounts = new short[4];
    public static short[] levelProgress = new short[3];
    public static short[] counters = new short[4];
    public static short[] ratings = new short[4];
    public static int stage;
    public static int coins;
    public static String playerName;
    public static int mapIndex;
    public static int difficulty;
    public static int soundVolume;
    public static boolean vibrationOn;

    /**
     * 标记数组大小
     */
    public static final int FLAG_COUNT = 14;
    public static short[] flags = new short[FLAG_COUNT];
    public static boolean[] unlocks = new boolean[3];
    public static boolean[] achievements = new boolean[4];
    /**
     * 预设数值，初始化时随机选用一组
     */
    public static final short[][] presetStats = new short[][]{
            {75, 35, 30, 50, 30, 30, 60, 0, 164, 48, 50, 50, 0, 0, 0, 0, 0, 0, 0},
            {40, 40, 40, 60, 35, 30, 50, 0, 166, 50, 50, 50, 0, 0, 0, 0, 0, 0, 0},
            {50, 75, 35, 40, 25, 25, 60, 0, 163, 45, 50, 50, 0, 0, 0, 0, 0, 0, 0}
    };

    /**
     * 初始化基础数据
     */
    public static void resetData() {
        // Clears every counter, flag, rating and unlock, but leaves playerName and the sound
        // settings unchanged.
        for (int i = 0; i < itemCounts.length; i++) {
            itemCounts[i] = 0;
        }
        for (int i = 0; i < levelProgress.length; i++) {
            levelProgress[i] = 0;
        }
        for (int i = 0; i < counters.length; i++) {
            counters[i] = 0;
        }
        for (int i = 0; i < flags.length; i++) {
            flags[i] = 0;
        }
        for (int i = 0; i < ratings.length; i++) {
            ratings[i] = 0;
        }
        for (int i = 0; i < unlocks.length; i++) {
            unlocks[i] = false;
        }
        for (int i = 0; i < achievements.length; i++) {
            achievements[i] = false;
        }
        coins = 500;
        savedDate[0] = 2005;
        savedDate[1] = 3;
        savedDate[2] = 1;
        difficulty = 0;
        // Picks one of the three presetStats rows; only the first 12 entries of that row fit into
        // playerStats.
        int presetIndex = MMain.randomInt(3);
        for (int i = 0; i < playerStats.length; i++) {
            playerStats[i] = presetStats[presetIndex][i];
            // Indices 0 to 6 and 10 to 11 get MMain.randomInt(9) minus 4 added, while 7, 8 and 9
            // keep the preset value. Example: a preset of 75 with a draw of 6 becomes 77.
            if (i < 7 || 9 < i) {
                int r1 = playerStats[i];
                int r2 = MMain.randomInt(9);
                playerStats[i] = (short) (r1 + r2 - 4);
            }
        }

        stage = 1;
        mapIndex = 9;
        flags[mapIndex] = 1;
    }

    /**
     * Reads fields in exactly the order and sizes that writeState writes them; changing one
     * without the other shifts every later field. Array sizes come from the current arrays, so
     * resizing a field changes the record layout. Most arrays are replaced by new ones, while
     * flags, unlocks and achievements are filled in place.
     */
    public static boolean readState(ByteArrayInputStream is) {
        inputStream = is;
        try {
            coins = readInt();
            playerName = readString();
            savedDate = readShortArray(savedDate.length);
            playerStats = readShortArray(playerStats.length);
            itemCounts = readShortArray(itemCounts.length);
            levelProgress = readShortArray(levelProgress.length);
            counters = readShortArray(counters.length);
            difficulty = readInt();
            flags = readShortArrayInto(flags, FLAG_COUNT);
            ratings = readShortArray(ratings.length);
            mapIndex = readInt();
            unlocks = readBooleanArray(unlocks, unlocks.length);
            achievements = readBooleanArray(achievements, achievements.length);
            stage = readInt();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The record layout is: coins, then playerName as a length plus two bytes per char, then the
     * short arrays, difficulty, 14 flags, ratings, mapIndex, the two boolean arrays at two bytes
     * per element, and stage. With an empty name this is 122 bytes. A null playerName throws
     * NullPointerException, which is not caught here.
     */
    public static boolean writeState(ByteArrayOutputStream os) {
        outputStream = os;
        try {
            writeInt(coins);
            writeString(playerName);
            writeShortArray(savedDate, savedDate.length);
            writeShortArray(playerStats, playerStats.length);
            writeShortArray(itemCounts, itemCounts.length);
            writeShortArray(levelProgress, levelProgress.length);
            writeShortArray(counters, counters.length);
            writeInt(difficulty);
            writeShortArray(flags, FLAG_COUNT);
            writeShortArray(ratings, ratings.length);
            writeInt(mapIndex);
            writeBooleanArray(unlocks, unlocks.length);
            writeBooleanArray(achievements, achievements.length);
            writeInt(stage);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens an existing store, or creates one holding a 100-byte zero record so that record 1
     * exists for getRecord and setRecord. It does nothing when a store is already open, even one
     * with another name. If creation fails, recordStore stays null, and the callers' Exception
     * handlers catch the resulting failure.
     */
    private static void openOrCreateStore(String filename) {
        try {
            if (recordStore == null) {
                System.out.println("save find");
                recordStore = RecordStore.openRecordStore(filename, false);
            }
        } catch (RecordStoreException e) {
            // RecordStoreNotFoundException is a RecordStoreException, so a missing store takes
            // this create path.
            System.out.println("save no find");
            try {
                byte[] buf = new byte[100];
                recordStore = RecordStore.openRecordStore(filename, true);
                recordStore.addRecord(buf, 0, 100);
                buf = null;
            } catch (RecordStoreException e1) {
            }
        }
    }

    /**
     * 打开已有的记录库，不存在时返回 true
     */
    public static boolean openStoreCheckNotFound(String filename) {
        boolean notFound = false;
        try {
            if (recordStore == null) {
                recordStore = RecordStore.openRecordStore(filename, false);
            }
        } catch (RecordStoreNotFoundException e) {
            notFound = true;
        } catch (RecordStoreException e) {
        }
        // Open failures other than not-found also return false, with recordStore still null, so
        // false alone does not mean the store is open.
        return notFound;
    }

    public static void closeStore() {
        try {
            if (recordStore != null) {
                // recordStore is set to null even when it was already null, or its close fails,
                // so the next open always reopens by name.
                recordStore.closeRecordStore();
            }
            recordStore = null;
            System.gc();
        } catch (RecordStoreException e) {
            recordStore = null;
        }
    }

    /**
     * 写入存档槽位信息
     */
    public static boolean writeSaveIndex(ByteArrayOutputStream os) {
        outputStream = os;
        try {
            // Each slot is written as name, score, then date, the same order loadSaveIndex reads
            // back. A null name or date throws NullPointerException, which is not caught here.
            for (int i = 0; i < SaveSlotIndex.SLOT_COUNT; i++) {
                writeString(SaveSlotIndex.slotNames[i]);
                writeInt(SaveSlotIndex.slotScores[i]);
                writeString(SaveSlotIndex.slotDates[i]);
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * 读取存档信息文件
     *
     * @return 返回结果
     */
    public static boolean loadSaveIndex() {
        boolean success = true;
        try {
            openOrCreateStore(SaveSlotIndex.INFO_FILE_NAME);
            byte[] buf = recordStore.getRecord(1);
            // A newly created info store holds only zero bytes, and bytes the stream cannot supply
            // stay 0. As a result, each name and date reads as empty and each score as 0.
            inputStream = new ByteArrayInputStream(buf);

            for (int i = 0; i < SaveSlotIndex.SLOT_COUNT; i++) {
                SaveSlotIndex.slotNames[i] = readString();
                SaveSlotIndex.slotScores[i] = readInt();
                SaveSlotIndex.slotDates[i] = readString();
            }
            // closeStore runs on both paths, so the next open by another name is not blocked.
            closeStore();
        } catch (Exception e) {
            closeStore();
            success = false;
        }
        return success;
    }

    public static boolean loadSlot(int index) {
        boolean success = true;
        try {
            // Each slot has its own store, named from SAVE_FILE_PREFIX; index 2 gives WRSave2.dat.
            String filename = SAVE_FILE_PREFIX + index + ".dat";
            openOrCreateStore(filename);
            byte[] buf = recordStore.getRecord(1);
            inputStream = new ByteArrayInputStream(buf);
            // When the slot store was just created, its zero record loads every field as 0 and the
            // name as empty.
            readState(inputStream);

        } catch (Exception e) {
            success = false;
        }
        closeStore();
        return success;
    }

    public static boolean saveSlot(int index) {
        boolean success = true;
        try {
            String filename = SAVE_FILE_PREFIX + index + ".dat";
            openOrCreateStore(filename);
            outputStream = new ByteArrayOutputStream();
            writeState(outputStream);
            byte[] buf = outputStream.toByteArray();
            recordStore.setRecord(1, buf, 0, buf.length);
            outputStream = null;
            // The slot store must be closed before the info store is opened, because
            // openOrCreateStore would otherwise keep the slot store.
            closeStore();
            // Indices 1 to 3 map to SaveSlotIndex entries 0 to 2, and index 0 saves state without
            // touching the info store. An index above 3 throws after the slot record is already
            // written, and the method returns false.
            if (index > 0) {
                SaveSlotIndex.slotNames[index - 1] = playerName;
                // Only savedDate[1] and savedDate[2] go into the date text, each followed by a
                // fixed unit character.
                SaveSlotIndex.slotDates[index - 1] = savedDate[1] + "\u6708 " + savedDate[2] + "\u65e5";
                SaveSlotIndex.slotScores[index - 1] = coins;
                openOrCreateStore(SaveSlotIndex.INFO_FILE_NAME);
                outputStream = new ByteArrayOutputStream();
                writeSaveIndex(outputStream);
                buf = outputStream.toByteArray();
                recordStore.setRecord(1, buf, 0, buf.length);
                outputStream = null;
                closeStore();
            }
        } catch (Exception e) {
            closeStore();
            success = false;
        }
        return success;
    }

    public static boolean saveSound() {
        boolean success = true;
        try {
            openOrCreateStore(SOUND_SAVE_FILE);
            outputStream = new ByteArrayOutputStream();
            // The record is an int volume and a two-byte boolean, six bytes in all. If the store
            // could not be opened, nothing is written, setRecord throws on the null recordStore,
            // and the method returns false.
            if (recordStore != null) {
                writeInt(soundVolume);
                writeBoolean(vibrationOn);
            }
            byte[] buf = outputStream.toByteArray();
            recordStore.setRecord(1, buf, 0, buf.length);
        } catch (Exception e) {
            success = false;
        }
        closeStore();
        return success;
    }

    public static boolean loadSound() {
        boolean success = true;
        try {
            openOrCreateStore(SOUND_SAVE_FILE);
            // A newly created store gives volume 0 and vibration off. getRecord runs before the
            // null check below, so a store that failed to open throws here and the result is
            // false.
            byte[] buf = recordStore.getRecord(1);
            inputStream = new ByteArrayInputStream(buf);
            if (recordStore != null) {
                soundVolume = readInt();
                vibrationOn = readBoolean();
            }
        } catch (Exception e) {
            success = false;
        }
        closeStore();
        return success;
    }

    /**
     * Reads four bytes, least significant first. Bytes the stream cannot supply stay 0 in the
     * fresh buffer, so reading past the end yields 0 rather than an error.
     */
    static int readInt() throws IOException {
        byte[] buf = new byte[4];
        inputStream.read(buf, 0, 4);
        return bytesToInt(buf);
    }

    /**
     * Fills iArr, which must hold at least len entries, with len four-byte ints, and returns that
     * same array.
     */
    static int[] readIntArray(int[] iArr, int len) throws IOException {
        byte[] buf = new byte[len * 4];
        inputStream.read(buf, 0, len * 4);
        int pos = 0;
        for (int i = 0; i < len; i++) {
            iArr[i] = bytesToIntAt(buf, pos);
            pos += 4;
        }
        return iArr;
    }

    /**
     * Unlike readShortArrayInto, this allocates and returns a new array, so callers must store the
     * result.
     */
    static short[] readShortArray(int len) throws IOException {
        byte[] buf = new byte[len * 2];
        inputStream.read(buf, 0, len * 2);
        short[] sArr = new short[len];
        int pos = 0;
        for (int i = 0; i < len; i++) {
            sArr[i] = bytesToShortAt(buf, pos);
            pos += 2;
        }
        return sArr;
    }

    static short[] readShortArrayInto(short[] sArr, int len) throws IOException {
        byte[] buf = new byte[len * 2];
        inputStream.read(buf, 0, len * 2);
        int pos = 0;
        for (int i = 0; i < len; i++) {
            sArr[i] = bytesToShortAt(buf, pos);
            pos += 2;
        }
        return sArr;
    }

    /**
     * A string is a four-byte char count followed by two bytes per char, low byte first; a count
     * of 0 gives an empty string.
     */
    static String readString() throws IOException {
        int len = readInt();
        byte[] buf = new byte[len * 2];
        inputStream.read(buf, 0, len * 2);

        char[] cArr = new char[len];
        int bufpos = 0;
        for (int i = 0; i < len; i++) {
            cArr[i] = (char) (buf[bufpos]);
            // Casting a byte to char sign-extends it, so the mask keeps only the low 8 bits.
            // Example: byte -1 becomes 0xFFFF, then 0x00FF.
            cArr[i] &= 0x00ff;
            // The high byte is shifted into bits 8 to 15, and the mask drops the sign extension
            // above them.
            cArr[i] += ((((char) (buf[bufpos + 1])) << 8) & 0xff00);
            bufpos += 2;
        }
        return new String(cArr);
    }

    static void writeInt(int i) throws IOException {
        byte[] buf = intToBytes(i);
        outputStream.write(buf);
    }

    static void writeIntArray(int[] iArr, int len) throws IOException {
        byte[] buf = new byte[len * 4];
        int pos = 0;
        for (int i = 0; i < len; i++) {
            putInt(buf, pos, iArr[i]);
            pos += 4;
        }
        outputStream.write(buf);
    }

    static void writeShortArray(short[] sArr, int len) throws IOException {
        byte[] buf = new byte[len * 2];
        int pos = 0;
        for (int i = 0; i < len; i++) {
            putShort(buf, pos, sArr[i]);
            pos += 2;
        }
        outputStream.write(buf);
    }

    /**
     * A null string throws NullPointerException. buf is reused, and only its first two bytes are
     * written per char. Example: A (0x0041) writes 0x41 then 0x00.
     */
    static void writeString(String s) throws IOException {
        byte[] buf = new byte[4];
        writeInt(s.length());
        char[] cArr = s.toCharArray();
        for (int i = 0; i < s.length(); i++) {
            buf[0] = (byte) (cArr[i] & 0x00ff);
            buf[1] = (byte) ((cArr[i] >> 8) & 0x00ff);
            outputStream.write(buf, 0, 2);
        }
    }

    /**
     * Little-endian: b[0] is the least significant byte. Masking with 0xff stops negative bytes
     * from sign-extending. Example: {4, 3, 2, 1} gives 0x01020304.
     */
    static int bytesToInt(byte[] b) {
        return (((b[3] & 0xff) << 24) + ((b[2] & 0xff) << 16) + ((b[1] & 0xff) << 8) + (b[0] & 0xff));
    }

    static int bytesToIntAt(byte[] b, int pos) {
        return (((b[pos + 3] & 0xff) << 24) + ((b[pos + 2] & 0xff) << 16) + ((b[pos + 1] & 0xff) << 8) + (b[pos + 0] & 0xff));
    }

    /**
     * The cast keeps 16 bits, so the bytes 0xFF, 0xFF give -1.
     */
    static short bytesToShort(byte[] b) {
        return (short) (((b[1] & 0xff) << 8) + (b[0] & 0xff));
    }

    static short bytesToShortAt(byte[] b, int pos) {
        return (short) (((b[pos + 1] & 0xff) << 8) + (b[pos + 0] & 0xff));
    }

    /**
     * Only a first byte of exactly 1 reads as true; the second byte is ignored.
     */
    static boolean readBoolean() throws IOException {
        byte[] buf = new byte[2];
        boolean b = false;
        inputStream.read(buf, 0, 2);
        if (buf[0] == 1) {
            b = true;
        } else {
            b = false;
        }
        return b;
    }

    static boolean[] readBooleanArray(boolean[] bArr, int len) throws IOException {
        byte[] buf = new byte[len * 2];
        inputStream.read(buf, 0, len * 2);
        int pos = 0;
        for (int i = 0; i < len; i++) {
            if (buf[pos] == 1) {
                bArr[i] = true;
            } else {
                bArr[i] = false;
            }
            pos += 2;
        }
        return bArr;
    }

    /**
     * size / 4 rounds down, so trailing bytes are ignored. Example: size 10 gives 2 ints.
     */
    static int[] bytesToIntArray(byte[] b, int size) {
        int len = size / 4;
        int[] iary = new int[len];
        int bufpos = 0;
        for (int i = 0; i < len; i++) {
            iary[i] = (b[bufpos + 3] & 0x000000ff) << 24;
            iary[i] += (b[bufpos + 2] & 0x000000ff) << 16;
            iary[i] += (b[bufpos + 1] & 0x000000ff) << 8;
            iary[i] += b[bufpos] & 0x000000ff;
            bufpos += 4;
        }
        return iary;
    }

    /**
     * size / 2 rounds down. Example: size 5 gives 2 shorts built from the first 4 bytes.
     */
    static short[] bytesToShortArray(byte[] b, int size) {
        int len = size / 2;
        short[] sary = new short[len];
        int bufpos = 0;
        for (int i = 0; i < len; i++) {
            sary[i] = (short) (((b[bufpos + 1] & 0xff) << 8) + (b[bufpos] & 0xff));
            bufpos += 2;
        }
        return sary;
    }

    static void putShort(byte[] b, int offset, short v) {
        b[offset] = (byte) (v & 0xff);
        b[offset + 1] = (byte) ((v >> 8) & 0xff);
    }

    static void putInt(byte[] b, int offset, int v) {
        b[offset] = (byte) (v & 0xff);
        b[offset + 1] = (byte) ((v >> 8) & 0xff);
        b[offset + 2] = (byte) ((v >> 16) & 0xff);
        b[offset + 3] = (byte) ((v >> 24) & 0xff);
    }

    /**
     * intToBytes(0x01020304) gives {4, 3, 2, 1}, the inverse of bytesToInt.
     */
    static byte[] intToBytes(int i) {
        byte[] b;
        b = new byte[4];
        b[0] = (byte) (i & 0xff);
        b[1] = (byte) ((i >> 8) & 0xff);
        b[2] = (byte) ((i >> 16) & 0xff);
        b[3] = (byte) ((i >> 24) & 0xff);
        return b;
    }

    static void writeBoolean(boolean b) throws IOException {
        // The second byte is always 0; readBoolean only looks at the first.
        byte[] buf = new byte[2];
        if (b) {
            buf[0] = 1;
        } else {
            buf[0] = 0;
        }
        outputStream.write(buf);
    }

    static void writeBooleanArray(boolean[] bArr, int len) throws IOException {
        // buf is reused for every element and its second byte is never set, so each element writes
        // its flag followed by 0.
        byte[] buf = new byte[2];
        for (int i = 0; i < len; i++) {
            if (bArr[i]) {
                buf[0] = 1;
            } else {
                buf[0] = 0;
            }
            outputStream.write(buf);
        }
    }
}
