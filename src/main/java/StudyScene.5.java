import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Dialog scene: loads portraits, study/work/rest animation frames and menu art into static fields,
 * and draws dialog, menu and save-slot screens.
 */
public class StudyScene extends GameCanvas {

    public void showDialog(String[] titles, int dialogId) {
        super.loadScreen = new OptionMenu(titles, dialogId, super.menuBackgrounds, super.buttonImages[3]);
    }

    /**
     * Fills npcFaceImgs in speaker order. c walks every dialog line and c2 counts loaded faces, so
     * a face index matches a change of speaker, not a line number.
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
                        // Codes below 100 map to npc_0<code>, 100 to 199 to IMG_F_0<code-100>, and
                        // 200 and up to npc_0<code-200>. For example 105 loads IMG_F_05 and 203
                        // loads npc_03.
                        if (dialogCharacters[c] < 100) {
                            npcFaceImgs[c2] = MMain.loadImage("FACE_IMG/npc_0" + dialogCharacters[c]);
                        } else if (dialogCharacters[c] < 200) {
                            npcFaceImgs[c2] = MMain.loadImage("FACE_IMG/IMG_F_0" + (dialogCharacters[c] - 100));
                        } else {
                            npcFaceImgs[c2] = MMain.loadImage("FACE_IMG/npc_0" + (dialogCharacters[c] - 200));
                        }
                        c2++;
                    }
                }
            }
            c++;
        }
    }

    public static final String[] menuItems3 = {
            "1.\u7ee7\u7eed", "2.\u50a8\u5b58", "3.\u8bfb\u53d6"};

    public static final int[][] workFrameIdx = {
            {0, 1, 3}, {0, 1, 3}, {0, 1, 2}};

    public static final int[] animFrameCounts = {4, 2, 2, 2, 2, 2, 2, 2, 4, 2};

    public static final int[] restFrameCounts = {2, 2, 2};

    public static Image[] frameImages;

    public static Image frameIcon;

    public static Image[] faceImages;

    public static Image goodImg;

    public static Image capIcon;

    public static Image bowIcon;

    public static Image chanceImg;

    public static Image moneyImg;

    public static Image heroDressImg;

    public static Image[] npcFaceImgs;

    public static Image[] digitImages;

    public static Image[] backImages2;

    public static Image[] animFrames;

    public static Image accessoryIcon;

    public static Image[] badgeIcons;

    public static Image gemImage;

    public static Image cloakIcon;

    public static Image bottleImg;

    public static Image brushImg;

    public static Image highGoodIcon;

    public static Image lowEvilIcon;

    public static Image highEvilIcon;

    public static Image[] dotImages;

    public static Image borderImage;

    public static Image glowImage;

    public static int challengeLength;
    public static int cursor;

    private void loadBaseImages() {
        boxHeight = 95;
        anchorZ = 120;
        originX = (MMain.screenWidth - anchorZ) / 2;
        originY = (MMain.screenHeight - boxHeight) / 2;
        frameImages = new Image[2];
        MMain.loadNumberedImagesCopy(frameImages, frameImages.length, "res/ani_rest/back_1.mbm");
        digitImages = new Image[10];
        MMain.loadNumberedImagesCopy(digitImages, digitImages.length, "res/MImg/sNum.mbm");
        frameIcon = MMain.loadImage("sun/guest");
        chanceImg = MMain.loadImage("sun/chance");
        moneyImg = MMain.loadImage("sun/money");
        bowIcon = MMain.loadImage("MImg/miss");
        capIcon = MMain.loadImage("MImg/perfect");
        goodImg = MMain.loadImage("MImg/good");
        faceImages = new Image[2];
        MMain.loadNumberedImagesCopy(faceImages, faceImages.length, "res/sun/hero.mbm");
    }

    private void resetSlots() {
        // Clears both arrays first so entries from a longer earlier challenge do not survive.
        for (int i = 0; i < codeSequence.length; i++) {
            codeSequence[i] = 0;
        }
        for (int i = 0; i < selectedOrder.length; i++) {
            selectedOrder[i] = 0;
        }
        // Positions below challengeLength get a random key 0..3 paired with a code: 0 to -1, 1 to
        // -4, 2 to -2, 3 to -3. Later positions are marked -1 in both arrays. challengeLength
        // above 8 only fills the 8 slots.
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

    /**
     * animId 0 is study, 1 is work and 2 is leisure. Frames must be read in the exact order they
     * are stored in each .mbm, because readImage takes images one after another. Any exception is
     * swallowed, which leaves the fields partly loaded.
     */
    public void loadAnimation(int animId, int workId) {
        if (animId == 0) {// study actions
            // animFrameCounts holds pairs per workId: [2w] is the frame count and [2w+1] is the
            // badge count. For example workId 4 gives 2 frames and 4 badges, so workId must stay
            // in 0..4.
            int frameIndex = workId * 2;
            try {
                MMain.logStep(145);
                animFrames = new Image[animFrameCounts[frameIndex]];
                // For workId 0 and 4 the hero frames come from the shared study_hero file.
                // readHeader skips to the next block at frame 2 for workId 0 and at frame 3 for
                // workId 4.
                if (workId == 0 || workId == 4) {
                    MMain.audioManager.openResource("res/ani_study/study_hero.mbm");
                    for (int i = 0; i < animFrames.length; i++) {
                        if (workId == 0 && i == 2) {
                            MMain.audioManager.readHeader();
                        } else if (workId == 4 && i == 3) {
                            MMain.audioManager.readHeader();
                        }
                        animFrames[i] = MMain.audioManager.readImage();
                    }
                    MMain.audioManager.close();
                }
                // This file is always opened. For workId 0 and 4 it supplies only the badges and
                // extras, because their frames were already read above.
                MMain.audioManager.openResource("res/ani_study/ani_" + workId + ".mbm");
                if (workId > 0 && workId < 4) {
                    for (int i2 = 0; i2 < animFrames.length; i2++) {
                        animFrames[i2] = MMain.audioManager.readImage();
                    }
                }
                MMain.logStep(146);
                MMain.logStep(147);
                badgeIcons = new Image[animFrameCounts[frameIndex + 1]];
                for (int i3 = 0; i3 < badgeIcons.length; i3++) {
                    badgeIcons[i3] = MMain.audioManager.readImage();
                }
                MMain.logStep(148);
                MMain.logStep(149);
                // The extra images sit after the badges in the file, so they must be read last.
                if (workId == 1) {
                    accessoryIcon = MMain.audioManager.readImage();
                } else if (workId == 3) {
                    borderImage = MMain.audioManager.readImage();
                    glowImage = MMain.audioManager.readImage();
                }
                MMain.logStep(150);
                MMain.audioManager.close();
            } catch (Exception e) {
            }
        } else if (animId == 1) {// work actions
            try {
                // Work animation has three hero frames chosen by workFrameIdx, so workId must be
                // 0..2.
                animFrames = new Image[3];
                for (int i4 = 0; i4 < animFrames.length; i4++) {
                    animFrames[i4] = MMain.loadImage("ani_work/hero_" + workFrameIdx[workId][i4]);
                }
                if (workId == 0) {
                    MMain.audioManager.openResource("res/ani_work/ani_0.mbm");
                    backImages2 = new Image[2];
                    backImages2[0] = MMain.audioManager.readImage();
                    backImages2[1] = MMain.audioManager.readImage();
                    gemImage = MMain.audioManager.readImage();
                    highGoodIcon = MMain.audioManager.readImage();
                    MMain.audioManager.close();
                } else if (workId == 1) {
                    backImages2 = new Image[2];
                    MMain.loadNumberedImagesCopy(backImages2, backImages2.length, "res/ani_study/back_0.mbm");
                    bottleImg = MMain.loadImage("ani_work/work_bottle");
                    brushImg = MMain.loadImage("ani_work/work_brush");
                } else if (workId == 2) {
                    backImages2 = new Image[2];
                    MMain.loadNumberedImagesCopy(backImages2, backImages2.length, "res/ani_rest/back_1.mbm");
                    cloakIcon = MMain.loadImage("ani_work/work_flower");
                    lowEvilIcon = MMain.loadImage("ani_work/work_water");
                    highEvilIcon = MMain.loadImage("ani_work/work_zzz");
                }
            } catch (Exception e2) {
            }
        } else if (animId == 2) {// leisure actions
            try {
                backImages2 = new Image[2];
                MMain.loadNumberedImagesCopy(backImages2, backImages2.length,
                        "res/ani_rest/back_" + workId + ".mbm");
                MMain.audioManager.openResource("res/ani_rest/ani_" + workId + ".mbm");
                MMain.logStep(144);
                MMain.logStep(145);
                // restFrameCounts has three entries, so workId must be 0..2 here.
                animFrames = new Image[restFrameCounts[workId]];
                for (int i5 = 0; i5 < animFrames.length; i5++) {
                    animFrames[i5] = MMain.audioManager.readImage();
                }
                MMain.logStep(146);
                // Only rest scene 1 has the two dot images, stored after its frames.
                if (workId == 1) {
                    dotImages = new Image[2];
                    for (int i6 = 0; i6 < dotImages.length; i6++) {
                        dotImages[i6] = MMain.audioManager.readImage();
                    }
                }
                MMain.logStep(147);
                MMain.audioManager.close();
            } catch (Exception e3) {
            }
        }
    }

