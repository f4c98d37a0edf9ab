package decoder;

import static decoder.DvrFrames.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import dataframe.Frame;
import decoder.h264.BitReader;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

import standin.StandInDvr;

/**
 * H.264 frames (kind 15) through FrameDecoder2: a 180x120 Baseline clip made by ffmpeg/libx264 (an IDR and
 * three P pictures), compared with ffmpeg's own decode of it (h264-180x120.yuv.gz, 4:2:0 planes).
 */
public class H264DecodeTest {
	/**
	 * One 4:2:0 picture is a full Y plane plus Cb and Cr planes a quarter of its size each:
	 * 180*120*3/2 = 32400 bytes.
	 */
	private static final int W = 180, H = 120, PICTURE = W * H * 3 / 2;

	/** The clip's access units, split as the DVR splits an H.264 stream. */
	private static List<byte[]> accessUnits() throws IOException {
		return StandInDvr.split(read("h264-180x120.h264"), true);
	}

	private static Frame frame(byte[] accessUnit) {
		return DvrFrames.frame(0xF, accessUnit);
	}

	/** ffmpeg's decode of picture k: Y, Cb, Cr planes one after the other. */
	private static byte[] reference(int k) throws IOException {
		byte[] picture = new byte[PICTURE];
		try (DataInputStream in = new DataInputStream(new GZIPInputStream(H264DecodeTest.class.getResourceAsStream("h264-180x120.yuv.gz")))) {
			// Pictures lie back to back in the decompressed file, so picture k starts k*32400
			// bytes in.
			in.skipNBytes((long) k * PICTURE);
			in.readFully(picture);
		}
		return picture;
	}

	private static void assertPicture(FrameDecoder2 decoder, BufferedImage image, int k) throws IOException {
		assertNotNull("picture " + k, image);
		assertEquals(W, image.getWidth());
		assertEquals(H, image.getHeight());
		byte[] ref = reference(k);
		byte[][] planes = { decoder.h264Decoder.getLumaPlane(), decoder.h264Decoder.getCbPlane(), decoder.h264Decoder.getCrPlane() };
		int[] sizes = { W * H, W * H / 4, W * H / 4 };
		// offset walks through the reference picture plane by plane: 0, 21600, 27000.
		for (int p = 0, offset = 0; p < 3; offset += sizes[p++]) {
			assertEquals(sizes[p], planes[p].length);
			for (int i = 0; i < sizes[p]; i++) {
				int diff = Math.abs((planes[p][i] & 0xff) - (ref[offset + i] & 0xff));
				// Up to 2 levels of difference per sample are allowed against ffmpeg's decode, and
				// the first sample beyond that fails the test.
				if (diff > 2) {
					throw new AssertionError("picture " + k + " plane " + p + " sample " + i + " differs by " + diff);
				}
			}
		}
	}

	@Test
	public void decodesClipLikeFfmpeg() throws IOException {
		List<byte[]> units = accessUnits();
		assertEquals(4, units.size());
		FrameDecoder2 decoder = new FrameDecoder2();
		for (int k = 0; k < units.size(); k++) {
			assertPicture(decoder, decoder.decodeFrame(frame(units.get(k))), k);
		}
	}

	@Test
	public void pictureBeforeIdrGivesNoPictureThenIdrDecodes() throws IOException {
		List<byte[]> units = accessUnits();
		FrameDecoder2 decoder = new FrameDecoder2();
		// A P picture with no IDR before it gives null and must not stop the decoder from decoding
		// the IDR that follows.
		assertNull(decoder.decodeFrame(frame(units.get(1))));
		assertPicture(decoder, decoder.decodeFrame(frame(units.get(0))), 0);
	}

	@Test
	public void peeks32BitsOffAByteBoundary() {
		BitReader reader = new BitReader();
		reader.setBuffer(new byte[] {0x12, 0x34, 0x56, 0x78, (byte) 0x9a}, 0);
		reader.skipBits(4);
		// After 4 bits are skipped, the 32-bit window spans all five bytes, from the low nibble of
		// 0x12 to the high nibble of 0x9a.
		assertEquals(0x23456789, reader.peekBits32());
	}
}
