/*
 * Scans a byte array for byte-aligned 32-bit start codes and stores the fields the frame decoder
 * needs. It uses its own BitReader, which each parse is handed through setCursor. Codes it does
 * not use are skipped. The 0x120 to 0x12f block fills the configuration: shape, time resolution,
 * size, sprite, precision, quantiser and option flags. The scan ends in the 0x1b6 branch, which
 * reads per-frame fields. Which of those fields are present depends on configuration values such
 * as timeIncrementBits, volShape, spriteEnable, newpredEnable and complexityEstimationDisable, so
 * these must have been set by the same call or an earlier one. parseHeader returns true only after
 * a complete 0x1b6 header.
 */
package decoder.mp4;

public final class VideoHeader {
    /**
     * Created in the constructor and handed this header on each parseHeader call.
     */
    BitReader bitReader;
    
    /** bit position relative to start of byte array */
    public int bitPosition;
    /** bit counter checked for byte alignment */
    public int bitOffset;
    int isObjectIdentifier;
    int verId;
    /**
     * Compared with the array length after each skipped code to end a scan that finds no complete
     * header.
     */
    int bytePosition;
    int aspectRatioInfo;
    int volControlParameters;
    int vbvParameters;
    int volShape;
    int timeIncrementResolution;
    int fixedVopRate;
    int vopIdBits;
    /**
     * mbWidth and mbHeight are set only at the end of a successful 0x1b6 parse.
     */
    int mbWidth;
    int mbHeight;
    /**
     * Chosen from ByteTable.entries by a 3-bit field in each 0x1b6 header.
     */
    int intraDcVlcQpBound;
    int width; // width in pixels
    int height;
    int mbIndex;
    int bheight;
    int unusedX;
    int unusedY;
    int unusedZ;
    int unusedAA;
    int unusedAB;
    int unusedAC;
    int unusedAD;

    int interlaced;
    int spriteEnable;
    int not8Bit;
    /**
     * 5 unless not8Bit is set, in which case it is read from 4 bits; it is the width of the
     * quantiser field.
     */
    int precisionBits;
    int quantType;
    int loadIntraQuantMat;
    int loadNonIntraQuantMat;
    int complexityEstimationDisable;
    int dataPartitioned;
    int newpredEnable;
    int reducedResolutionVopEnable;
    int scalability;
    int unusedBC;
    int vopCodingType;
    int moduloTimeBase;
    int vopCoded;
    int vopIdForPredictionIndication;
    int vopConstantAlpha;
    /**
     * Kept at 1 or more, and left at its previous value when precisionBits is 0.
     */
    int quantiser;
    public Decimal parameters;
    int unusedBJ;
    /**
     * Reset to 0 by each 0x1b6 header and read only when interlaced is 1.
     */
    int alternateVerticalScan = 0;
    /**
     * timeIncrementBits is the width of the time fields in the fixed-rate skip and the 0x1b6
     * header.
     */
    int mbX, mbY, mcbpc, mbType, cbpc, acPredFlag, cbpy, cbp, dquantIndex, dctType, timeIncrementBits, dcScaler;
    
    /** gets this frame's width */
    public final int getWidth() { 
        return width; 
    }
    
    /** gets this frame's height */
    public final int getHeight() { 
        return height; 
    }
    
