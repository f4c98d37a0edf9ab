/*
 * Takes the padded frame dimensions but stores nothing from them.
 */
package decoder.mp4.xvid;

public final class FrameBuffer {
   public FrameBuffer(int width, int height) {
   }
}
