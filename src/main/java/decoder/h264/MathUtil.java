/*
 * Small integer helpers for zeroing a short-array prefix, absolute value and clamping; clip bounds
 * samples to a byte range by way of clamp.
 */
package decoder.h264;

public final class MathUtil {

    // Zeroes the first n entries
    public static void clear(short[] values, int n) {
        for (int i = 0; i < n; i++) {
            values[i] = 0;
        }
    }

    public static int abs(int v) {
        // Integer.MIN_VALUE comes back negative because -v overflows.
        return v < 0 ? -v : v;
    }

    public static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    // Clips a sample to 0..255
    public static int clip(int v) {
        return clamp(v, 0, 255);
    }
}
