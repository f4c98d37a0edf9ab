package decoder.jpg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * JpegDecoder reads the size of a JPEG picture from its start-of-frame header and decodes JPEG pictures
 * with the JDK's own JPEG reader.
 */
public final class JpegDecoder {
	private static int imageWidth = 0;
	private static int imageHeight = 0;

	/**
	 * Reads the width and height from the picture's SOFn marker segment; without one both stay 0.
	 */
	public static void readDimensions(byte[] data) {
		imageWidth = 0;
		imageHeight = 0;
		int i = 2; // after the SOI marker
		while (i + 8 < data.length && (data[i] & 0xFF) == 0xFF) {
			int marker = data[i + 1] & 0xFF;
			if (marker == 0xFF) { // fill byte
				i++;
				continue;
			}
			if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
				imageHeight = ((data[i + 5] & 0xFF) << 8) | (data[i + 6] & 0xFF);
				imageWidth = ((data[i + 7] & 0xFF) << 8) | (data[i + 8] & 0xFF);
				return;
			}
			if (marker == 0xDA) { // start of scan: no SOFn before the picture data
				return;
			}
			i += 2 + (((data[i + 2] & 0xFF) << 8) | (data[i + 3] & 0xFF));
		}
	}

	public static int getImageWidth() {
		return imageWidth;
	}

	public static int getImageHeight() {
		return imageHeight;
	}

	/**
	 * Decodes one JPEG picture with a fresh JDK JPEG reader; throws when the picture can't be decoded.
	 * The format is the frame conversion format (always 0 today: the full picture).
	 */
	public static BufferedImage decodeImage(InputStream in, int format) throws IOException {
		ImageReader reader = ImageIO.getImageReadersByFormatName("jpeg").next();
		try (ImageInputStream stream = ImageIO.createImageInputStream(in)) {
			reader.setInput(stream);
			return reader.read(0);
		} finally {
			reader.dispose();
		}
	}
}
