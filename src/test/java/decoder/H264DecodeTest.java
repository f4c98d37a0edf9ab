package decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import dataframe.Frame;
import dataframe.FrameDescriptor;
import dataframe.PayloadFrame;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

/**
 * H.264 frames (kind 15) through FrameDecoder2: a 180x120 Baseline clip made by ffmpeg/libx264 (an IDR and
 * three P pictures), compared with ffmpeg's own decode of it (h264-180x120.yuv.gz, 4:2:0 planes).
 */
public class H264DecodeTest {
	private static final int W = 180, H = 120, PICTURE = W * H * 3 / 2;

	/** A frame the way the DVR sends it: 32-byte descriptor, 32-byte block header (codec 0xF, progressive), access unit. */
	private static Frame frame(byte[] accessUnit) {
		byte[] data = new byte[64 + accessUnit.length];
		data[0] = 0x40;
		data[1] = 0x36; // big-endian fields
		int size = 32 + accessUnit.length;
		data[6] = (byte) (size >> 8);
		data[7] = (byte) size;
		for (int i = 0; i < 15; i++) {
			data[15] ^= data[i];
		}
		data[32 + 3] = (byte) 0xF0;
		data[32 + 28] = 1;
		System.arraycopy(accessUnit, 0, data, 64, accessUnit.length);
		Frame frame = new PayloadFrame(new FrameDescriptor(data, 0, true), data);
		assertEquals(15, frame.kind);
		return frame;
	}

	/** The clip's access units: each starts at an SPS (IDR picture) or at a non-IDR slice (one slice a picture). */
	private static List<byte[]> accessUnits() throws IOException {
		byte[] clip = read("h264-180x120.h264");
		List<Integer> starts = new ArrayList<>();
		for (int i = 0; i + 3 < clip.length; i++) {
			int type = clip[i + 3] & 31;
			if (clip[i] == 0 && clip[i + 1] == 0 && clip[i + 2] == 1 && (type == 7 || type == 1)) {
				starts.add(i > 0 && clip[i - 1] == 0 ? i - 1 : i);
			}
		}
		starts.add(clip.length);
		List<byte[]> units = new ArrayList<>();
		for (int k = 0; k + 1 < starts.size(); k++) {
			units.add(Arrays.copyOfRange(clip, starts.get(k), starts.get(k + 1)));
		}
		return units;
	}

	private static byte[] read(String name) throws IOException {
		try (java.io.InputStream in = H264DecodeTest.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}

	/** ffmpeg's decode of picture k: Y, Cb, Cr planes one after the other. */
	private static byte[] reference(int k) throws IOException {
		byte[] picture = new byte[PICTURE];
		try (DataInputStream in = new DataInputStream(new GZIPInputStream(H264DecodeTest.class.getResourceAsStream("h264-180x120.yuv.gz")))) {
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
		for (int p = 0, offset = 0; p < 3; offset += sizes[p++]) {
			assertEquals(sizes[p], planes[p].length);
			for (int i = 0; i < sizes[p]; i++) {
				int diff = Math.abs((planes[p][i] & 0xff) - (ref[offset + i] & 0xff));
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
		assertNull(decoder.decodeFrame(frame(units.get(1))));
		assertPicture(decoder, decoder.decodeFrame(frame(units.get(0))), 0);
	}
}
