/*
 * Reads a bitstream most-significant bit first from a byte array, tracking a byte index, a bit
 * offset inside that byte and a running count of consumed bits. setBuffer must be called before
 * anything else to point the reader at an array and a start offset. peekBits and peekBits32 then
 * look ahead without moving, while readBits, readBit and skipBits move the shared position
 * forward. Extraction gathers the one to five bytes that span the requested bits, masks off bits
 * already consumed in the first byte and shifts the field down to the low end of an int. Bits
 * lying past the end of the array come back as zeros.
 */
package decoder.h264;

/**
 * Big-endian bit reader over a byte array, used for H.264 bitstream parsing.
 */
public final class BitReader {
    /**
     * setBuffer stores the caller's array reference, so the reader works on the caller's array
     * directly rather than on a copy.
     */
    private byte[] data;
    /**
     * Index of the byte holding the next unread bit; advancing never checks it against
     * data.length, so it can move past the end, after which reads yield zeros.
     */
    private int bytePos;
    /**
     * The advancing methods fold whole bytes into bytePos so this stays below 8, counted from the
     * most significant bit; 0 means byte-aligned and selects the simpler extraction paths.
     */
    private int bitPos;      // 0-7
    /**
     * Total bits advanced since setBuffer, including bits skipped or read beyond the end of data.
     */
    private int bitsRead;

    /** Set buffer to read from */
    public final void setBuffer(byte[] buffer, int offset) {
        // Position and count restart at the given byte offset, so one reader can be reused across
        // buffers.
        this.data = buffer;
        // The offset is not bounds-checked; an offset at or past the end of the array makes every
        // later read return 0.
        this.bytePos = offset;
        this.bitPos = 0;
        this.bitsRead = 0;
    }

    /** Returns the number of bits consumed so far plus one */
    public final int getBitCount() {
        // Right after setBuffer this returns 1; after reading 5 bits it returns 6.
        return bitsRead + 1;
    }

    /** Read a 32-bit big-endian integer */
    private static int readInt32(byte[] data, int offset) {
        // Starts at zero so that bytes missing at the end of the array contribute nothing to the
        // result.
        int result = 0;
        try {
            // Each byte is masked with 0xFF to stop sign extension, so the + operators act like |;
            // a first byte of 0x80 or more gives a negative int, which callers widen with
            // 0xFFFFFFFFL or mask before shifting.
            result = ((data[offset] & 0xFF) << 24) +
                     ((data[offset + 1] & 0xFF) << 16) +
                     ((data[offset + 2] & 0xFF) << 8) +
                     (data[offset + 3] & 0xFF);
        } catch (Exception e) {
            // Handle partial reads at end of buffer
            if (offset < data.length) {
                // Reached when offset + 3 runs past the array: the bytes that exist keep their
                // big-endian places and the missing low bytes stay 0, e.g. two remaining bytes
                // 0xAB 0xCD give 0xABCD0000; with no byte left the result is 0.
                result = (data[offset++] & 0xFF) << 24;
            }
            if (offset < data.length) {
                result += (data[offset++] & 0xFF) << 16;
            }
            if (offset < data.length) {
                result += (data[offset++] & 0xFF) << 8;
            }
            if (offset < data.length) {
                result += data[offset] & 0xFF;
            }
        }
        return result;
    }

    /** Skip n bits forward */
    public final void skipBits(int n) {
        try {
            // Only the position moves and data is never read, so skipping beyond the end raises
            // nothing and later reads see zeros.
            bitPos += n;
            bitsRead += n;
            if (bitPos > 7) {
                // Folds whole bytes out of bitPos: with bitPos 5 and n 12, bitPos becomes 17, two
                // bytes are skipped and bitPos ends at 1.
                int bytesToSkip = bitPos >> 3;
                bytePos += bytesToSkip;
                bitPos -= bytesToSkip << 3;
            }
        } catch (Exception e) {
            System.out.println("Exception FLUSH: " + e + " BYTE " + bytePos + ", BIT " + bitPos + ", n = " + n);
        }
    }

