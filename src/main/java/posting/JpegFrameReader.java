/*
 * Specializes the frame reader for JPEG images: a frame runs from an 0xFF 0xD8 start marker to the
 * first 0xFF 0xD9 end marker, and each frame is wrapped in a JpegFrame that is kept only when its
 * status is 0.
 */
package posting;

import dataframe.JpegFrame;

public final class JpegFrameReader extends FrameReader {
    public JpegFrameReader() {
    }

    // The JPEG start marker 0xFF 0xD8.
    @Override
    final boolean isStart(int start) {
        return (this.data[start] & 255) == 255 && (this.data[start + 1] & 255) == 216;
    }

    // Copies bytes into the buffer until the JPEG end marker 0xFF 0xD9.
    @Override
    final int readUntilEnd() throws Exception {
        boolean finished = false;
        // prefixFF records that the last byte was 0xFF. A run of 0xFF bytes keeps it set, so FF FF
        // D9 still ends the frame.
        boolean prefixFF = false;

        while(!finished) {
            if(this.readInto(this.data, 0, 1)) {
                if(prefixFF) {
                    if((this.data[0] & 255) == 217) {
                        finished = true;
                    } else if((this.data[0] & 255) != 255) {
                        prefixFF = false;
                    }
                } else if((this.data[0] & 255) == 255) {
                    prefixFF = true;
                }

                // Every byte goes to buffer, the final 0xD9 included. data[0] can be reused
                // because locateStart has already copied its window out.
                this.buffer.write(this.data, 0, 1);
                continue;
            }

            // End of stream returns 2 while running and 1 after a stop, as locateStart does.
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
