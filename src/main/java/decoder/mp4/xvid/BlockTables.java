/*
 * Zeroes both coefficient array sets row by row; prevCoeffs needs at least as many rows as coeffs.
 */
package decoder.mp4.xvid;

final class BlockTables {
    static void init(short[][] coeffs, short[][] prevCoeffs) {
        for (int i = 0; i < coeffs.length; i++) {
            java.util.Arrays.fill(coeffs[i], (short) 0);
            java.util.Arrays.fill(prevCoeffs[i], (short) 0);
        }
    }
}
