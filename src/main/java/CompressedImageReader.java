import java.io.IOException;

import javax.microedition.lcdui.Image;

public class CompressedImageReader extends PngReader {

	public static final byte COMPRESSED_TAG = (byte)'\u000F';
	public static final byte SPECIAL_TAG = (byte)'\u001F';

	int offsetX;
	int offsetY;

	public void readHeader() throws IOException {
		input.skip(2);
		if (input.read() == COMPRESSED_TAG) {
			input.read(lengthBuffer);
			int skip = readInt32(lengthBuffer, 0);
			input.skip(skip);
		} else {
			super.readHeader();
		}
	}

	public ImageFrame readFrame() throws IOException {
		Image img = readImage();
		return new ImageFrame(img, offsetX, offsetY);
	}

	public ImageFrame readDeinterlacedFrame() throws IOException {
		Image img = readDeinterlacedImage();
		return new ImageFrame(img, offsetX, offsetY);
	}

	public Image readImage() throws IOException {
		int x = input.read();
		if (x == -1) {
			close();
			return null;
		}
		offsetX = x;
		offsetY = input.read();
		Image img;
		if (input.read() == COMPRESSED_TAG) {
			input.read(lengthBuffer);
			int length = readInt32(lengthBuffer, 0);
			input.read(imageBuffer, 0, length);
			img = Image.createImage(imageBuffer, 0, length);
		} else {
			img = super.readImage();
		}
		System.gc();
		return img;
	}

	public Image readDeinterlacedImage() throws IOException {
		int x = input.read();
		if (x == -1) {
			close();
			return null;
		}
		offsetX = x;
		offsetY = input.read();
		if (input.read() == COMPRESSED_TAG) {
			input.read(lengthBuffer);
			int length = readInt32(lengthBuffer, 0);
			input.read(imageBuffer, 0, length);
			byte[] newBuffer = new byte[length];
			int width = readInt32(imageBuffer, 5);
			int height = readInt32(imageBuffer, 9);
			offsetX = width - offsetX - 1;
			System.arraycopy(imageBuffer, 0, newBuffer, 0, 24);
			int buffPos = 24;
			for (int i = 0; i < (1 + height + (height - 1) / 8); i++) {
				for (int j = 0; j < width; j++) {
					newBuffer[buffPos + j] = imageBuffer[buffPos + width - j - 1];
				}
				buffPos += width;
			}
			System.arraycopy(imageBuffer, buffPos, newBuffer, buffPos, length - buffPos);
			return Image.createImage(newBuffer, 0, length);
		} else {
			return super.readImage();
		}
	}

}
