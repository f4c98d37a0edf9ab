package decoder.mp4;

/** BT.601 YCbCr to RGB terms in 13-bit fixed point */
public final class RgbYuvTables {
    public static final int[] yTable = new int[256];
    public static final int[] blueFromCb = new int[256];
    public static final int[] greenFromCb = new int[256];
    public static final int[] greenFromCr = new int[256];
    public static final int[] redFromCr = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            yTable[i] = (int) (1.164 * 8192 + .5) * (i - 16);
            blueFromCb[i] = (int) (2.018 * 8192 + .5) * (i - 128);
            greenFromCb[i] = (int) (0.391 * 8192 + .5) * (i - 128);
            greenFromCr[i] = (int) (0.813 * 8192 + .5) * (i - 128);
            redFromCr[i] = (int) (1.596 * 8192 + .5) * (i - 128);
        }
    }
}
