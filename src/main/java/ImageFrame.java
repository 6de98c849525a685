import javax.microedition.lcdui.Image;

/**
 * An image of a pack and its x, y offsets.
 */
public class ImageFrame {

	public Image image;
	/**
	 * The offsets read with the image from its pack; the constructor stores them as given.
	 */
	public int x;
	public int y;

	public ImageFrame(Image image, int x, int y) {
		this.image = image;
		this.x = x;
		this.y = y;
	}
}
