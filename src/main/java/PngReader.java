import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads an image pack. A block starts with 2 skipped bytes and a tag byte, an image with x, y
 * and a tag byte; both go on with a big-endian int32 length and that many bytes. This class
 * reads the plain kind: the block's bytes are the PNG head that its images share, and each
 * image's bytes are the rest of its PNG.
 */
public class PngReader {

	InputStream input;
	byte[] lengthBuffer = new byte[4];
	byte[] imageBuffer;
	private byte[] pngHead = new byte[0];

	/**
	 * The whole pack is read into memory first, so that read and skip later always get all the
	 * bytes asked for.
	 */
	public void openResource(String path) throws IOException {
		// Any pack still open is dropped first.
		close();
		InputStream in = getClass().getResourceAsStream("/" + path);
		if (in == null) {
			throw new IOException(path);
		}
		input = new ByteArrayInputStream(ResourceTextReader.readFully(in));
		if (imageBuffer == null) {
			// The 64 KiB buffer is kept across packs and only grows.
			imageBuffer = new byte[65536];
		}
		readHeader();
	}

	static int readInt32(byte[] b, int off) {
		// Masking with 0xff keeps a byte's sign from spreading: 00 00 01 02 reads as 258.
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	public void readHeader() throws IOException {
		input.read(lengthBuffer);
		pngHead = new byte[readInt32(lengthBuffer, 0)];
		input.read(pngHead);
	}

	public Image readImage() throws IOException {
		input.read(lengthBuffer);
		int length = readInt32(lengthBuffer, 0);
		// Grown to the exact size needed: a 100-byte head and a 70000-byte image need 70100.
		if (pngHead.length + length > imageBuffer.length) {
			imageBuffer = new byte[pngHead.length + length];
		}
		System.arraycopy(pngHead, 0, imageBuffer, 0, pngHead.length);
		// The image bytes go right after the copied head, so createImage sees one whole PNG.
		input.read(imageBuffer, pngHead.length, length);
		return Image.createImage(imageBuffer, 0, pngHead.length + length);
	}

	public void close() {
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
			}
			input = null;
		}
	}
}
