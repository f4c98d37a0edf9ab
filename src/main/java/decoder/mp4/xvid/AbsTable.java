package decoder.mp4.xvid;

import java.util.Random;

/**
 * AbsTable
 *
 */
public final class AbsTable {

    /**
     * 1 where the absolute value of the index is below 2
     */
    private byte[] smallFlags = new byte[511];

    /**
     * Absolute values for -255..255
     */
    private byte[] absTable = new byte[511];

    /**
     * Constructor AbsTable
     */
    public AbsTable() {
        new Random(123457L);
        initTables();
    }

    /**
     * Index i + 255 maps -255..255 onto 0..510. The flag is 1 for -1, 0 and 1.
     */
    private void initTables() {
        for (int i = -255; i < 256; i++) {
            smallFlags[i + 255] = 0;
            if (((i > 0) ? i : -i) < 2) {
                smallFlags[i + 255] = 1;
            }
            // The byte cast wraps magnitudes above 127; 200 is stored as -56.
            absTable[i + 255] = (byte) ((i > 0) ? i : -i);
        }
    }
}
