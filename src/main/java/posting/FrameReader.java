/*
 * Reads a byte stream on its own thread and cuts it into frames, which it hands to a Mailbox for
 * getFrame callers. start resets the counters, opens a fresh Mailbox and launches run. run loops
 * over three steps: locateStart slides a window through data until the subclass's isStart matches,
 * then the subclass's readUntilEnd extends buffer to the frame end, then buildFrame builds the
 * frame. The int codes these steps return drive the loop: 0 is a frame, 4 moves on to the next
 * try, and any other code or an exception stops the thread and becomes the state getState reports.
 * stop only clears running, so the thread ends at its next check of that flag.
 */
package posting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import parser.Mailbox;

public abstract class FrameReader implements Runnable {
    protected InputStream input = null;
    protected boolean finishOnFrame = false;
    protected ByteArrayOutputStream buffer = null;
    protected byte[] data = null;
    Mailbox sink = null;
    /**
     * This is volatile because stop, the reader thread and subclass reads all touch it from
     * different threads; every read loop tests it, so a stop ends reading.
     */
    protected volatile boolean running = false;
    private long startTime = 0L;
    private long totalTime = 0L;
    protected long skippedBytes = 0L;
    private long bytesRead = 0L;
    private int successCount = 0;
    /**
     * Read by getState. It is 1 before the first start and after a run ends with flag 0 or 1, and
     * 0 while a run is in progress. Otherwise it holds the flag that ended the run, such as 2 for
     * a stream that ended while running or 3 after an exception.
     */
    private int state = 1;

    public final synchronized void start(InputStream input, boolean finishOnFrame) {
        if(this.running) {
            return;
        } else if(input == null) {
            if(this.sink != null) {
                this.sink.close();
            }

            this.sink = null;
        } else {
            this.running = true;
            // State 0 marks a run in progress until run writes its final flag.
            synchronized(this){state = 0;}

            if(this.sink != null) {
                this.sink.close();
            }

            // Each run gets a new Mailbox, and the previous one is closed first.
            this.sink = new Mailbox();
            this.buffer = new ByteArrayOutputStream();
            // 4096 bytes leaves room for locateStart's 32-byte window plus the 500-byte margin it
            // keeps before compacting.
            this.data = new byte[4096];
            this.startTime = 0L;
            this.totalTime = 0L;
            this.skippedBytes = 0L;
            this.bytesRead = 0L;
            this.successCount = 0;
            this.input = input;
            this.finishOnFrame = finishOnFrame;
            // Every field is set before the thread starts, so run sees this input and this
            // Mailbox.
            new Thread(this).start();
        }
    }

    public final synchronized void stop() {
        if(this.running) {
            this.running = false;
            // Clearing finishOnFrame makes run close its Mailbox on exit, even when it was started
            // to keep a single frame.
            this.finishOnFrame = false;
        }
    }

    public final int getState() {
        synchronized(this) {
            return this.state;
        }
    }

    public final Object getFrame() {
        Mailbox sink = this.sink;
        // Returns null when no Mailbox is open, for example after a run without finishOnFrame has
        // ended.
        return sink != null?sink.take():null;
    }