    /** parse the next header in the array */
    public final boolean parseHeader(byte[] movie_data) {
        int s, r;
        
        // Each call restarts at bit 0, so repeated calls on the same array rescan it from the
        // start.
        bitOffset = this.bitPosition = 0;
        bitReader.setCursor(this);
        
        do {
            // Advances one bit at a time until bitOffset is a multiple of 8, so each 32-bit
            // comparison is byte aligned. The continue jumps to the loop test and bypasses the
            // length check below.
            if ((bitOffset%8)!=0) {
                bitReader.skipBits(1);
                continue;
            }
            
            if ((s = bitReader.peekBits(32, movie_data)) == 0x1b0) {
                bitReader.skipBits(32);
                // The 8 bits after this code are read and discarded.
                bitReader.readBits(8, movie_data);
            } else if (s == 0x1b1) bitReader.skipBits(32);
            else if (s == 0x1b5) {
                bitReader.skipBits(32);
                isObjectIdentifier = bitReader.readBit(movie_data);
                if (isObjectIdentifier==1) {
                    verId = bitReader.readBits(4, movie_data);
                    bitReader.skipBits(3);
                } else verId = 1;
                
                // Any 4-bit value other than 1 here makes the parse fail.
                if (bitReader.readBits(4, movie_data)!=1) 
                    return false;
                
                if (bitReader.readBits(1, movie_data)==1) {
                    bitReader.skipBits(4);
                    if (bitReader.readBits(1, movie_data)==1) 
                        bitReader.skipBits(24);
                }
            } else if ((s & -32)==0x100) bitReader.skipBits(32);
            else if ((s & -16) == 0x120) {
                // Reached for 0x120 to 0x12f, because the mask clears the low four bits (0x125 &
                // -16 is 0x120); 0x100 to 0x11f were already taken by the -32 mask. The code and
                // the nine bits after it are skipped unread.
                bitReader.skipBits(41);
                isObjectIdentifier = bitReader.readBit(movie_data);
                if (isObjectIdentifier==1) {
                    verId = bitReader.readBits(4, movie_data);
                    bitReader.skipBits(3);
                } else verId = 1;
                
                aspectRatioInfo = bitReader.readBits(4, movie_data);
                // Value 15 is followed by 16 more bits, which are skipped.
                if (aspectRatioInfo==15) bitReader.skipBits(16);
                
                if ((volControlParameters = bitReader.readBit(movie_data))==1) {
                    bitReader.skipBits(3);
                    if ((vbvParameters = bitReader.readBit(movie_data))==1) 
                        bitReader.skipBits(79);
                }
                
                if ((volShape = bitReader.readBits(2, movie_data))==3) {
                    // Shape 3 carries 4 extra bits only when verId is not 1.
                    if (verId!=1) bitReader.skipBits(4);
                }
                
                bitReader.skipBits(1); // marker bit
                timeIncrementResolution = bitReader.readBits(16, movie_data);
                // Takes Decimal.log of resolution-1, divides by Decimal.LN_TWO, converts with
                // toLong and adds one, with a floor of 1; resolutions of 0 or 1 give 1 directly.
                if (timeIncrementResolution>1) {
                    parameters = Decimal.log(new Decimal(timeIncrementResolution - 1));
                    timeIncrementBits = (int)(parameters.divide(Decimal.LN_TWO).toLong())+1;
                    if(timeIncrementBits<1) timeIncrementBits = 1;
                }
                else timeIncrementBits = 1;
                bitReader.skipBits(1); // marker bit
                fixedVopRate = bitReader.readBit(movie_data);
                if (fixedVopRate==1) bitReader.skipBits(timeIncrementBits);
                
                if (volShape!=2) {
                    // Size fields exist only for shape 0, so other shapes keep the width and
                    // height of an earlier parse.
                    if (volShape==0) {
                        bitReader.skipBits(1); // marker bit
                        width = bitReader.readBits(13, movie_data);
                        bitReader.skipBits(1); // marker bit
                        height = bitReader.readBits(13, movie_data);
                        bitReader.skipBits(1); // marker bit
                    }
                    
                    interlaced = bitReader.readBit(movie_data);
                    // One bit is read and discarded.
                    bitReader.readBit(movie_data);
                    // The field is 1 bit wide for verId 1 and 2 bits otherwise. Values 1 and 2
                    // both skip 9 bits, and value 1 also skips 57 more.
                    spriteEnable = bitReader.readBits(verId==1 ? 1 : 2,
                            movie_data);
                    if (spriteEnable==1||spriteEnable==2) {
                        if (spriteEnable!=2) bitReader.skipBits(56);
                        bitReader.skipBits(9);
                        if (spriteEnable!=2) bitReader.skipBits(1);
                    }
                    
                    if ((verId!=1)&&volShape!=0) bitReader.skipBits(1);
                    if ((not8Bit = bitReader.readBit(movie_data))==1) {
                        precisionBits = bitReader.readBits(4, movie_data);
                        bitReader.skipBits(4);
                    } else precisionBits = 5;
                    if (volShape==3) bitReader.skipBits(3);
                    
                    if ((quantType = bitReader.readBit(movie_data))!=0) {
                        loadIntraQuantMat = bitReader.readBit(movie_data);
                        loadNonIntraQuantMat = bitReader.readBit(movie_data);
                        // quantType set together with shape 3 fails the parse.
                        if (volShape==3) return false;
                    }
                    
                    if (verId!=1) {
                        bitReader.skipBits(1);
                    }
                    
                    // When the flag is 0, a 2-bit value s selects which groups follow, and each
                    // flag read as 0 is followed by 6, 4 or 2 skipped bits. The 0x1b6 branch reads
                    // the same layout again under the same flag.
                    if ((complexityEstimationDisable = bitReader.readBit(movie_data))==0) {
                        if (((s = bitReader.readBits(2, movie_data))==0)||
                                (s==1)) {
                            if ((r = bitReader.readBit(movie_data))==0) 
                                bitReader.skipBits(6);
                            if ((r = bitReader.readBit(movie_data))==0) 
                                bitReader.skipBits(4);
                        }
                        bitReader.skipBits(1); // skip marker bit
                        if ((r = bitReader.readBit(movie_data))==0) 
                            bitReader.skipBits(4);
                        if ((r = bitReader.readBit(movie_data))==0) 
                            bitReader.skipBits(6);
                        bitReader.skipBits(1); // marker bit
                        if (s==1) {
                            if ((r = bitReader.readBit(movie_data))==0) 
                                bitReader.skipBits(2);
                        }
                    }
                    
                    bitReader.skipBits(1); // resync marker disable
                    
                    if ((dataPartitioned = bitReader.readBit(movie_data))==1) {
                        bitReader.skipBits(1);
                    }
                    
                    // For verId 1 both options are forced to 0, so the 0x1b6 branch reads no
                    // fields for them.
                    if (verId!=1) {
                        if ((newpredEnable = bitReader.readBit(movie_data))==1) 
                            bitReader.skipBits(3);
                        reducedResolutionVopEnable = bitReader.readBit(movie_data);
                    } else newpredEnable = reducedResolutionVopEnable = 0;
                    
                    // A set scalability flag skips its fields and fails the parse for both shape
                    // branches.
                    if ((scalability = bitReader.readBit(movie_data))==1) {
                        bitReader.skipBits(27);
                        if (volShape==1) bitReader.skipBits(22);
                        return false;
                    }
                } else {
                    if (verId!=1) {
                        if ((scalability = bitReader.readBit(movie_data))==1) {
                            bitReader.skipBits(24);
                            return false;
                        }
                    }
                    bitReader.skipBits(1); // marker bit
                }
            } else if (s == 0x1b3) bitReader.skipBits(56);
            else if (s == 0x1b6) {
                // This code ends the scan: every path through this branch returns.
                bitReader.skipBits(32);
                vopCodingType = bitReader.readBits(2, movie_data);
                moduloTimeBase = 0;
                // Counts leading 1 bits; the readBit that returns 0 also consumes that terminating
                // bit.
                while (bitReader.readBit(movie_data)==1) {
                    moduloTimeBase++;
                }
                bitReader.skipBits(1); // marker bit
                // Reads the time increment at timeIncrementBits width and discards it.
                if (timeIncrementBits!=0) bitReader.readBits(timeIncrementBits, 
                        movie_data);
                bitReader.skipBits(1); // marker bit
                vopCoded = bitReader.readBit(movie_data);
                // An uncoded frame returns false, the same result as a parse failure.
                if (vopCoded==0) return false;
                
                if (newpredEnable==1) {
                    // timeIncrementBits+3 capped at 15: a 16-bit increment gives 15 rather than
                    // 19.
                    if ((vopIdBits = timeIncrementBits+3)>15) vopIdBits = 15;
                    bitReader.skipBits(vopIdBits);
                    
                    if ((vopIdForPredictionIndication = bitReader.readBit(movie_data))==1)
                        bitReader.skipBits(vopIdBits);
                    
                    bitReader.skipBits(1); // marker bit
                }
                
                if (volShape!=2) {
                    // One bit is skipped for coding type 1, or for type 3 when spriteEnable is 2.
                    if (vopCodingType==1||(vopCodingType==3&&spriteEnable==2)) 
                        bitReader.skipBits(1); // rounding type
                }
                
                if (reducedResolutionVopEnable==1) {
                    if ((volShape==0)&&((vopCodingType==0)||
                            (vopCodingType==1))) 
                        bitReader.skipBits(1);
                
                }
                
                if (volShape!=0) {
                    // Shapes other than 0 skip 56 bits unless spriteEnable is 1 with coding type
                    // 0.
                    if (spriteEnable==1&&vopCodingType==0) {} 
                    else bitReader.skipBits(56);
                    bitReader.skipBits(1); // change conv ratio disable
                    vopConstantAlpha = bitReader.readBit(movie_data);
                    if (vopConstantAlpha!=0) bitReader.skipBits(8);
                }
                
                if (volShape!=2) {
                    if (complexityEstimationDisable==0) {
                        if (((s = bitReader.readBits(2, movie_data))==0)||
                                (s==1)) {
                            if ((r = bitReader.readBit(movie_data))==0)
                                bitReader.skipBits(6);
                            if ((r = bitReader.readBit(movie_data))==0)
                                bitReader.skipBits(4);
                        }
                        bitReader.skipBits(1); // marker bit
                        if ((r = bitReader.readBit(movie_data))==0)
                            bitReader.skipBits(4);
                        if ((r = bitReader.readBit(movie_data))==0)
                            bitReader.skipBits(6);
                        bitReader.skipBits(1); // marker bit
                        if (s==1) {
                            if ((r = bitReader.readBit(movie_data))==0)
                                bitReader.skipBits(2);
                        }
                    }
                    // A 3-bit field indexes ByteTable.entries.
                    intraDcVlcQpBound = ByteTable.entries[
                            bitReader.readBits(3, movie_data)];
                    alternateVerticalScan = 0;
                    if (interlaced==1) {
                        bitReader.skipBits(1);
                        alternateVerticalScan = bitReader.readBit(movie_data);
                    }
                    
                    if (precisionBits>0)
                        quantiser = bitReader.readBits(precisionBits, movie_data);
                    if (quantiser<1) quantiser = 1;
                    
                    // Coding types other than 0 carry 3 more bits, and type 2 carries another 3
                    // after them.
                    if (vopCodingType!=0) bitReader.skipBits(3);
                    
                    if (vopCodingType==2) bitReader.skipBits(3);
                    
                    if (scalability==0&&volShape!=0&&vopCodingType!=0)
                        bitReader.skipBits(1);
                }
                
                // Rounds up to whole 16-pixel units: a width of 176 gives 11 and a width of 180
                // gives 12.
                mbWidth = (width+15)/16;
                mbHeight = (height+15)/16;
                
                return true;
            } else if (s == 0x1b2) bitReader.skipBits(32);
            else bitReader.skipBits(8);
            
            // Unrecognised values advance one byte. The scan returns false once bytePosition
            // reaches the array length, which is how a scan ends when no header completes.
            if (bytePosition>=movie_data.length) return false;
        } while (true);
    }
    
    /** creates the header with its own bit reader */
    public VideoHeader() {
        bitReader = new BitReader();
    }
}
