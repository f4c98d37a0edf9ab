/*
 * Holds the three output sample planes and a BitReader, and supplies the bit-level helpers that
 * subclasses use when implementing init and decodeFrame from a VideoHeader. readDcSizeLuma and
 * readCoefficient each peek at the stream through reader and then skip exactly the bits of the
 * code they matched. So reader must be assigned before either runs, and calls must follow the
 * order of the codes in the data. readCoefficient leaves its result in lastRunLevel, replacing the
 * previous triple, and inverseDct8x8 transforms a 64-entry block in place.
 */
package decoder.mp4;

/** This class holds all the methods and data values used in macroblock decoding & data decoding */
public abstract class MacroblockDecoder {
    
    /** the BitReader used by this object */
    BitReader reader = null;
    
    /** luminance byte array */
    byte[] yPlane;

    /** first chrominance byte array */
    byte[] uPlane;
    
    /** second chrominance byte array */
    byte[] vPlane;

    /** the three values decoded by readCoefficient */
    int[] lastRunLevel = new int[3];
    
    /** an array used internally to hold codetable lookups */
    private short[] vlcEntry = new short[2];
    
    /** added to lastRunLevel[2], indexed by lastRunLevel[1], when lastRunLevel[0] is 0 */
    static final byte[] runTableA = {27,10,5,4,3,3,3,3,2,2,1,1,1,1,1};
    
    /** added to lastRunLevel[2], indexed by lastRunLevel[1], when runTableA does not apply */
    static final byte[] runTableB = {8,3,2,2,2,2,2,1,1,1,1,1,1,1,1,1,1,1,1,1,1};

    /** added to lastRunLevel[1], indexed by lastRunLevel[2], when lastRunLevel[0] is 0 */
    static final byte[] levelTableA = {15,15,10,8,4,3,2,2,2,2,2};
    
    /** added to lastRunLevel[1], indexed by lastRunLevel[2], when lastRunLevel[0] is 1 */
    static final byte[] levelTableB = {21,21,7,2};

    /** get the luminance byte array */
    public final byte[] getYPlane() { return yPlane; }

    /** get the first chrominance byte array */
    public final byte[] getUPlane() { return uPlane; }

    /** get the second chrominance byte array */
    public final byte[] getVPlane() { return vPlane; }
    
    public abstract void init(VideoHeader headerData);
    
    public abstract void decodeFrame(VideoHeader headerData, byte[] data);
    
    /** reads a prefix code of up to 11 bits and returns its value, using a lookup table for short codes */
    final int readDcSizeLuma(byte[] movie_data) {
        int value = reader.peekBits(11, movie_data);
        
        // At step i, value holds the top i of the 11 bits, so value 1 means i-1 zeros followed by
        // a one. That code is i bits long and yields i+1. For 0000001 followed by four bits, the
        // match comes at i=7, skipping 7 bits and returning 8.
        for (int i=11; i>3; i--) {
            if (value==1) {
                reader.skipBits(i);
                return i+1;
            } else value = value >> 1;
        }
        
        // Without a match, value is left as the top three bits, 0 to 7. The prefixCodes row gives
        // the bit count to skip in entry 1 and the result in entry 0.
        reader.skipBits(VlcTables.prefixCodes[value][1]);
        return VlcTables.prefixCodes[value][0];
    }
    
