package decoder;

import static decoder.DvrFrames.read;
import static org.junit.Assert.*;

import dataframe.PayloadFrame;
import decoder.mp4.BitReader;
import decoder.mp4.VideoHeader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

import standin.StandInDvr;

/**
 * MPEG-4 Part 2 I-VOPs made by ffmpeg (180x120, video packets), decoded by FrameDecoder2 and compared with
 * ffmpeg's own decode (rgb24 PNG, frames stacked vertically).
 */
public class Mpeg4DecodeTest {

	/** the payloads of a stream, split as the DVR splits an MPEG-4 stream: each from its VOS start code (0x1B0) on */
	private static List<byte[]> payloads(byte[] s) {
		return StandInDvr.split(s, false);
	}

	private static PayloadFrame frame(byte[] payload) {
		return DvrFrames.frame(0xE, payload);
	}

	/** mean and largest difference over R, G and B: a few levels at most */
	private static void assertLike(BufferedImage ref, int top, BufferedImage img) {
		assertNotNull(img);
		assertEquals(ref.getWidth(), img.getWidth());
		long sum = 0;
		int max = 0;
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				// The reference frames are stacked vertically, so this frame is compared with rows
				// top to top + height - 1.
				int a = img.getRGB(x, y), b = ref.getRGB(x, top + y);
				// c takes 0, 8 and 16, the blue, green and red bytes of the packed int. Alpha is
				// left out.
				for (int c = 0; c < 24; c += 8) {
					int diff = Math.abs((a >> c & 0xff) - (b >> c & 0xff));
					sum += diff;
					max = Math.max(max, diff);
				}
			}
		}
		assertTrue("max " + max, max <= 8);
		// This bounds the mean difference to 1 level per channel, and the message shows the actual
		// mean.
		assertTrue("mean " + sum / (3.0 * img.getWidth() * img.getHeight()), sum <= 3 * img.getWidth() * img.getHeight());
	}

	@Test(timeout = 20000)
	public void decodesLikeFfmpeg() throws Exception {
		BufferedImage ref = ImageIO.read(Mpeg4DecodeTest.class.getResource("mpeg4-180x120.png"));
		List<byte[]> vops = payloads(read("mpeg4-180x120.m4v"));
		assertEquals(3, vops.size());
		FrameDecoder2 decoder = new FrameDecoder2();
		for (int k = 0; k < 3; k++) {
			BufferedImage img = decoder.decodeFrame(frame(vops.get(k)));
			// Each decoded frame is 120 rows high, so frame k is matched against reference rows
			// 120*k onward.
			assertEquals(120, img.getHeight());
			assertLike(ref, 120 * k, img);
		}
	}

	@Test(timeout = 20000)
	public void skipsUserDataAndStopsAtEndWithoutVop() throws Exception {
		BufferedImage ref = ImageIO.read(Mpeg4DecodeTest.class.getResource("mpeg4-180x120.png"));
		byte[] p = payloads(read("mpeg4-180x120.m4v")).get(0);
		int gov = 0;
		// This finds the GOV start code 00 00 01 B3, and the user data is inserted just before it.
		while (!(p[gov] == 0 && p[gov + 1] == 0 && p[gov + 2] == 1 && (p[gov + 3] & 0xff) == 0xb3)) {
			gov++;
		}
		byte[] user = {0, 0, 1, (byte) 0xb2, 'L', 'a', 'v', 'c'};
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		s.write(new byte[] {0, 0, 1, (byte) 0xb1}); // end of a previous sequence
		s.write(p, 0, gov);
		s.write(user);
		s.write(p, gov, p.length - gov);
		// A fresh decoder is used for each payload, so no state left by another payload helps it.
		assertLike(ref, 0, new FrameDecoder2().decodeFrame(frame(s.toByteArray())));
		// These are the headers only, cut before the GOV: the decoder has to reach the end of the
		// payload without a VOP and give null.
		assertNull(new FrameDecoder2().decodeFrame(frame(Arrays.copyOf(p, gov))));
	}

	@Test(timeout = 20000)
	public void powerOfTwoTimeResolution() throws Exception {
		// ffmpeg -r 16: vop_time_increment_resolution 16, 4-bit vop_time_increment; same picture as frame 0 above
		BufferedImage ref = ImageIO.read(Mpeg4DecodeTest.class.getResource("mpeg4-180x120.png"));
		assertLike(ref, 0, new FrameDecoder2().decodeFrame(frame(read("mpeg4-r16.m4v"))));
	}

	@Test(timeout = 20000)
	public void perMacroblockQuantiserChanges() throws Exception {
		// ffmpeg -b:v 300k -scplx_mask 0.9: dquant in many macroblocks
		BufferedImage ref = ImageIO.read(Mpeg4DecodeTest.class.getResource("mpeg4-dquant.png"));
		assertLike(ref, 0, new FrameDecoder2().decodeFrame(frame(read("mpeg4-dquant.m4v"))));
	}

	@Test
	public void readsFieldsRunningIntoAFifthByte() {
		byte[] data = {0x12, 0x34, 0x56, 0x78, (byte) 0x9a, (byte) 0xbc};
		BitReader reader = new BitReader();
		reader.setCursor(new VideoHeader());
		reader.skipBits(3);
		// Skipping 3 bits and reading 30 ends at bit 33, past the fourth byte: 0x123456789abc >>>
		// (48 - 33) leaves those bits as the low 30.
		int bits3To32 = (int) (0x123456789abcL >>> 15) & 0x3fffffff;
		assertEquals(bits3To32, reader.peekBits(30, data));
		// peekBits must not advance, so readBits then returns the same value.
		assertEquals(bits3To32, reader.readBits(30, data));
	}

	private static void assertSameRgb(BufferedImage expected, BufferedImage image) {
		assertArrayEquals(expected.getRGB(0, 0, 4, 2, null, 0, 4), image.getRGB(0, 0, 4, 2, null, 0, 4));
	}

	@Test
	public void convertsToFrameSizedTargetAndKeepsEachDecodersKind() {
		// This is a 4x2 picture with 2x1 chroma, so each chroma sample covers a 2x2 block of luma.
		byte[] y = {16, 80, (byte) 150, (byte) 235, 40, 100, (byte) 180, (byte) 220}, u = {90, (byte) 160}, v = {(byte) 200, 60};
		// These are the same samples as chars, for the decoders that take char planes.
		char[] cy = new char[8], cu = {90, 160}, cv = {200, 60};
		for (int i = 0; i < 8; i++) {
			cy[i] = (char) (y[i] & 0xff);
		}
		YuvFrameConverter converter = new YuvFrameConverter();
		converter.setFrame(y, u, v, 4, 2, 0, false, null);
		BufferedImage full = converter.toImage();
		converter = new YuvFrameConverter();
		// A target the size of the frame, with 5 in place of 0, must give the same pixels as the
		// plain call.
		converter.setFrame(y, u, v, 4, 2, 5, false, new FrameSize(4, 2));
		assertSameRgb(full, converter.toImage());
		FrameDecoder decoder = new FrameDecoder();
		decoder.configure(cy, cu, cv, 4, 2, 0, false, null);
		BufferedImage fullChars = decoder.decodeFrame();
		decoder = new FrameDecoder();
		decoder.configure(cy, cu, cv, 4, 2, 5, false, new FrameSize(4, 2));
		assertSameRgb(fullChars, decoder.decodeFrame());
		// There is one ImageDecoder per input kind, each checked against the converter of the same
		// kind.
		ImageDecoder bytes = new ImageDecoder(), chars = new ImageDecoder();
		bytes.decodeBytes(y, u, v, 4, 2, 0, false, null);
		chars.decodeChars(cy, cu, cv, 4, 2, 0, false, null);
		assertSameRgb(full, bytes.getImage());
		assertSameRgb(fullChars, chars.getImage());
	}
}
