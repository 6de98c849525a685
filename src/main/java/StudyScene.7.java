import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StudyScene extends GameCanvas {

    public static final int VALUE_OFFSET = 51;
    public static final String[] goodnessNames = {"\u6076\u9b54", "\u6076\u515a", "\u5e73\u51e1", "\u5584\u826f", "\u5723\u4eba"};
    public static final String[] selfRespectNames = {"\u81ea\u5351", "\u8c28\u614e", "\u666e\u901a", "\u9a84\u50b2",
            "\u516c\u4e3b\u75c5"};
    public static int goodnessLevel;
    public static int selfRespectLevel;
    public static int mistakeCount = 0;
    public static int money;
    public static int effectCycle;
    public int backgroundColor;
    public static int iconBaseX;
    public static int iconBaseY;
    public static int panelX;
    public static int panelY;
    public static int panelWidth;
    public static Image[] plugImg; //플러그
    public static Image overlayImg;
    public static Image chanceImg;
    public static Image moneyImg;
    public static Image[] num;
    public static Image gemImage;
    public static Image bottleImg; //병 이미지
    public static Image brushImg; //브러쉬 이미지
    public static Image highGoodIcon;
    public static Image lowEvilIcon;
    public static Image highEvilIcon;


    public void drawPanel(Graphics g){
        // Black fill clears the screen first so the plug images and numbers are drawn on a fresh
        // background.
        UiDraw.fillScreen(g, 0x000000); //바탕색
        for(int i = 0; i < plugImg.length; i++){ //플러그
            UiDraw.drawBackground(g, plugImg[i], panelX, panelY+i*25);
        }
        UiDraw.drawBackground(g, overlayImg, panelX+7, panelY+6);
        UiDraw.drawBackground(g, chanceImg, panelX+3, panelY + 1); //실수
        // 실수 회수 그림
        paintNumber(g,num,mistakeCount,panelX+45,panelY+1);
        UiDraw.drawBackground(g, moneyImg, panelX+111, panelY+1);
        //돈 값 그림
        paintNumber(g,num,money,panelX+103,panelY+1);
        // The outer rectangle is drawn first. The inner one is inset by 1 px, which leaves a 1 px
        // border.
        g.setColor(0xce5f65);
        UiDraw.fillRectangle(g, panelX, panelY+75, panelWidth, 20); //테두리
        g.setColor(0x530000); //진한 빨간색
        UiDraw.fillRectangle(g, panelX+1, panelY + 76, panelWidth-2, 18); //내부
    }

    public void drawIconRow(Graphics g, Image[] iconRow, int targetScore) {
        // Any other score keeps the colour set by the previous call, so the strip colour carries
        // over.
        switch(targetScore) {
            case 0: backgroundColor = 0x735294; break;
            case 1: backgroundColor = 0xE7E78E; break;
            case 2: backgroundColor = 0xE9CBB9; break;
            default: break;
        }
        for(int i = 0; i < iconRow.length; i++) {
            UiDraw.drawBackground(g, iconRow[i], GameCanvas.originX, GameCanvas.originY + i * 57);
        }
        g.setColor(backgroundColor);
        // The strip starts at 228, which is 4 rows of 57, so it sits right under a four-image row.
        UiDraw.fillRectangle(g, GameCanvas.originX, GameCanvas.originY + 228, GameCanvas.areaWidth, 62);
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
                // The level must be recomputed right before indexing goodnessNames, because
                // goodnessLevel is a shared static.
                getMindStatValue();
                drawStatLine(g, "\u826f\u5fc3", goodnessNames[goodnessLevel], labelX, valueX, posY);
                break;
            case 4:
                // Stat 11 is passed in and mapped into selfRespectLevel before the name lookup.
                getSelfRespectStatValue(SaveManager.playerStats[11]);
                drawStatLine(g, "\u81ea\u5c0a\u5fc3", selfRespectNames[selfRespectLevel], labelX, valueX, posY);
                break;
            default:
                break;
        }
    }

    public static void getMindStatValue() {
        goodnessLevel = 0;
        // Bands are 0-20, 21-40, 41-60, 61-80 and 81-100, mapped to levels 0 to 4. Anything not
        // matched stays at 0.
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

        // Multiplying before dividing keeps integer precision: maxLength 40, current 15, threshold
        // 60 gives 10. threshold must not be zero.
        int diff = maxLength * current / threshold;
        // Caps the red part at the full bar once current reaches or passes threshold, so the black
        // remainder never gets a negative width.
        if(diff >= maxLength) diff = maxLength;

        g.setColor(0x80, 0x40, 0x00);
        g.fillRect(posX, posY, 46, h + 1);

        g.setColor(0x00, 0x00, 0x00);
        // Black covers the unfilled right part, from diff to maxLength; red is drawn last over the
        // left part.
        g.fillRect(posX + diff, posY, maxLength - diff, h);

        g.setColor(0xff, 0x00, 0x00);
        g.fillRect(posX, posY, diff, h);
    }

    public static void drawStatLine(Graphics g, String label, String str, int labelX, int valueX, int posY) {
        UiDraw.drawText(g, label, labelX, posY, 0xffffff);

        // 짧은 값은 앞에 공백을 채워 정렬
        char[] chars = str.toCharArray();
        // Pads short values so they line up: a 2-char value gets one leading space and a 1-char
        // value gets two. An empty value gets no padding.
        if(chars.length < 3) {
            // This loop runs chars.length - 1 times, so it adds nothing for a 1-char value; the
            // next line covers that case.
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
                    UiDraw.drawBackground(g,gemImage,iconBaseX+71,iconBaseY+19);
                }
                else if(bT==5){
                    UiDraw.drawBackground(g, highGoodIcon, iconBaseX+73, iconBaseY + 41);
                }
                break;
            case 1:
                if(1<=bT&&bT<=2){
                    // effectCycle % 3 + 6 cycles through position entries 6, 7 and 8, so the brush
                    // steps between three spots as effectCycle advances.
                    UiDraw.drawBackground(g,brushImg, iconBaseX+iconPositions[t][effectCycle % 3+6][0],iconBaseY+iconPositions[t][effectCycle % 3 +6][1]);
                }
                else if(bT==5){
                    UiDraw.drawBackground(g, bottleImg,iconBaseX+93,iconBaseY+42);
                }
                break;
            case 2:
                if(1<=bT&&bT<=2){
                    UiDraw.drawBackground(g,lowEvilIcon,iconBaseX+35,iconBaseY+31);
                }
                else if(bT==5){
                    UiDraw.drawBackground(g, highEvilIcon, iconBaseX+86, iconBaseY + 7);
                }
                break;
            default:
                break;
        }
    }
}
