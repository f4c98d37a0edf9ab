package decoder.mp4;

/** the RgbYuvTables arrays under the names decoder.FrameDecoder uses */
public final class YuvTables {
    public static final int[] redFromCr = RgbYuvTables.yTable;
    public static final int[] blueFromCb = RgbYuvTables.blueFromCb;
    public static final int[] greenFromCr = RgbYuvTables.greenFromCb;
    public static final int[] greenFromCb = RgbYuvTables.greenFromCr;
    public static final int[] redFromCrAlt = RgbYuvTables.redFromCr;
}
