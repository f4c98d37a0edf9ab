/*
 * Groups a size and read position with coefficient, sample and flag arrays, which the constructor
 * leaves null.
 */
package decoder.h264;

public final class PicBuffer {

    int size;
    short[] coeffs;
    byte[] samples;
    byte[] flags;
    int readPos;

    public PicBuffer(int size) {
        this.size = size;
        readPos = 0;
        coeffs = null;
        samples = null;
        flags = null;
    }
}
