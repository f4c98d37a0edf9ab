package posting;

import dataframe.FrameDescriptor;
import dataframe.FrameHeader;
import dataframe.PayloadFrame;

public final class PostingFileReader extends FrameReader {
    public PostingFileReader() {
    }

    // Searches the stream for a frame header: 0x40, 0x32 or 0x36 and a matching XOR checksum.
    @Override
    final int locateStart() throws Exception {
        int end = 0;
        int start = 0;
        boolean foundStart = false;
        if(!this.readInto(this.data, 0, 32)) {
            return this.running?2:1;
        } else {
            end += 32;

            while(this.running && !foundStart) {
                if((this.data[start] & 255) == 64 && ((this.data[start + 1] & 255) == 50 || (this.data[start + 1] & 255) == 54) && new FrameHeader(this.data, start).isParsed()) {
                    foundStart = true;
                }

                if(!foundStart) {
                    if(!this.readInto(this.data, end, 1)) {
                        return this.running?2:1;
                    }

                    ++start;
                    ++end;
                    ++this.skippedBytes;
                }

                // move the unread part to the front when little room is left
                if(this.data.length - end < 500) {
                    int i = 0;

                    for(int j = start; j < end; ++j) {
                        this.data[i++] = this.data[j];
                    }

                    end = i;
                    start = 0;
                }
            }

            if(!foundStart) {
                throw new Exception("something wrong");
            } else {
                this.buffer.write(this.data, start, end - start);
                return 0;
            }
        }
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
            int count = Math.min(left, this.data.length);
            if(!this.readInto(this.data, 0, count)) {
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
        return frame.status() == 0?frame:null;
    }
}
