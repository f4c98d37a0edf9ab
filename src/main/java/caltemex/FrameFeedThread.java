/*
 * Runs a background thread that turns queued frames into decoded pictures for one VideoArea. Other
 * threads hand frames in through enqueue; run takes them from the Mailbox in order, decodes each
 * with its own FrameDecoder2 and pushes the result with a channel number and the frame's
 * timestamp. shutdown clears the running flag and closes the mailbox.
 */
package caltemex;

import dataframe.PayloadFrame;
import dataframe.Frame;

import decoder.FrameDecoder2;

import parser.Mailbox;

final public class FrameFeedThread extends Thread {

    private VideoArea videoArea;
    private FrameDecoder2 decoder;

    private Mailbox frameQueue = new Mailbox();

    private boolean paused = false;
    private boolean running = true;

    public FrameFeedThread(VideoArea videoArea) {
        this.videoArea = videoArea;
        decoder = new FrameDecoder2();
    }

    /**
     * Synchronized on this thread object, so concurrent producers offer one at a time.
     */
    final public synchronized void enqueue(Frame frame) {
        frameQueue.offer(frame);
    }

    final public void shutdown() {
        running = false;
        frameQueue.close();
    }

    /*
     * Takes queued frames, decodes them and hands them to the video area
     * until the thread is shut down.
     */
    @Override
    final public void run() {

        Frame nextFrame = null;

        while (running) {
            nextFrame = (Frame) frameQueue.take();
            if (running && !paused) {
                // Every taken frame is cast to PayloadFrame; its one-based descriptor index
                // becomes a zero-based channel, so index 1 is channel 0.
                int channel = ((PayloadFrame) nextFrame).descriptor.getIndex() - 1;
                long timestamp = ((PayloadFrame) nextFrame).descriptor.getTimestampMillis();
                videoArea.pushFrame(decoder.decodeFrame(nextFrame), channel, timestamp, false);
            }
        }

    }
}
