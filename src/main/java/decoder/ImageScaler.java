/*
 * Both methods draw the whole source once per output column into an image of the target width,
 * clipped to a one-pixel strip and shifted so the chosen source column lands there, then repeat
 * this per row into the final image; positions advance in 16.16 fixed point.
 */
package decoder;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

/*
 * Nearest-neighbour scaling, done one column at a time and then one row at a time.
 */
public final class ImageScaler {

	public static BufferedImage scale(BufferedImage boImg, int x, int y) {
		Graphics gOut;
		if (boImg == null) {
			System.out.println("passing null image to scaleImage class");
			return null;
		}
		int width = boImg.getWidth();
		int height = boImg.getHeight();
		// Equal sizes return the same instance, not a copy.
		if (width == x && height == y) {
			return boImg;
		}
		BufferedImage imgParax = new BufferedImage(x, height, BufferedImage.TYPE_INT_ARGB);
		gOut = imgParax.getGraphics();
		// dx is the source step per output column in 16.16 fixed point and iPos starts half a step
		// in: width 100 and x 50 give dx 131072 and pick source columns 1, 3, 5 and so on.
		int dx = (width << 16) / x;
		int iPos = dx / 2;
		for (int i = 0; i < x; ++i) {
			gOut.setClip(i, 0, 1, height);
			gOut.drawImage(boImg, i - (iPos >> 16), 0, null);
			iPos += dx;
		}
		gOut.dispose();
		BufferedImage imgPara = new BufferedImage(x, y, BufferedImage.TYPE_INT_ARGB);
		gOut = imgPara.getGraphics();
		int dy = (height << 16) / y;
		int jPos = dy / 2;
		for (int j = 0; j < y; ++j) {
			gOut.setClip(0, j, x, 1);
			gOut.drawImage(imgParax, 0, j - (jPos >> 16), null);
			jPos += dy;
		}
		gOut.dispose();
		return imgPara;
	}

	public static BufferedImage scaleHalfSource(BufferedImage boImg, int x, int y) {
		Graphics gOut;
		if (boImg == null) {
			System.out.println("passing null image to scaleImage class");
			return null;
		}
		int width = boImg.getWidth();
		// Only the upper half of the source rows fits the intermediate image, so that half alone
		// is scaled to x by y; unlike scale(), no same-size shortcut is taken.
		int height = boImg.getHeight() / 2;
		BufferedImage imgParax = new BufferedImage(x, height, BufferedImage.TYPE_INT_ARGB);
		gOut = imgParax.getGraphics();
		int dx = (width << 16) / x;
		int iPos = dx / 2;
		for (int i = 0; i < x; ++i) {
			gOut.setClip(i, 0, 1, height);
			gOut.drawImage(boImg, i - (iPos >> 16), 0, null);
			iPos += dx;
		}
		gOut.dispose();
		BufferedImage imgPara = new BufferedImage(x, y, BufferedImage.TYPE_INT_ARGB);
		gOut = imgPara.getGraphics();
		int dy = (height << 16) / y;
		int jPos = dy / 2;
		for (int j = 0; j < y; ++j) {
			gOut.setClip(0, j, x, 1);
			gOut.drawImage(imgParax, 0, j - (jPos >> 16), null);
			jPos += dy;
		}
		gOut.dispose();
		return imgPara;
	}

}
