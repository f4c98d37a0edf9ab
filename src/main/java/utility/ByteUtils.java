/*
 * Static helpers for binary data: reading 16- and 32-bit integers in either byte order, pulling
 * bit fields out of a byte, and printing bytes as hex rows.
 */
package utility;

public final class ByteUtils {
    /**
     * Returns 0 when fewer than 4 bytes remain from offset. Example: bytes 01 02 03 04 give
     * 0x01020304 (16909060) big-endian and 0x04030201 little-endian. A top byte of 0x80 or more
     * makes the result negative.
     */
    public static int readInt32(boolean bigEndian, byte[] data, int offset) {
        int value = 0;
        if(offset + 4 > data.length) {
            return 0;
        } else {
            if(bigEndian) {
                value += (data[offset++] & 255) << 24;
                value += (data[offset++] & 255) << 16;
                value += (data[offset++] & 255) << 8;
                value += data[offset] & 255;
            } else {
                value += data[offset++] & 255;
                value += (data[offset++] & 255) << 8;
                value += (data[offset++] & 255) << 16;
                value += (data[offset] & 255) << 24;
            }

            return value;
        }
    }

    /**
     * Gives a value in 0..65535, or 0 when fewer than 2 bytes remain. Example: bytes 12 34 read as
     * 0x1234 big-endian and 0x3412 little-endian.
     */
    public static int readInt16(boolean bigEndian, byte[] data, int offset) {
        int value = 0;
        if(offset + 2 > data.length) {
            return 0;
        } else {
            if(bigEndian) {
                value += (data[offset++] & 255) << 8;
                value += data[offset] & 255;
            } else {
                value += data[offset++] & 255;
                value += (data[offset] & 255) << 8;
            }

            return value;
        }
    }

    /**
     * Bit positions count from 1 at the lowest bit, and both ends are inclusive. Example: 0x2C
     * (00101100) with bits 3 to 5 is shifted right by 2 to 1011, masked with 7 and returned as 3.
     * Any width outside 2..8 falls to the default case and keeps one bit.
     */
    public static byte extractBits(byte data, int firstBit, int lastBit) {
        if(firstBit > 1) {
            data = (byte)(data >> firstBit - 1);
        }

        byte ret = 0;
        switch(lastBit - firstBit + 1) {
        case 2:
            ret = (byte)(data & 3);
            break;
        case 3:
            ret = (byte)(data & 7);
            break;
        case 4:
            ret = (byte)(data & 15);
            break;
        case 5:
            ret = (byte)(data & 31);
            break;
        case 6:
            ret = (byte)(data & 63);
            break;
        case 7:
            ret = (byte)(data & 127);
            break;
        case 8:
            ret = data;
            break;
        default:
            ret = (byte)(data & 1);
        }

        return ret;
    }

    public static void printHex(byte[] buf, int offset, int lines) {
        int line = 0;
        if(buf != null && lines >= 0) {
            for(int i = 0; i + offset < buf.length && line <= lines; ++i) {
                if(i != 0 && i % 16 == 0) {
                    System.out.println();
                    ++line;
                    if(line == lines) {
                        break;
                    }
                }

                if(Integer.toHexString(buf[i + offset] & 255).length() == 1) {
                    System.out.print("0" + Integer.toHexString(buf[i + offset] & 255) + " ");
                } else {
                    System.out.print(Integer.toHexString(buf[i + offset] & 255) + " ");
                }
            }

        }
    }
}