    /** performs an in-place 8x8 inverse DCT on the block starting at offset, rows first, then columns */
    static void inverseDct8x8(short[] block, int offset)
    {
        int i, r, p, x8, x7, x6, x5, x4, x3, x2, x1, x0;
        int[] temp = new int[8];
        
        // Row pass: row i spans offset+8i to offset+8i+7, so block needs 64 entries starting at
        // offset.
        for (i=0; i<8; i++) {
            r = offset + (i << 3);
            
            // Uses | rather than || so every operand runs and each x variable is loaded before the
            // test; the full path below relies on those loaded values.
            if(((x4 = block[4 + r] << 11) |
                (x6 = block[6 + r]) |
                (x2 = block[2 + r]) |
                (x1 = block[1 + r]) |
                (x7 = block[7 + r]) |
                (x5 = block[5 + r]) |
                (x3 = block[3 + r]))==0) {
                // With only the first entry nonzero, the full path reduces to that value times 8,
                // so it is copied directly: a first entry of 5 fills the row with 40.
                block[7 + r] = block[6 + r] =
                        block[5 + r] = block[4 + r] =
                        block[3 + r] = block[2 + r] =
                        block[1 + r] = block[r] = (short)(block[r] << 3);
                continue;
            }
            
            x0 = (block[r] << 11) + 128;
            x8 = 565*(x1+x7);
            x1 = x8 + (2276*x1);
            x7 = x8 - (3406*x7);
            x8 = 2408*(x5+x3);
            x5 = x8 - (799*x5);
            x3 = x8 - (4017*x3);
            x8 = x0 + x4;
            x0 -= x4;
            x4 = 1108*(x2+x6);
            x6 = x4 - (3784*x6);
            x2 = x4 + (1568*x2);
            x4 = x1 + x5;
            x1 -= x5;
            x5 = x7 + x3;
            x7 -= x3;
            x3 = x8 + x2;
            x8 -= x2;
            x2 = x0 + x6;
            x0 -= x6;
            // + binds tighter than >>, so here and in the stores below the whole sum is shifted.
            x6 = (181*(x1+x7))+128>>8;
            x1 = (181*(x1-x7))+128>>8;
            
            block[r] = (short)(x3 + x4>>8);
            block[1 + r] = (short)(x2 + x6>>8);
            block[2 + r] = (short)(x0 + x1>>8);
            block[3 + r] = (short)(x8 + x5>>8);
            block[4 + r] = (short)(x8 - x5>>8);
            block[5 + r] = (short)(x0 - x1>>8);
            block[6 + r] = (short)(x2 - x6>>8);
            block[7 + r] = (short)(x3 - x4>>8);
        }
        
        // Column pass over the row results: column i uses offset+i and every eighth entry after
        // it.
        for (i=0; i<8; i++) {
            p = offset + i;
            
            if(((x4 = block[32 + p] << 8) |
                (x6 = block[48 + p]) |
                (x2 = block[16 + p]) |
                (x1 = block[8 + p]) |
                (x7 = block[56 + p]) |
                (x5 = block[40 + p]) |
                (x3 = block[24 + p]))==0) {
                // (dc+32)>>6 matches what the full path computes before its 512 offset, so 40
                // fills the column with 1. These values are stored without going through
                // clampTable.
                block[56 + p] = block[48 + p] =
                        block[40 + p] = block[32 + p] =
                        block[24 + p] = block[16 + p] =
                        block[8 + p] = block[p] = (short)(block[p] + 32 >> 6);
                continue;
            }
            
            // 8192 is half of 1<<14 and rounds the final >>14; the +4 terms below round the >>3
            // shifts.
            x0 = (block[p] << 8) + 8192;
            x8 = 565*(x1+x7) + 4;
            x1 = x8 + (2276*x1) >> 3;
            x7 = x8 - (3406*x7) >> 3;
            x8 = 2408*(x5+x3) + 4;
            x5 = x8 - (799*x5) >> 3;
            x3 = x8 - (4017*x3) >> 3;
            x8 = x0 + x4;
            x0 -= x4;
            x4 = 1108*(x2+x6) + 4;
            x6 = x4 - (3784*x6) >> 3;
            x2 = x4 + (1568*x2) >> 3;
            x4 = x1 + x5;
            x1 -= x5;
            x5 = x7 + x3;
            x7 -= x3;
            x3 = x8 + x2;
            x8 -= x2;
            x2 = x0 + x6;
            x0 -= x6;
            x6 = (181*(x1+x7))+128>>8;
            x1 = (181*(x1-x7))+128>>8;
            // Adding 512 turns results down to -512 into non-negative clampTable indexes, and the
            // table entry is what gets stored.
            temp[0] = (x3 + x4 >> 14) + 512;
            temp[1] = (x2 + x6 >> 14) + 512;
            temp[2] = (x0 + x1 >> 14) + 512;
            temp[3] = (x8 + x5 >> 14) + 512;
            temp[4] = (x8 - x5 >> 14) + 512;
            temp[5] = (x0 - x1 >> 14) + 512;
            temp[6] = (x2 - x6 >> 14) + 512;
            temp[7] = (x3 - x4 >> 14) + 512;
            
            block[p] = VlcTables.clampTable[temp[0]];
            block[p + 8] = VlcTables.clampTable[temp[1]];
            block[p + 16] = VlcTables.clampTable[temp[2]];
            block[p + 24] = VlcTables.clampTable[temp[3]];
            block[p + 32] = VlcTables.clampTable[temp[4]];
            block[p + 40] = VlcTables.clampTable[temp[5]];
            block[p + 48] = VlcTables.clampTable[temp[6]];
            block[p + 56] = VlcTables.clampTable[temp[7]];
        }
    }
    