    /**
     * Fills length bytes at offset, looping because read may return fewer bytes than asked. It
     * returns true only when all length bytes arrived and the reader is still running. End of
     * stream or a stop gives false. A null input, a null buffer, a zero length or a range past the
     * buffer's end throws.
     */
    final boolean readInto(byte[] dataBuffer, int offset, int length) throws Exception {
        if(this.input == null) {
            throw new Exception("Wrong Download Parameter");
        } else if(dataBuffer != null && length != 0) {
            if(dataBuffer.length < offset + length) {
                throw new Exception("Wrong Download Parameter");
            } else {
                int hasRead = 0;
                int count = 0;

                // The count != -1 test ends the loop once read reports end of stream.
                while(this.running && hasRead < length && count != -1 && (count = this.input.read(dataBuffer, offset + hasRead, length - hasRead)) != -1) {
                    hasRead += count;
                }

                if(this.running && hasRead == length) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            throw new Exception("Wrong Download Parameter");
        }
    }

    public void run() {
        int flag = 0;
        boolean acquiredFrame = false;
        // this run's own mailbox: a later start may already have set up another
        Mailbox sink = this.sink;

        try {
            while(this.running) {
                try {
                    // startTime first holds the wall clock at the start of this attempt; further
                    // down it is turned into the attempt's duration and added to totalTime.
                    this.startTime = System.currentTimeMillis();
                    if((flag = this.locateStart()) == 0) {
                        flag = this.readUntilEnd();
                    }

                    // 0 means a complete frame is in buffer, and 4 drops this attempt and searches
                    // again; any other flag ends the loop.
                    switch(flag) {
                    case 0:
                        acquiredFrame = true;
                        ++this.successCount;
                        break;
                    case 4:
                        break;
                    default:
                        this.running = false;
                    }
                } catch (Exception ex) {
                    // Flag 3 is what getState later reports after an exception while reading or
                    // parsing.
                    flag = 3;
                    this.running = false;
                }

                // Statistics and delivery happen only for a complete frame while still running, so
                // a stop in the middle of a frame discards it.
                if(this.running && acquiredFrame) {
                    this.bytesRead += this.buffer.size();
                    this.startTime = System.currentTimeMillis() - this.startTime;
                    this.totalTime += this.startTime;
                    Object frame = null;
                    if((frame = this.buildFrame()) != null && this.running) {
                        sink.put(frame);
                        // With finishOnFrame the loop ends after the first delivered frame, and
                        // the Mailbox is left open for getFrame.
                        if(this.finishOnFrame) {
                            sink.put(frame);
                            this.running = false;
                            break;
                        }
                    }
                }

                // The buffer is emptied after every attempt, so each frame starts with only the
                // bytes locateStart copies in.
                this.buffer.reset();
                acquiredFrame = false;
            }
        } catch (Exception ex) {
            flag = 3;
        }

        try {
            if(this.input != null) {
                this.input.close();
                this.input = null;
            }

            if(this.buffer != null) {
                this.buffer.close();
                this.buffer = null;
            }
        } catch (IOException ex) {
            // failures while closing are ignored
        }

        synchronized(this) {
            // A run that ended normally reports 1, the same as idle.
            if(flag == 0) {
                this.state = 1;
            } else {
                this.state = flag;
            }
        }

        // Without finishOnFrame the run closes its Mailbox, and it clears the field only if no
        // newer Mailbox has replaced it there.
        if(!this.finishOnFrame) {
            sink.close();
            synchronized(this) {
                if(this.sink == sink) {
                    this.sink = null;
                }
            }
        }
    }

    // Searches the stream, a byte at a time, for the start of a frame (isStart) and copies what follows it to the buffer.
    final int locateStart() throws Exception {
        int end = 0;
        int start = 0;
        boolean foundStart = false;
        // The first 32 bytes form the window that isStart inspects. A short read returns 1 if
        // stopped, or 2 if the stream ended while still running.
        if(!this.readInto(this.data, 0, 32)) {
            return this.running?2:1;
        } else {
            end += 32;

            // Each pass either matches at start, or reads one byte after end and slides the window
            // by one. The window stays 32 bytes wide, and each dropped byte is counted in
            // skippedBytes.
            while(this.running && !foundStart) {
                if(this.isStart(start)) {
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

                    // With 4096 bytes this copy first happens when end reaches 3597, leaving 499
                    // free; the 32-byte window moves to index 0, so end becomes 32.
                    for(int j = start; j < end; ++j) {
                        this.data[i++] = this.data[j];
                    }

                    end = i;
                    start = 0;
                }
            }

            // The loop leaves without a match only when running went false; that case throws, and
            // run turns the exception into flag 3.
            if(!foundStart) {
                throw new Exception("something wrong");
            } else {
                // The matched window, start marker included, seeds buffer; readUntilEnd appends
                // the rest.
                this.buffer.write(this.data, start, end - start);
                return 0;
            }
        }
    }

    /**
     * Subclass test for a frame start at data[start]; the window guarantees 32 readable bytes from
     * that index.
     */
    abstract boolean isStart(int start);

    /**
     * Must append bytes to buffer up to the frame end and return one of the flags run expects.
     */
    abstract int readUntilEnd() throws Exception;

    /**
     * Returns the frame to deliver, or null to drop it.
     */
    abstract Object buildFrame();
}
