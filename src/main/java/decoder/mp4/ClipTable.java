/*
 * Lookup table where clip[v + 384] clamps v to 0..255 for any v in -384..639.
 */
package decoder.mp4;

/** clip[i] = clamp(i-384, 0, 255) */
public final class ClipTable {
    public static final int[] clip = new int[1024];

    static {
        for (int i = 0; i < 1024; i++) {
            clip[i] = Math.min(Math.max(i - 384, 0), 255);
        }
    }
}