    /** reads one variable-length coded triple into lastRunLevel from the supplied byte array */
    final void readCoefficient(byte[] movie_data) {
        int value, mode;

        // The table is chosen by the range of the 12 peeked bits. From 512, the top seven bits
        // index shortCodes 0 to 111; from 128, the top ten index mediumCodes 0 to 95; from 8, the
        // value indexes longCodes 0 to 119.
        if ((value = reader.peekBits(12, movie_data))>511) vlcEntry = VlcTables.shortCodes[(value >> 5)-16];
        else if (value>127) vlcEntry = VlcTables.mediumCodes[(value >> 2)-32];
        else if (value>7) vlcEntry = VlcTables.longCodes[value-8];
        else {
            // Nine leading zeros match no table. -1 in all three values marks this case, and no
            // bits are consumed.
            lastRunLevel[0] = lastRunLevel[1] = lastRunLevel[2] = -1;
            return;
        }
        reader.skipBits(vlcEntry[1]);
        
        // Entry 0 equal to 7167 introduces a mode. A leading 0 consumes one bit and gives mode 0
        // or 1, while 10 and 11 consume two bits and give modes 2 and 3.
        if (vlcEntry[0]==7167) {
            if ((mode = reader.peekBits(2, movie_data))<2) reader.skipBits(1);
            else reader.skipBits(2);
            if (mode==3) {
                // Mode 3 reads 1-, 6- and 12-bit fields directly, with a marker bit after the
                // second and after the third.
                lastRunLevel[0] = reader.readBit(movie_data);
                lastRunLevel[1] = reader.readBits(6, movie_data);
                reader.skipBits(1); // skip marker bit
                lastRunLevel[2] = reader.readBits(12, movie_data);
                // Sign-extends bit 11: 4095 becomes -1 and 2048 becomes -2048.
                lastRunLevel[2] = ((lastRunLevel[2]&2048)==0) ? 
                    lastRunLevel[2] : lastRunLevel[2]|0xfffff000;
                reader.skipBits(1); // skip marker bit
                // Returns before the sign bit read at the end, because this 12-bit field is
                // already signed.
                return;
            } else {
                if ((value = reader.peekBits(12, movie_data))>511)
                    vlcEntry = VlcTables.shortCodes[(value >> 5)-16];
                else if (value>127) vlcEntry = VlcTables.mediumCodes[(value >> 2)-32];
                else if (value>7) vlcEntry = VlcTables.longCodes[value-8];
                else {
                    lastRunLevel[1] = lastRunLevel[2] = lastRunLevel[0] = -1;
                    return;
                }
                reader.skipBits(vlcEntry[1]);
                
                // Entry 0 packs lastRunLevel[0] in bit 12, lastRunLevel[1] in bits 6 to 11 and
                // lastRunLevel[2] in bits 0 to 5.
                lastRunLevel[1] = vlcEntry[0] >> 6 & 63;
                lastRunLevel[2] = vlcEntry[0] & 63;
                lastRunLevel[0] = vlcEntry[0] >> 12 & 1;
                
                if ((mode==0)||(mode==1)) {
                    // Modes 0 and 1 add to lastRunLevel[2] a table entry indexed by
                    // lastRunLevel[1]; with [0] at 0 and [1] at 2, a [2] of 1 becomes 6. With [0]
                    // at 0, indexes 15 to 20 fall through to runTableB, and indexes above 20 add
                    // nothing.
                    if (lastRunLevel[0]==0 && lastRunLevel[1]<15) 
                        lastRunLevel[2] += runTableA[lastRunLevel[1]];
                    else if (lastRunLevel[1]<21) 
                        lastRunLevel[2] += runTableB[lastRunLevel[1]];
                } else {
                    // Mode 2 adds to lastRunLevel[1] a table entry indexed by lastRunLevel[2], or
                    // 1 past the end of the table. For example, [0] of 1 with [2] of 2 adds 7.
                    if (lastRunLevel[0]==0) 
                        lastRunLevel[1] += 
                            lastRunLevel[2]<11?levelTableA[lastRunLevel[2]]:1;
                    else lastRunLevel[1] += 
                            lastRunLevel[2]<4?levelTableB[lastRunLevel[2]]:1;
                }
            }
        } else {
            lastRunLevel[1] = vlcEntry[0] >> 6 & 63;
            lastRunLevel[2] = vlcEntry[0] & 63;
            lastRunLevel[0] = vlcEntry[0] >> 12 & 1;
        }
        
        // A set final bit negates lastRunLevel[2]; this bit is read on every path except mode 3
        // and the -1 cases.
        if (reader.readBit(movie_data)!=0) lastRunLevel[2] = -lastRunLevel[2];
    }
    
    public MacroblockDecoder() {
    }
}
