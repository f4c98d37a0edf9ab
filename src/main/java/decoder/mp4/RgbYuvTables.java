package decoder.mp4;

import decoder.mp4.xvid.ColorConverter;

/** BT.601 YCbCr to RGB terms in 13-bit fixed point, as xvid.ColorConverter computes them */
public final class RgbYuvTables {
    public static final int[] yTable = ColorConverter.yScale;
    public static final int[] blueFromCb = ColorConverter.vToBlue;
    public static final int[] greenFromCb = ColorConverter.uToGreen;
    public static final int[] greenFromCr = ColorConverter.vToGreen;
    public static final int[] redFromCr = ColorConverter.vToRed;
}
