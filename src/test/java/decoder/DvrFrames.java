package decoder;

import static org.junit.Assert.assertEquals;

import dataframe.FrameDescriptor;
import dataframe.PayloadFrame;

import java.io.IOException;
import java.io.InputStream;

/** Frames of the decoder tests as the DVR sends them, and the test data they carry. */
final class DvrFrames {
	/** A progressive frame of codec 0xE (MPEG-4, kind 14) or 0xF (H.264, kind 15): descriptor, block header, payload. */
	static PayloadFrame frame(int codec, byte[] payload) {
		byte[] d = new byte[64 + payload.length];
		// The size in the descriptor counts the 32-byte block header and the payload, but not the
		// descriptor itself.
		int size = 32 + payload.length;
		d[0] = 0x40;
		d[1] = 0x36; // big-endian fields
		d[4] = (byte) (size >> 24);
		d[5] = (byte) (size >> 16);
		d[6] = (byte) (size >> 8);
		d[7] = (byte) size;
		// Byte 15 becomes the XOR of bytes 0 to 14, because it starts at 0 and the loop stops
		// before it.
		for (int i = 0; i < 15; i++) {
			d[15] ^= d[i];
		}
		// The codec goes in the high nibble of block-header byte 3, and byte 28 set to 1 marks the
		// frame progressive.
		d[32 + 3] = (byte) (codec << 4);
		d[32 + 28] = 1;
		System.arraycopy(payload, 0, d, 64, payload.length);
		PayloadFrame f = new PayloadFrame(new FrameDescriptor(d, 0, true), d);
		assertEquals(codec, f.kind);
		return f;
	}

	static byte[] read(String name) throws IOException {
		try (InputStream in = DvrFrames.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}
}
