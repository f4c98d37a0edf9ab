package posting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import dataframe.PayloadFrame;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import org.junit.Test;

public class PostingFileReaderTest {
	private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

	// A frame as ../shared/DVR-PROTOCOL.md gives it: 32-byte descriptor (no extension), then,
	// unless data is null (an empty frame), a 32-byte progressive JPEG block header and the data.
	private static byte[] frame(boolean bigEndian, int channel, int seconds, byte[] data) {
		// An empty frame has payload size 0 and nothing after the descriptor.
		int payloadSize = data == null ? 0 : 32 + data.length;
		ByteBuffer b = ByteBuffer.allocate(32 + payloadSize)
				.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		b.put(0, (byte) 0x40).put(1, (byte) (bigEndian ? 0x36 : 0x32));
		// The channel is stored 0-based in the top five bits of byte 14: channel 3 gives 2 << 3 =
		// 0x10.
		b.putInt(4, payloadSize).putInt(8, seconds).put(14, (byte) ((channel - 1) << 3));
		byte xor = 0;
		for (int i = 0; i < 15; i++)
			xor ^= b.get(i);
		b.put(15, xor);
		if (data != null) {
			// 0xD0 puts codec 13 (JPEG) in the high nibble, which the kind check expects.
			b.put(32 + 3, (byte) 0xD0).put(32 + 28, (byte) 1);
			b.position(64);
			b.put(data);
		}
		return b.array();
	}

	// Starts the reader on the stream as PlaybackController does and takes the first frame
	// it hands out; the stream stays open until then, as the DVR's does.
	private static PayloadFrame read(byte[]... parts) throws Exception {
		PipedOutputStream out = new PipedOutputStream();
		// The 64 KiB pipe buffer holds every part, so the writes finish on this thread before the
		// reader starts.
		PipedInputStream in = new PipedInputStream(out, 1 << 16);
		for (byte[] part : parts)
			out.write(part);
		PostingFileReader reader = new PostingFileReader();
		reader.start(in, false);
		PayloadFrame frame = (PayloadFrame) reader.getFrame();
		reader.stop();
		out.close();
		return frame;
	}

	private static void check(PayloadFrame frame, int channel, int seconds) {
		assertEquals(0, frame.status());
		assertEquals(13, frame.kind);
		assertEquals(channel, frame.descriptor.getIndex());
		// The descriptor's seconds come back as milliseconds.
		assertEquals(seconds * 1000L, frame.descriptor.getTimestampMillis());
		assertArrayEquals(JPEG, frame.getPayload());
	}

	@Test(timeout = 10000)
	public void garbageAndWrongChecksumBeforeBigEndianFrame() throws Exception {
		byte[] good = frame(true, 3, 1700000123, JPEG);
		// the start of a frame with a wrong checksum: taken for a header,
		// it would take the good frame's start with it
		byte[] bad = Arrays.copyOf(good, 16);
		// Flipping one bit of byte 15 breaks only the checksum.
		bad[15] ^= 1;
		// The pairs 0x40 0x36 and 0x40 0x32 look like the start of a descriptor, so the reader has
		// to check more than the first two bytes.
		byte[] garbage = {0, 0, 0, 0, 0, 0, 0, 0x40, 0x36, 9, 0x40, 0x32};
		check(read(garbage, bad, good), 3, 1700000123);
	}

	@Test(timeout = 10000)
	public void emptyFrameSkippedBeforeLittleEndianFrame() throws Exception {
		check(read(frame(false, 4, 5, null), frame(false, 2, 1700000456, JPEG)), 2, 1700000456);
	}
}
