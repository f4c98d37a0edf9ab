package posting;

import dataframe.JpegFrame;

public final class JpegFrameReader extends FrameReader {
    public JpegFrameReader() {
    }

    // Searches the stream for the JPEG start marker 0xFF 0xD8.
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
                if((this.data[start] & 255) == 255 && (this.data[start + 1] & 255) == 216) {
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

    // Copies bytes into the buffer until the JPEG end marker 0xFF 0xD9.
    @Override
    final int readUntilEnd() throws Exception {
        boolean finished = false;
        boolean prefixFF = false;

        while(!finished) {
            if(this.readInto(this.data, 0, 1)) {
                if(prefixFF) {
                    if((this.data[0] & 255) == 217) {
                        finished = true;
                    } else {
                        prefixFF = false;
                    }
                } else if((this.data[0] & 255) == 255) {
                    prefixFF = true;
                }

                this.buffer.write(this.data, 0, 1);
                continue;
            }

            return this.running?2:1;
        }

        if(finished) {
            return 0;
        }

        return 1;
    }

    @Override
    final Object buildFrame() {
        JpegFrame frame = null;
        frame = new JpegFrame(this.buffer.toByteArray());
        return frame.status() == 0?frame:null;
    }
}
