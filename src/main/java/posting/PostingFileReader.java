/*
 * Reads posting-file frames: isStart spots a header, readUntilEnd appends the descriptor's payload
 * to buffer, and buildFrame turns buffer's bytes into a PayloadFrame.
 */
package posting;

import dataframe.FrameDescriptor;
import dataframe.FrameHeader;
import dataframe.PayloadFrame;

public final class PostingFileReader extends FrameReader {
    public PostingFileReader() {
    }

    // A frame header: 0x40, 0x32 or 0x36 and a matching XOR checksum.
    @Override
    final boolean isStart(int start) {
        // The checks short-circuit, so a FrameHeader is built only when both marker bytes match.
        return (this.data[start] & 255) == 64 && ((this.data[start + 1] & 255) == 50 || (this.data[start + 1] & 255) == 54) && new FrameHeader(this.data, start).isParsed();
    }

    // Copies the payloadSize bytes that follow the 32-byte descriptor into the buffer.
    @Override
    final int readUntilEnd() throws Exception {
        FrameDescriptor descriptor = new FrameDescriptor(this.buffer.toByteArray(), 0, false);
        if(descriptor.isEmptyFrame()) {
            return 4;
        }

        int left = descriptor.getPayloadSize();

        while(left > 0) {
            // Chunks are capped at data's length; for example, 5000 bytes left with a 4096-byte
            // data array reads 4096 and then 904.
            int count = Math.min(left, this.data.length);
            if(!this.readInto(this.data, 0, count)) {
                // Returns 2 if still running, else 1, and bytes already copied stay in buffer.
                return this.running?2:1;
            }

            this.buffer.write(this.data, 0, count);
            left -= count;
        }

        return 0;
    }

    @Override
    final Object buildFrame() {
        byte[] bytes = this.buffer.toByteArray();
        PayloadFrame frame = new PayloadFrame(new FrameDescriptor(bytes, 0, true), bytes);
        // A status other than 0 yields null.
        return frame.status() == 0?frame:null;
    }
}
