package decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dataframe.JpegFrame;
import decoder.jpg.JpegDecoder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;

/** JPEG frames (kind 13) through FrameDecoder2: ImageIO first, JpegDecoder after ImageIO has failed once. */
public class JpegDecodeTest {

	private static void assertRedPicture(BufferedImage image) {
		assertNotNull(image);
		assertEquals(64, image.getWidth());
		assertEquals(48, image.getHeight());
		Color c = new Color(image.getRGB(2, 2));
		// JPEG is lossy, so the red is checked within a margin. Pixel (2,2) lies away from the
		// white digit.
		assertTrue(c.toString(), Math.abs(c.getRed() - 200) < 10 && c.getGreen() < 60 && c.getBlue() < 60);
	}

	@Test
	public void goodFramesStillDecodeAfterBrokenOne() throws IOException {
		BufferedImage source = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = source.createGraphics();
		g.setColor(new Color(200, 40, 40));
		g.fillRect(0, 0, 64, 48);
		g.setColor(Color.WHITE);
		g.drawString("7", 24, 30);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(source, "jpeg", out);
		byte[] good = out.toByteArray();
		byte[] broken = good.clone();
		int scan = 2;
		// The loop finds the SOS marker (FF DA) so that the corruption lands in the scan data and
		// not in the headers. The search starts at 2, past the SOI.
		while (!((good[scan] & 0xff) == 0xff && (good[scan + 1] & 0xff) == 0xda)) {
			scan++;
		}
		broken[scan + 30] = (byte) 0xff; // an SOI marker written into the entropy-coded data
		broken[scan + 31] = (byte) 0xd8;

		FrameDecoder2 decoder = new FrameDecoder2();
		assertRedPicture(decoder.decodeFrame(new JpegFrame(good)));
		assertEquals(64, JpegDecoder.getImageWidth());
		assertEquals(48, JpegDecoder.getImageHeight());
		// A broken frame gives null. The good frames after it show that the decoder still decodes,
		// and the second broken frame shows that the fallback also gives null instead of throwing.
		assertNull(decoder.decodeFrame(new JpegFrame(broken)));
		assertTrue(decoder.imageIoFailed);
		assertRedPicture(decoder.decodeFrame(new JpegFrame(good)));
		assertNull(decoder.decodeFrame(new JpegFrame(broken)));
		assertRedPicture(decoder.decodeFrame(new JpegFrame(good)));
	}
}