    public static final String[] yesNoOptions = {"(1)\u662f", "(2)\u5426"};

    public static boolean confirmFlag;

    public static int textScroll;

    public static int dialogIndex;

    public static int dialogCount = 0;

    public static String[] choiceTexts;

    public static int[] dialogCharacters;

    public static String[] messages;

    public static int charIndex;

    /**
     * SaveManager.ratings equal to 1 selects the first-visit section. Otherwise one of two
     * sections, #0 or #1, is chosen at random. The text between "$" and the next "---" after that
     * marker is parsed.
     */
    public void showFriendVisit(int visitId) {
        String t = readTextFile("txt/Friend_Visit_" + visitId + ".txt");
        int c = 0;
        int i2 = 0;
        int otherMode = 0;
        if (SaveManager.ratings[visitId] == 1) {
            c = t.indexOf("#\u521d\u6b21");
        } else {
            c = t.indexOf("#" + MMain.randomInt(2));
        }
        parseDialog(t.substring(t.indexOf("$", c) + 1, t.indexOf("---", c)));
        loadNpcFaces();
        String[] tArray = null;
        Object tVec = null;
        // The locals set to null do nothing further. gc is requested after parsing the large text.
        System.gc();
    }

    public static int choice;

    public void showHomeStudy(int mode) {
        String t = readTextFile("txt/talk_sun_homestudy.txt");
        int c = 0;
        int i2 = 0;
        int i3 = 0;
        // Section marker #SEL_<mode>. If it is missing, indexOf returns -1 and the search starts
        // from the top of the file.
        int c2 = t.indexOf("#SEL_" + mode);
        parseDialog(t.substring(t.indexOf("$", c2) + 1, t.indexOf("---", c2)));
        loadNpcFaces();
        String[] tArray = null;
        Object tVec = null;
        System.gc();
    }

