/*
 * Static drawing helpers for MIDP Graphics that draw framed bars, nested-rectangle boxes and
 * panels, a background image and a dialog with corner images. Sizes and positions come from
 * GameCanvas's drawing area and MMain's screen size. Anchor 20 is TOP | LEFT, so every x, y is the
 * top-left corner of an image or text.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class UiDraw {
    public UiDraw() {
    }

    /**
     * 绘制带边框的横条，并用图片平铺填充内部
     */
    static void drawImageBox(Graphics g, Image image, int x, int y, int bgColor, int lineRGB) {
        // The bar is always GameCanvas.drawWidth wide and 40 pixels tall: a bgColor fill, a
        // lineRGB fill one pixel inside it, then image drawn once at each x across drawWidth - 4
        // columns. Example: a drawWidth of 176 gives 172 draws.
        setColor(g, bgColor);
        g.fillRect(x + 0, y + 0, GameCanvas.drawWidth, 40);
        setColor(g, lineRGB);
        g.fillRect(x + 1, y + 1, GameCanvas.drawWidth - 2, 40 - 2);
        for (int i = 0; i < GameCanvas.drawWidth - 2 * 2; i++) {
            drawImageIfPresent(g, image, x + 2 + i, y + 2);
        }
    }

    /**
     * Four nested fills, each one pixel further in, leave one-pixel rings of dark red, pink and
     * black around a dark red center; w and h must exceed 6 for the center to show.
     */
    static void drawRedBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(85, 43, 43);
        g.fillRect(x + 0, y + 0, w, h);
        g.setColor(206, 95, 101);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(0);
        g.fillRect(x + 2, y + 2, w - 4, h - 4);
        g.setColor(85, 43, 43);
        g.fillRect(x + 3, y + 3, w - 6, h - 6);
    }

    static void drawText(Graphics g, String txt, int x, int y, int color) {
        g.setColor(color);
        g.drawString(txt, x, y, 20);
    }

    static void drawBevelFrame(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(0);
        // drawOutlineRect subtracts 1 because drawRect covers width + 1 pixels. The last two
        // outlines and the fill use staggered insets, such as 3,5 and 5,3, which cut the inner
        // corners into steps.
        drawOutlineRect(graphics, x, y, width, height);
        graphics.setColor(82, 0, 0);
        drawOutlineRect(graphics, x + 1, y + 1, width - 2, height - 2);
        graphics.setColor(206, 93, 99);
        fillRectangle(graphics, x + 2, y + 2, width - 4, height - 4);
        graphics.setColor(82, 0, 0);
        drawOutlineRect(graphics, x + 3, y + 5, width - 6, height - 10);
        drawOutlineRect(graphics, x + 4, y + 4, width - 8, height - 8);
        fillRectangle(graphics, x + 5, y + 3, width - 10, height - 6);
    }

    /**
     * 绘制背景图；宽屏时先用背景色填满屏幕，再按绘制区偏移放置图片
     */
    static void drawBackground(Graphics graphics, Image backgroundImage, int backgroundColor) {
        int offsetX;
        int offsetY;
        // Only screens wider than 120 get the full-screen color fill and the drawing-area offset;
        // images wider than 240 are always drawn at the origin.
        if (MMain.screenWidth > 120) {
            offsetX = GameCanvas.drawX;
            offsetY = GameCanvas.drawY;
            setColor(graphics, backgroundColor);
            graphics.fillRect(0, 0, MMain.screenWidth, MMain.screenHeight);
        } else {
            offsetX = 0;
            offsetY = 0;
        }
        if (backgroundImage.getWidth() > 240) {
            graphics.drawImage(backgroundImage, 0, 0, 20);
        } else {
            graphics.drawImage(backgroundImage, offsetX, offsetY, 20);
        }
    }

    public static void setColor(Graphics graphics, int rgb) {
        graphics.setColor(rgb);
    }

    static void drawOutlineRect(Graphics graphics, int x, int y, int width, int height) {
        graphics.drawRect(x, y, width - 1, height - 1);
    }

    static void drawLine(Graphics graphics, int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    static void fillScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, MMain.screenWidth, MMain.screenHeight);
    }

    static void fillRectangle(Graphics graphics, int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    static void drawImageIfPresent(Graphics graphics, Image image, int x, int y) {
        if (image != null) {
            graphics.drawImage(image, x, y, 20);
        }
    }

    static void drawPanelWithCorners(Graphics graphics, Image[] cornerImages, int x, int y, int width, int height) {
        int[][] colors = new int[][]{{0, 0, 0}, {255, 219, 82}, {222, 146, 0}, {74, 0, 0}};
        for (int i = 0; i < colors.length; i++) {
            graphics.setColor(colors[i][0], colors[i][1], colors[i][2]);
            fillRectangle(graphics, x + i, y + i, width - 2 * i, height - 2 * i);
        }
        for (int i = 0; i < cornerImages.length; i++) {
            // Index 0 goes top-left, 1 top-right, 2 bottom-left and 3 bottom-right, each placed 9
            // pixels in from the far edges.
            drawImageIfPresent(graphics, cornerImages[i], i % 2 == 0 ? x : x + width - 9, i < 2 ? y : y + height - 9);
        }
    }

    static void drawDialog(Graphics graphics, Image[] cornerImages, Image closeImage, String[] lines, int x, int y, int textColor, int lineCount) {
        // The panel is 20 * lineCount + 30 tall. Example: with lineCount 3 and drawHeight 200,
        // dialogY is y + 40 and the panel is 90 tall. Lines sit 16 pixels apart starting 8 below
        // the top. closeImage must not be null and is centered across the screen, 20 pixels above
        // the panel's bottom.
        int dialogY = y + GameCanvas.drawHeight / 2 - 20 * lineCount;
        graphics.setColor(textColor);
        drawPanelWithCorners(graphics, cornerImages, x, dialogY, GameCanvas.drawWidth, 20 * lineCount + 30);
        for (int i = 0; i < lines.length; i++) {
            drawText(graphics, lines[i], x + 15, dialogY + 8 + i * 16, textColor);
        }
        drawImageIfPresent(graphics, closeImage, (MMain.screenWidth - closeImage.getWidth()) / 2, dialogY + 20 * lineCount + 30 - 20);
    }

}
