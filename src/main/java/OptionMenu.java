import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A vertical list of up to three options in an 80 px tall panel, centred on the screen. drawBase
 * draws the panel and button; drawOverlay repaints every row, so an old highlight goes away.
 */
public class OptionMenu {

	private static final int HEIGHT = 80;
	private static final int ROW = 22;

	private String[] titles;
	private int count;
	private Image[] corners;
	private Image button;
	private int selection = 0;

	public OptionMenu() {
	}

	public OptionMenu(String[] titles, int n, Image[] corners, Image button) {
		this.titles = titles;
		this.count = n;
		this.corners = corners;
		this.button = button;
	}

	public int getSelection() {
		return selection;
	}

	/**
	 * Drops the texts and images; the selection stays readable.
	 */
	public void dispose() {
		titles = null;
		corners = null;
		button = null;
	}

	public void selectPrevious() {
		// Adding count - 1 keeps the value non-negative: with 3 rows, 0 goes to 2. count must be
		// above zero for both moves.
		selection = (selection + count - 1) % count;
	}

	public void selectNext() {
		selection = (selection + 1) % count;
	}

	public void drawBase(Graphics g) {
		// After dispose, both draw calls do nothing.
		if (titles == null) {
			return;
		}
		// The panel is centred on the whole screen height, not the draw area: 208 px gives y 64.
		int y = (MMain.screenHeight - HEIGHT) / 2;
		UiDraw.drawPanelWithCorners(g, corners, GameCanvas.drawX, y, GameCanvas.drawWidth, HEIGHT);
		if (button != null) {
			UiDraw.drawImageIfPresent(g, button, GameCanvas.drawX + GameCanvas.drawWidth - button.getWidth() - 6, y + HEIGHT - button.getHeight() - 6);
		}
	}

	public void drawOverlay(Graphics g) {
		if (titles == null) {
			return;
		}
		int x = GameCanvas.drawX + 8;
		// The rows are centred inside the panel: 3 rows of 22 px fill 66, so they start 7 px below
		// its top.
		int y = (MMain.screenHeight - HEIGHT) / 2 + (HEIGHT - count * ROW) / 2;
		for (int i = 0; i < count; i++) {
			if (i == selection) {
				g.setColor(255, 255, 173);
			} else {
				g.setColor(74, 0, 0);
			}
			UiDraw.fillRectangle(g, x, y + i * ROW, 100, ROW);
			// The selected row gets black text on the pale fill, the others white on dark red.
			UiDraw.drawText(g, titles[i], x + 6, y + i * ROW + 2, i == selection ? 0 : 0xffffff);
		}
	}
}