    public static int menuSelection;

    public static int originX;

    public static int originY;

    public static int boxHeight;

    public static int anchorZ;

    /**
     * Picks the layout from the current line's tag. "[" is a speaker line, "MENU" is a yes/no box
     * with text after its 5-character prefix, events 52 and 53 are a tall notice, a set title is a
     * banner, and anything else is a plain dialog.
     */
    public void drawDialog(Graphics g, int panelY) {
        if (dialogIndex < dialogCount) {
            // charAt(0) and substring(0, 4) throw on lines shorter than those lengths.
            if (choiceTexts[dialogIndex].charAt(0) == '[') {
                System.out.println("a1");
                // The hero portrait is drawn only when the speaker is not a friend (codes below
                // 200).
                if (dialogCharacters[dialogIndex] < 200) {
                    UiDraw.drawImageIfPresent(g, heroDressImg, drawX - 25, drawY + drawHeight - 155);
                }
                System.out.println("a12");
                if (-1 < dialogCharacters[dialogIndex]) {
                    // Friend portraits are drawn at the left above the panel. Others are drawn
                    // right-aligned using the image size, so npcFaceImgs[charIndex] must not be
                    // null there.
                    if (200 <= dialogCharacters[dialogIndex]) {
                        System.out.println("a12_friend");
                        UiDraw.drawImageIfPresent(g, npcFaceImgs[charIndex], drawX, panelY - 112);
                    } else {
                        UiDraw.drawImageIfPresent(g, npcFaceImgs[charIndex], (drawX + drawWidth + 10) - (npcFaceImgs[charIndex].getWidth() + 1), (drawY + drawHeight) - (npcFaceImgs[charIndex].getHeight() + 62));
                    }
                    choice = charIndex;
                }
                System.out.println("a13");
                UiDraw.drawBevelFrame(g, drawX, panelY - 62, drawWidth, 62);
                // At most two lines show, starting at textScroll, 18 px apart. The notice box
                // below shows up to six.
                for (int i = textScroll; i < messages.length && i < textScroll + 2; i++) {
                    UiDraw.drawText(g, messages[i], drawX + 8, panelY - 59 + 8 + ((i - textScroll) * 18), 16777215);
                }
            } else if (choiceTexts[dialogIndex].substring(0, 4).equals("MENU")) {
                drawMenuBox(g, choiceTexts[dialogIndex].substring(5), yesNoOptions, 130, 80);
            } else if (eventCount == 53 || eventCount == 52) {
                System.out.println("a3");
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

    public void loadHeroDress() {
        MMain.logStep(50);
        System.gc();
        if (heroDressImg == null) {
            heroDressImg = MMain.loadImage("FACE_IMG/hero_dress");
        }
    }

    public void drawMenuBox(Graphics g, String text, String[] labels, int w, int h) {
        int n = (MMain.screenWidth - w) / 2;
        int n2 = (MMain.screenHeight - h) / 2;
        // Overwrites the shared messages array with the wrapped menu text, at most 2 lines, to fit
        // the box width minus padding.
        messages = GameCanvas.wrapText(text, w - 18, 2);
        UiDraw.drawPanelWithCorners(g, menuBackgrounds, n, n2, w, h);
        for (int i = 0; i < messages.length; i++) {
            UiDraw.drawText(g, messages[i], n + 8, n2 + 8 + (i * 18), 16777215);
        }
        // The loop runs over yesNoOptions.length, so labels must have at least that many entries.
        for (int j = 0; j < yesNoOptions.length; j++) {
            UiDraw.drawText(g, labels[j], n + 8 + (j * 50), n2 + 50, 16777215);
        }
    }

    public void drawMainMenu(Graphics g) {
        int n = (MMain.screenWidth - 57) / 2;
        int y = (MMain.screenHeight - 112) / 2;
        paintBackdrop(g);
        for (int i = 0; i < menuItems3.length; i++) {
            UiDraw.drawText(g, menuItems3[i], n, y + (i * 35), 16777215);
        }
        g.setColor(255, 255, 128);
        // The highlight covers the selected row, 35 px per row, matching the text spacing, and the
        // item is redrawn over it in black.
        UiDraw.fillRectangle(g, n - 3, (y - 1) + (menuSelection * 35), 60, 24);
        UiDraw.drawText(g, menuItems3[menuSelection], n, y + (menuSelection * 35), 0);
        drawIcons(g, (drawY + drawHeight) - 10, 4, 0);
    }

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
            // An empty name marks an unused slot. Filled slots show score and date.
            if (SaveSlotIndex.slotNames[i].equals("")) {
                UiDraw.drawText(g, "\u672a\u5b58\u6863", n + 8, y + 35 + (i * 55), 16777215);
            } else {
                UiDraw.drawText(g, SaveSlotIndex.slotScores[i] + "G", n + 6, y + 30 + (i * 55), 16777215);
                UiDraw.drawText(g, SaveSlotIndex.slotDates[i], n + 8, y + 45 + (i * 55), 16777215);
            }
        }
        g.setColor(255, 255, 128);
        // cursor picks the outlined slot, 0..2, 55 px apart.
        UiDraw.drawOutlineRect(g, n, y + 32 + (cursor * 55), 110, 38);
        drawIcons(g, (drawY + drawHeight) - 10, 4, 0);
    }

    public static int[] selectedOrder = new int[8];

    public static byte[] codeSequence = new byte[8];

}