    /** Peek at the next n bits without advancing position */
    public final int peekBits(int n) {
        // Leaves bytePos, bitPos and bitsRead untouched; readBits repeats this same extraction, so
        // a change to one switch needs the matching change in the other.
        int val = 0;
        try {
            // Aligned path: the wanted bits are the top n bits of a one- to four-byte big-endian
            // window, shifted right by the window width minus n.
            if (bitPos == 0) {
                switch (n) {
                    case 1: val = (data[bytePos] & 0xFF) >> 7; break;
                    case 2: val = (data[bytePos] & 0xFF) >> 6; break;
                    case 3: val = (data[bytePos] & 0xFF) >> 5; break;
                    case 4: val = (data[bytePos] & 0xFF) >> 4; break;
                    case 5: val = (data[bytePos] & 0xFF) >> 3; break;
                    case 6: val = (data[bytePos] & 0xFF) >> 2; break;
                    case 7: val = (data[bytePos] & 0xFF) >> 1; break;
                    case 8: val = (data[bytePos] & 0xFF); break;
                    // Example: n 12 builds the 16-bit window b0 << 8 | b1 and shifts right by 4,
                    // leaving all of b0 and the high nibble of b1.
                    case 9: val = (((data[bytePos] & 0xFF) << 8 | (data[bytePos + 1] & 0xFF)) >> 7); break;
                    case 10: val = (((data[bytePos] & 0xFF) << 8 | (data[bytePos + 1] & 0xFF)) >> 6); break;
                    case 11: val = (((data[bytePos] & 0xFF) << 8 | (data[bytePos + 1] & 0xFF)) >> 5); break;
                    case 12: val = (((data[bytePos] & 0xFF) << 8 | (data[bytePos + 1] & 0xFF)) >> 4); break;
                    case 13: val = (((data[bytePos] & 0xFF) << 8 | (data[bytePos + 1] & 0xFF)) >> 3); break;
                    case 14: val = (((data[bytePos] & 0xFF) << 8 | (data[bytePos + 1] & 0xFF)) >> 2); break;
                    case 15: val = (((data[bytePos] & 0xFF) << 8 | (data[bytePos + 1] & 0xFF)) >> 1); break;
                    case 16: val = (((data[bytePos] & 0xFF) << 8) | (data[bytePos + 1] & 0xFF)); break;
                    case 17: val = (((data[bytePos] & 0xFF) << 16 | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 7); break;
                    case 18: val = (((data[bytePos] & 0xFF) << 16 | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 6); break;
                    case 19: val = (((data[bytePos] & 0xFF) << 16 | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 5); break;
                    case 20: val = (((data[bytePos] & 0xFF) << 16 | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 4); break;
                    case 21: val = (((data[bytePos] & 0xFF) << 16 | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 3); break;
                    case 22: val = (((data[bytePos] & 0xFF) << 16 | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 2); break;
                    case 23: val = (((data[bytePos] & 0xFF) << 16 | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 1); break;
                    case 24: val = (((data[bytePos] & 0xFF) << 16) | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)); break;
                    // From 25 bits on four bytes are needed; widening to long and masking with
                    // 0xFFFFFFFFL makes the shift logical, so a set top bit does not fill the
                    // result with ones.
                    case 25: val = (int) ((((long) readInt32(data, bytePos)) & 0xFFFFFFFFL) >> 7); break;
                    case 26: val = (int) ((((long) readInt32(data, bytePos)) & 0xFFFFFFFFL) >> 6); break;
                    case 27: val = (int) ((((long) readInt32(data, bytePos)) & 0xFFFFFFFFL) >> 5); break;
                    case 28: val = (int) ((((long) readInt32(data, bytePos)) & 0xFFFFFFFFL) >> 4); break;
                    case 29: val = (int) ((((long) readInt32(data, bytePos)) & 0xFFFFFFFFL) >> 3); break;
                    case 30: val = (int) ((((long) readInt32(data, bytePos)) & 0xFFFFFFFFL) >> 2); break;
                    case 31: val = (int) ((((long) readInt32(data, bytePos)) & 0xFFFFFFFFL) >> 1); break;
                    default: {
                        // Handles n 32 by returning the whole window; any n outside 1 to 31 also
                        // lands here and gets all 32 bits.
                        val = (int) (((long) readInt32(data, bytePos)) & 0xFFFFFFFFL);
                    }
                }
            } else {
                // totalBits marks where the field ends, counted from the top of the current byte,
                // and picks the window: up to 8 one byte, then two, three or four bytes, and
                // beyond 32 a fifth byte.
                int totalBits = bitPos + n;
                // Clears the bitPos bits already consumed at the top of the first byte; e.g.
                // bitPos 3 gives mask 0x1F, and with n 4 case 7 returns (b0 & 0x1F) >> 1, the bits
                // at offsets 3 to 6.
                int bitMask = 0xFF >> bitPos;
                switch (totalBits) {
                    case 1: val = (data[bytePos] & bitMask) >> 7; break;
                    case 2: val = (data[bytePos] & bitMask) >> 6; break;
                    case 3: val = (data[bytePos] & bitMask) >> 5; break;
                    case 4: val = (data[bytePos] & bitMask) >> 4; break;
                    case 5: val = (data[bytePos] & bitMask) >> 3; break;
                    case 6: val = (data[bytePos] & bitMask) >> 2; break;
                    case 7: val = (data[bytePos] & bitMask) >> 1; break;
                    case 8: val = (data[bytePos] & bitMask); break;
                    case 9: val = (((data[bytePos] & bitMask) << 8) | (data[bytePos + 1] & 0xFF)) >> 7; break;
                    case 10: val = (((data[bytePos] & bitMask) << 8) | (data[bytePos + 1] & 0xFF)) >> 6; break;
                    case 11: val = (((data[bytePos] & bitMask) << 8) | (data[bytePos + 1] & 0xFF)) >> 5; break;
                    case 12: val = (((data[bytePos] & bitMask) << 8) | (data[bytePos + 1] & 0xFF)) >> 4; break;
                    case 13: val = (((data[bytePos] & bitMask) << 8) | (data[bytePos + 1] & 0xFF)) >> 3; break;
                    case 14: val = (((data[bytePos] & bitMask) << 8) | (data[bytePos + 1] & 0xFF)) >> 2; break;
                    case 15: val = (((data[bytePos] & bitMask) << 8) | (data[bytePos + 1] & 0xFF)) >> 1; break;
                    case 16: val = (((data[bytePos] & bitMask) << 8) | (data[bytePos + 1] & 0xFF)); break;
                    case 17: val = (((data[bytePos] & bitMask) << 16) | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 7; break;
                    case 18: val = (((data[bytePos] & bitMask) << 16) | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 6; break;
                    case 19: val = (((data[bytePos] & bitMask) << 16) | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 5; break;
                    case 20: val = (((data[bytePos] & bitMask) << 16) | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 4; break;
                    case 21: val = (((data[bytePos] & bitMask) << 16) | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 3; break;
                    case 22: val = (((data[bytePos] & bitMask) << 16) | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 2; break;
                    case 23: val = (((data[bytePos] & bitMask) << 16) | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 1; break;
                    case 24: val = (((data[bytePos] & bitMask) << 16) | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)); break;
                    // 0x7FFFFFFF >> (bitPos - 1) is a 32-bit mask with its top bitPos bits clear,
                    // e.g. 0x1FFFFFFF for bitPos 3; the sign bit is cleared too, so the arithmetic
                    // >> brings in no ones. This needs bitPos between 1 and 7, which holds in this
                    // branch.
                    case 25: val = (readInt32(data, bytePos) & (0x7FFFFFFF >> (bitPos - 1))) >> 7; break;
                    case 26: val = (readInt32(data, bytePos) & (0x7FFFFFFF >> (bitPos - 1))) >> 6; break;
                    case 27: val = (readInt32(data, bytePos) & (0x7FFFFFFF >> (bitPos - 1))) >> 5; break;
                    case 28: val = (readInt32(data, bytePos) & (0x7FFFFFFF >> (bitPos - 1))) >> 4; break;
                    case 29: val = (readInt32(data, bytePos) & (0x7FFFFFFF >> (bitPos - 1))) >> 3; break;
                    case 30: val = (readInt32(data, bytePos) & (0x7FFFFFFF >> (bitPos - 1))) >> 2; break;
                    case 31: val = (readInt32(data, bytePos) & (0x7FFFFFFF >> (bitPos - 1))) >> 1; break;
                    case 32: val = (readInt32(data, bytePos) & (0x7FFFFFFF >> (bitPos - 1))); break;
                    default: {
                        // The field crosses the four-byte window: the masked window moves left by
                        // totalBits - 32 and the fifth byte supplies its top totalBits - 32 bits;
                        // e.g. bitPos 4 and n 30 give totalBits 34, a shift of 2 and b4 >> 6.
                        val = (readInt32(data, bytePos) & (0x7FFFFFFF >> (bitPos - 1))) << (totalBits - 32);
                        val |= ((int) ((data[bytePos + 4] & 0xFF) >> (40 - totalBits)));
                    }
                }
            }
        } catch (Exception e) {
            // Reached when a byte the switch indexes lies beyond the array; the same field is
            // rebuilt from readInt32, whose missing bytes are 0, with shifts computed from n
            // instead of a table, e.g. aligned n 10 shifts right by 22.
            if (bitPos == 0) {
                val = (int) ((readInt32(data, bytePos) & 0xFFFFFFFFL) >> (32 - n));
            } else if (32 - bitPos - n >= 0) {
                // The field ends inside the four-byte window, so it is shifted right by the unused
                // low bits; e.g. bitPos 2 and n 6 shift by 24.
                val = (readInt32(data, bytePos) & (0x7FFFFFFF >> (bitPos - 1))) >> (32 - bitPos - n);
            } else {
                val = (readInt32(data, bytePos) & (0x7FFFFFFF >> (bitPos - 1))) << (bitPos + n - 32);
                // The fifth byte is read only when it exists, so a field running past the end gets
                // zeros in its low bits.
                if (bytePos + 4 < data.length) {
                    val |= ((int) ((data[bytePos + 4] & 0xFF) >> (40 - bitPos - n)));
                }
            }
        }
        return val;
    }

    /** Peek at the next 32 bits without advancing position */
    public final int peekBits32() {
        int result = 0;
        try {
            // Aligned: the four bytes are the answer, and the long mask plus cast gives back the
            // same 32 bits.
            if (bitPos == 0) {
                result = (int) ((readInt32(data, bytePos) & 0xFFFFFFFFL));
            } else {
                // Unaligned: the window minus its consumed top bits moves up by bitPos, and the
                // top bitPos bits of the fifth byte fill the low end; e.g. bitPos 3 ORs in b4 >>
                // 5.
                result = (readInt32(data, bytePos) & (0x7FFFFFFF >> (bitPos - 1))) << bitPos;
                // If this fifth byte is beyond the array, the exception skips only this OR, so the
                // shifted value from the line above is kept with zero low bits.
                result |= (data[bytePos + 4] & 0xFF) >> (8 - bitPos);
            }
        } catch (Exception e) {
            // the bits past the end of the buffer stay 0
        }
        return result;
    }

    /** Read and advance by up to 32 bits */
    public final int readBits(int n) {
        // Yields the value peekBits(n) would give at the same position, then moves forward by n.
        int val = 0;
        try {
            if (bitPos == 0) {
                switch (n) {
                    case 1: val = (data[bytePos] & 0xFF) >> 7; break;
                    case 2: val = (data[bytePos] & 0xFF) >> 6; break;
                    case 3: val = (data[bytePos] & 0xFF) >> 5; break;
                    case 4: val = (data[bytePos] & 0xFF) >> 4; break;
                    case 5: val = (data[bytePos] & 0xFF) >> 3; break;
                    case 6: val = (data[bytePos] & 0xFF) >> 2; break;
                    case 7: val = (data[bytePos] & 0xFF) >> 1; break;
                    case 8: val = (data[bytePos] & 0xFF); break;
                    case 9: val = (((data[bytePos] & 0xFF) << 8 | (data[bytePos + 1] & 0xFF)) >> 7); break;
                    case 10: val = (((data[bytePos] & 0xFF) << 8 | (data[bytePos + 1] & 0xFF)) >> 6); break;
                    case 11: val = (((data[bytePos] & 0xFF) << 8 | (data[bytePos + 1] & 0xFF)) >> 5); break;
                    case 12: val = (((data[bytePos] & 0xFF) << 8 | (data[bytePos + 1] & 0xFF)) >> 4); break;
                    case 13: val = (((data[bytePos] & 0xFF) << 8 | (data[bytePos + 1] & 0xFF)) >> 3); break;
                    case 14: val = (((data[bytePos] & 0xFF) << 8 | (data[bytePos + 1] & 0xFF)) >> 2); break;
                    case 15: val = (((data[bytePos] & 0xFF) << 8 | (data[bytePos + 1] & 0xFF)) >> 1); break;
                    case 16: val = (((data[bytePos] & 0xFF) << 8) | (data[bytePos + 1] & 0xFF)); break;
                    case 17: val = (((data[bytePos] & 0xFF) << 16 | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 7); break;
                    case 18: val = (((data[bytePos] & 0xFF) << 16 | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 6); break;
                    case 19: val = (((data[bytePos] & 0xFF) << 16 | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 5); break;
                    case 20: val = (((data[bytePos] & 0xFF) << 16 | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 4); break;
                    case 21: val = (((data[bytePos] & 0xFF) << 16 | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 3); break;
                    case 22: val = (((data[bytePos] & 0xFF) << 16 | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 2); break;
                    case 23: val = (((data[bytePos] & 0xFF) << 16 | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 1); break;
                    case 24: val = (((data[bytePos] & 0xFF) << 16) | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)); break;
                    case 25: val = (int) ((((long) readInt32(data, bytePos)) & 0xFFFFFFFFL) >> 7); break;
                    case 26: val = (int) ((((long) readInt32(data, bytePos)) & 0xFFFFFFFFL) >> 6); break;
                    case 27: val = (int) ((((long) readInt32(data, bytePos)) & 0xFFFFFFFFL) >> 5); break;
                    case 28: val = (int) ((((long) readInt32(data, bytePos)) & 0xFFFFFFFFL) >> 4); break;
                    case 29: val = (int) ((((long) readInt32(data, bytePos)) & 0xFFFFFFFFL) >> 3); break;
                    case 30: val = (int) ((((long) readInt32(data, bytePos)) & 0xFFFFFFFFL) >> 2); break;
                    case 31: val = (int) ((((long) readInt32(data, bytePos)) & 0xFFFFFFFFL) >> 1); break;
                    default: {
                        val = (int) (((long) readInt32(data, bytePos)) & 0xFFFFFFFFL);
                    }
                }
            } else {
                int totalBits = bitPos + n;
                int bitMask = 0xFF >> bitPos;
                switch (totalBits) {
                    case 1: val = (data[bytePos] & bitMask) >> 7; break;
                    case 2: val = (data[bytePos] & bitMask) >> 6; break;
                    case 3: val = (data[bytePos] & bitMask) >> 5; break;
                    case 4: val = (data[bytePos] & bitMask) >> 4; break;
                    case 5: val = (data[bytePos] & bitMask) >> 3; break;
                    case 6: val = (data[bytePos] & bitMask) >> 2; break;
                    case 7: val = (data[bytePos] & bitMask) >> 1; break;
                    case 8: val = (data[bytePos] & bitMask); break;
                    case 9: val = (((data[bytePos] & bitMask) << 8) | (data[bytePos + 1] & 0xFF)) >> 7; break;
                    case 10: val = (((data[bytePos] & bitMask) << 8) | (data[bytePos + 1] & 0xFF)) >> 6; break;
                    case 11: val = (((data[bytePos] & bitMask) << 8) | (data[bytePos + 1] & 0xFF)) >> 5; break;
                    case 12: val = (((data[bytePos] & bitMask) << 8) | (data[bytePos + 1] & 0xFF)) >> 4; break;
                    case 13: val = (((data[bytePos] & bitMask) << 8) | (data[bytePos + 1] & 0xFF)) >> 3; break;
                    case 14: val = (((data[bytePos] & bitMask) << 8) | (data[bytePos + 1] & 0xFF)) >> 2; break;
                    case 15: val = (((data[bytePos] & bitMask) << 8) | (data[bytePos + 1] & 0xFF)) >> 1; break;
                    case 16: val = (((data[bytePos] & bitMask) << 8) | (data[bytePos + 1] & 0xFF)); break;
                    case 17: val = (((data[bytePos] & bitMask) << 16) | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 7; break;
                    case 18: val = (((data[bytePos] & bitMask) << 16) | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 6; break;
                    case 19: val = (((data[bytePos] & bitMask) << 16) | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 5; break;
                    case 20: val = (((data[bytePos] & bitMask) << 16) | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 4; break;
                    case 21: val = (((data[bytePos] & bitMask) << 16) | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 3; break;
                    case 22: val = (((data[bytePos] & bitMask) << 16) | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 2; break;
                    case 23: val = (((data[bytePos] & bitMask) << 16) | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)) >> 1; break;
                    case 24: val = (((data[bytePos] & bitMask) << 16) | ((data[bytePos + 1] & 0xFF) << 8) | (data[bytePos + 2] & 0xFF)); break;
                    case 25: val = ((readInt32(data, bytePos) & (0x7FFFFFFF >> (bitPos - 1))) >> 7); break;
                    case 26: val = ((readInt32(data, bytePos) & (0x7FFFFFFF >> (bitPos - 1))) >> 6); break;
                    case 27: val = ((readInt32(data, bytePos) & (0x7FFFFFFF >> (bitPos - 1))) >> 5); break;
                    case 28: val = ((readInt32(data, bytePos) & (0x7FFFFFFF >> (bitPos - 1))) >> 4); break;
                    case 29: val = ((readInt32(data, bytePos) & (0x7FFFFFFF >> (bitPos - 1))) >> 3); break;
                    case 30: val = ((readInt32(data, bytePos) & (0x7FFFFFFF >> (bitPos - 1))) >> 2); break;
                    case 31: val = ((readInt32(data, bytePos) & (0x7FFFFFFF >> (bitPos - 1))) >> 1); break;
                    case 32: val = (readInt32(data, bytePos) & (0x7FFFFFFF >> (bitPos - 1))); break;
                    default: {
                        val = (readInt32(data, bytePos) & (0x7FFFFFFF >> (bitPos - 1))) << (totalBits - 32);
                        val |= (int) ((data[bytePos + 4] & 0xFF) >> (40 - totalBits));
                    }
                }
            }
        } catch (Exception e) {
            // Past-the-end fallback mirroring peekBits: missing bytes count as zero and shifts
            // come from bitPos and n.
            if (bitPos == 0) {
                val = (int) ((readInt32(data, bytePos) & 0xFFFFFFFFL) >> (32 - n));
            } else if (32 - bitPos - n >= 0) {
                val = (readInt32(data, bytePos) & (0x7FFFFFFF >> (bitPos - 1))) >> (32 - bitPos - n);
            } else {
                val = (readInt32(data, bytePos) & (0x7FFFFFFF >> (bitPos - 1))) << (bitPos + n - 32);
                if (bytePos + 4 < data.length) {
                    val |= (int) ((data[bytePos + 4] & 0xFF) >> (40 - bitPos - n));
                }
            }
        }
        // Advance position
        bitPos += n;
        // The count and position advance by n even when some or all of the bits lay beyond the
        // array, so bitsRead counts requested bits, not bits actually present.
        bitsRead += n;
        if (bitPos > 7) {
            // Same folding as skipBits: bitPos 6 plus n 5 gives 11, one byte is skipped and bitPos
            // becomes 3.
            int bytesToSkip = bitPos >> 3;
            bytePos += bytesToSkip;
            bitPos -= bytesToSkip << 3;
        }
        return val;
    }

    /** Read a single bit */
    public final int readBit() {
        // Single-bit counterpart of readBits(1) without the switch; stays 0 if the byte is beyond
        // the array.
        int bit = 0;
        try {
            if (bitPos == 0) {
                bit = (data[bytePos] & 0xFF) >> 7;
            } else {
                // Masks away consumed bits and shifts the wanted bit down to position 0; e.g.
                // bitPos 5 gives (b & 0x07) >> 2.
                bit = (data[bytePos] & (0xFF >> bitPos)) >> (7 - bitPos);
            }
        } catch (Exception ex) {
            // return 0
        }
        // Advances even when the read failed, so a bit past the end counts as a consumed 0 bit.
        bitPos++;
        bitsRead++;
        // Comparing with 8 is enough because bitPos stays within 0 to 7 before the increment, so
        // it wraps to the next byte exactly at the byte boundary.
        if (bitPos == 8) {
            bytePos++;
            bitPos = 0;
        }
        return bit;
    }
}
