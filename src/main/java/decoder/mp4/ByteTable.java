package decoder.mp4;

/** intra_dc_vlc_thr as a QP bound: the intra DC VLC is used while QP is below entries[intra_dc_vlc_thr] */
final class ByteTable {
    static final int[] entries = {32, 13, 15, 17, 19, 21, 23, 0};
}
