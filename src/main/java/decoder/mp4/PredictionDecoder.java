/*
 * Decodes intra-coded frames one macroblock at a time into the inherited yPlane, uPlane and vPlane
 * arrays, and init must run first to size those planes and the per-macroblock filters. decodeFrame
 * walks the macroblocks in raster order. decodeMacroblock skips stuffing, follows resync markers
 * through readSliceHeader, reads the type, coded-block pattern and any quantiser change, then
 * calls decodeIntraBlocks. For each of the six 8x8 blocks, predictBlockDc first fills scratch and
 * predModes from neighbouring filter history. The coefficients are then parsed into coeffs,
 * dequantised and inverse transformed in dequant, and copied into the planes.
 */
package decoder.mp4;

public class PredictionDecoder extends MacroblockDecoder {

    /**
     * Stands in for a neighbour that cannot be used for prediction: a DC of 1024 with zero AC
     * values. Index 0 is DC, 1..7 are the top-row entries and 8..14 are the left-column entries.
     */
    private static final short[] defaultTable = {1024, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Predicted values for the current block, written by predictBlockDc and passed to
     * updateFilter. Index 0 is the DC and 1..7 are the AC values from the chosen direction.
     */
    private short[] scratch = new short[8];

    /**
     * Raster index of the current macroblock (mbY * mbWidth + mbX), used to index blocks.
     */
    int blockIndex;

    /**
     * Prediction mode per block: 0 when the macroblock has no AC prediction, 1 when predicted from
     * above, 2 when predicted from the left. The value also selects the scan table.
     */
    public byte[] predModes = new byte[6];

    /**
     * One filter per macroblock, holding its type, quantiser and per-block history, which later
     * neighbours read.
     */
    private PredictionFilter[] blocks;

    /**
     * Six consecutive 64-entry blocks (luma 0 to 3, then U, then V). coeffs holds quantised levels
     * and dequant holds the same layout after dequantisation and the inverse transform.
     */
    short[] coeffs = new short[384];
    short[] dequant = new short[384];


    /**
     * Plane sizes in samples; chroma is half the luma size in each direction.
     */
    int lumaWidth;
    int lumaHeight;
    int chromaWidth;
    int chromaHeight;

    /**
     * Base offsets added to every macroblock position; both are reset to zero in init and in
     * decodeFrame.
     */
    int lumaOffset;
    int chromaOffset;

    int lumaPos;
    int chromaPos;

    int mbAddress;

    /**
     * Set in init to floor(log2(count - 1)) + 1, where count is the number of macroblocks. For
     * example, 99 macroblocks give log2(98) = 6.6, so 6 + 1 = 7 bits.
     */
    int addrBits;

    /**
     * qScaleDouble is 2Q and qOffset is Q for odd Q or Q - 1 for even Q. For example, Q = 6 gives
     * 12 and 5.
     */
    int qScaleDouble;
    int qOffset;

    VideoHeader frame = null;


    @Override
    public final void init(VideoHeader frame) {

        this.frame = frame;

        lumaWidth = 16 * frame.mbWidth;
        lumaHeight = 16 * frame.mbHeight;
        chromaWidth = lumaWidth / 2;
        chromaHeight = lumaHeight / 2;
        yPlane = new byte[lumaWidth * lumaHeight];
        uPlane = new byte[chromaWidth * chromaHeight];
        vPlane = new byte[chromaWidth * chromaHeight];

        chromaOffset = 0;
        lumaOffset = 0;

        // Number of bits needed to code a macroblock address
        addrBits = (int) Decimal.log(new Decimal(frame.mbWidth * frame.mbHeight - 1)).divide(Decimal.LN_TWO).toLong() + 1;

        
        // Any exception raised while allocating is printed and not rethrown, so init still returns
        // normally.
        try {
            this.blocks = new PredictionFilter[frame.mbWidth * frame.mbHeight];
            for (int idx = 0; idx < blocks.length; idx++) {
                blocks[idx] = new PredictionFilter();
            }
        } catch (Exception ex) {
            System.out.println("ERROR ACDC PREVISION: " + ex);
        }
    }

    @Override
    public final void decodeFrame(VideoHeader frame, byte[] data) {
        this.frame = frame;
        // Continues from the reader position held by the frame header, so the header must already
        // have been parsed.
        reader = frame.bitReader;

        // A start address of 0 makes every earlier macroblock count as inside the slice until a
        // resync marker resets it.
        this.mbAddress = 0;
        chromaOffset = 0;
        lumaOffset = 0;
        frame.mbY = 0;

        while (frame.mbY < frame.mbHeight) {
            frame.mbX = 0;
            while (frame.mbX < frame.mbWidth) {
                decodeMacroblock(data);
                frame.mbX++;
            }
            frame.mbY++;
        }
    }

    private void decodeMacroblock(byte[] data) {

        // Skip stuffing codes
        while (reader.peekBits(9, data) == 1) {
            reader.skipBits(9);
        }

        // A resync marker moves decoding to the address in the slice header. For example, width 11
        // and address 25 give mbX 3 and mbY 2, and the outer loops continue from there.
        if (hasResyncMarker(data)) {
            mbAddress = readSliceHeader(data);
            frame.mbX = mbAddress % frame.mbWidth;
            frame.mbY = mbAddress / frame.mbWidth;
        }

        blockIndex = frame.mbY * frame.mbWidth + frame.mbX;

        // Only the top 6 of the 9 peeked bits index codeTable. Entry [1] is the code length to
        // consume and entry [0] is the decoded value.
        int code = reader.peekBits(9, data) >> 3;
        reader.skipBits(VlcTables.codeTable[code][1]);
        frame.mcbpc = VlcTables.codeTable[code][0];

        frame.mbType = frame.mcbpc & 0x07;
        blocks[blockIndex].blockType = (byte) frame.mbType;

        // Bits 4 and 5 of the decoded value hold the chroma coded pattern; the low 3 bits hold the
        // macroblock type.
        frame.cbpc = (frame.mcbpc >> 4) & 0x03;
        frame.acPredFlag = reader.readBit(data);

        int cbpyCode = reader.peekBits(6, data);
        reader.skipBits(VlcTables.cbpyTable[cbpyCode][1]);
        frame.cbpy = VlcTables.cbpyTable[cbpyCode][0];
           
        // Produces a 6-bit pattern, with bits 5..2 for luma blocks 0..3 and bits 1..0 for U and V.
        // Block b is tested with bit 5 - b.
        frame.cbp = (frame.cbpy << 2) | frame.cbpc;

        // Macroblock with a quantiser change
        if (frame.mbType == 0x04) {
            frame.dquantIndex = reader.readBits(2, data);
            frame.quantiser += VlcTables.dquantDelta[frame.dquantIndex];
            // Keeps the quantiser in the range 1..31 after the delta is applied.
            if (frame.quantiser > 31) {
                frame.quantiser = 31;
            } else if (frame.quantiser < 1) {
                frame.quantiser = 1;
            }
        }
        // Stored so that neighbours can rescale their AC prediction from this quantiser.
        blocks[blockIndex].quantiser = (byte) frame.quantiser;

        if (frame.interlaced == 1) {
            // Read only for interlaced content; it decides the field or frame luma layout after
            // the blocks are decoded.
            frame.dctType = reader.readBit(data);
        }

        decodeIntraBlocks(data, coeffs, mbAddress);
    }

    private boolean hasResyncMarker(byte[] data) {

        // Stuffing up to the byte boundary is a 0 followed by ones. With 4 bits left, for example,
        // the expected value is (1 << 3) - 1 = 7 (0111).
        int bits = reader.remainingBitsInByte();
        long value;

        // Byte-alignment stuffing followed by the 17-bit resync marker
        if ((value = reader.peekBits(bits, data)) == (1 << (bits - 1)) - 1) {     
            if (reader.peekBits24(17, data) == 1) {
                return true;
            }
        }
        return false;
        
    }

    private int readSliceHeader(byte[] data) {
     
        int flag = 0;

        // Consumes the alignment stuffing and the 17-bit marker before the header fields.
        reader.skipBits(reader.remainingBitsInByte() + 17);

        if (frame.volShape != 0) {
                        
            if ((flag = reader.readBit(data)) == 1) {          
                if (frame.spriteEnable != 1) {
                    reader.skipBits(56);
                }
            }
        }

        // The slice's starting macroblock address, which addrBits wide.
        int addr = reader.readBits(addrBits, data);

        if (frame.volShape != 2 && frame.precisionBits > 0) {
            // The slice carries its own quantiser, which replaces the current one.
            frame.quantiser = reader.readBits(frame.precisionBits, data);
        }

        if (frame.volShape == 0) {
            // For shape 0 the extension flag is read here. Otherwise flag keeps the value read
            // above, or 0.
            flag = reader.readBit(data);
        }

        if (flag == 1) {

            while (reader.readBit(data) == 1);

            reader.skipBits(1);

            if (frame.timeIncrementBits != 0) {
                reader.readBits(frame.timeIncrementBits, data);
            }

            reader.skipBits(1);

            frame.vopCodingType = reader.readBits(2, data);

            if (frame.volShape != 0) {

                reader.skipBits(1);
                if (frame.vopCodingType != 0) {
                    reader.skipBits(1);
                }

            }

            if (frame.volShape != 2) {

                // The 3-bit code indexes ByteTable.entries to set the bound that decides whether
                // DC is coded separately.
                frame.intraDcVlcQpBound = ByteTable.entries[reader.readBits(3, data)];

                if (frame.reducedResolutionVopEnable == 1 && frame.volShape == 0 && (frame.vopCodingType == 1 || frame.vopCodingType == 0)) {
                    reader.skipBits(1);
                }

            }

        }

        if (frame.newpredEnable == 1) {
           
            reader.skipBits(frame.vopIdBits);
            frame.vopIdForPredictionIndication = reader.readBit(data);

            if (frame.vopIdForPredictionIndication == 1) {
                reader.skipBits(frame.vopIdBits);
            }

            reader.skipBits(1);

        }

        // The caller turns this address into mbX and mbY.
        return addr;
    }

    /**
     * Scans the 12 peeked bits for the shortest prefix equal to 1, that is len - 1 zeros and then
     * a one, consumes len bits and returns len. For example, 0000001xxxxx returns 7. If no such
     * prefix of length 3 or more is found, a 2-bit code is read, mapping 11 to 0, 10 to 1 and 01
     * to 2.
     */
    protected final int readDcSizeChroma(byte[] data) {
        
        int bits = reader.peekBits(12, data);

        for (int len = 12; len > 2; len--) {         
            if (bits == 1) {
                reader.skipBits(len);
                return len;
            }

            bits >>= 1;
        }

        return 3 - reader.readBits(2, data);
    }

    /**
     * Always clears exactly 384 entries, so the array must hold at least six blocks.
     */
    protected void clearBlock(short[] block) {

        for (int idx = 0; idx < 384; idx++) {
            block[idx] = 0;
        }

    }

    private void decodeIntraBlocks(byte[] data, short[] out, int mbAddr) {

        clearBlock(out);
        qScaleDouble = frame.quantiser << 1;
        qOffset = (frame.quantiser & 1) != 0 ? frame.quantiser : frame.quantiser - 1;

        int lumaStride = lumaWidth;
        int chromaStride = lumaStride / 2;
        // For frame DCT, the lower luma blocks begin 8 rows below the upper ones.
        int lowerOffset = lumaStride * 8;

        // For example, mbX 2, mbY 1 and a width of 176 give 16 * 176 + 32 = 2848. The chroma
        // stride is lumaWidth / 2.
        lumaPos = lumaOffset + ((frame.mbY << 4) * lumaWidth + (frame.mbX << 4));
        chromaPos = chromaOffset + ((frame.mbY << 3) * (lumaWidth / 2) + (frame.mbX << 3));

        for (int b = 0; b < 6; b++) {

            byte[] scan;
            int blockOffset = b * 64;

            frame.dcScaler = (b < 4) ? VlcTables.dcScaleLuma[frame.quantiser] : VlcTables.dcScaleChroma[frame.quantiser];

            // Prediction runs before parsing because predModes[b] chooses the scan order for this
            // block.
            predictBlockDc(b, scratch, mbAddr);

            if (frame.acPredFlag == 0) {
                predModes[b] = 0;
            }

            int scanPos = 0;

            // Below the bound, the DC is coded as a size plus a differential; otherwise it is
            // decoded by the coefficient loop starting at scan position 0.
            if (frame.quantiser < frame.intraDcVlcQpBound) {
                int bits;

                if ((bits = (b < 4 ? readDcSizeLuma(data) : readDcSizeChroma(data))) != 0) {
                    out[blockOffset] = (short) reader.readBits(bits, data);

                    // A leading 0 bit marks a negative differential, which is rebuilt by XOR with
                    // levelBase[bits] and then negated.
                    if ((out[blockOffset] >> (bits - 1)) == 0) {
                        out[blockOffset] = (short) -(out[blockOffset] ^ VlcTables.levelBase[bits]);
                    }
                }

                // A DC differential longer than 8 bits is followed by one extra bit.
                if (bits > 8) {
                    reader.skipBits(1);
                }

                scanPos = 1;
            }

            if ((frame.cbp & (1 << (5 - b))) != 0) {
                scan = VlcTables.scanTable[frame.alternateVerticalScan == 0 ? (int) predModes[b] : 2];

                // readCoefficient fills lastRunLevel as [last, run, level]. The run advances
                // scanPos before the level is stored at the scanned position, and a run of -1 or
                // one that passes 63 stops the block.
                do {

                    readCoefficient(data);

                    if (lastRunLevel[1] == -1 || scanPos + lastRunLevel[1] > 63) {
                        break;
                    }

                    scanPos += lastRunLevel[1];
                    out[blockOffset + (int) scan[scanPos++]] = (short) lastRunLevel[2];

                } while (lastRunLevel[0] == 0);

            }

            // Hands the levels, DC scaler, prediction and modes to this macroblock's filter, whose
            // history later neighbours read.
            blocks[blockIndex].updateFilter(b, out, blockOffset, frame.dcScaler, scratch, predModes);

            // DC is scaled by dcScaler and clamped to -2048..2047.
            dequant[blockOffset] = (short) (out[blockOffset] * frame.dcScaler);

            if (dequant[blockOffset] < -2048) {
                dequant[blockOffset] = (short) -2048;
            } else if (dequant[blockOffset] > 2047) {
                dequant[blockOffset] = (short) 2047;
            }

            if (frame.quantType == 0) {

                int end = blockOffset + 0x40;

                for (int idx = blockOffset + 1; idx < end; idx++) {

                    if (out[idx] == 0) {
                        dequant[idx] = 0;
                    } else if (out[idx] < 0) {                     
                        // For example, with Q = 5 a level of -2 gives 10 * 2 + 5 = 25, stored as
                        // -25. Negative values are capped at -2048 and positive ones at 2047.
                        int level = qScaleDouble * -out[idx] + qOffset;
                        dequant[idx] = (short) ((level <= 2048) ? -level : -2048);
                    } else {                      
                        int level = qScaleDouble * out[idx] + qOffset;
                        dequant[idx] = (short) ((level <= 2047) ? level : 2047);
                    }
                }
            } else {

                for (int coef = 1; coef < 64; coef++) {
                    int idx = blockOffset + coef;

                    if (out[idx] == 0) {
                        dequant[idx] = 0;
                    } else {
                        int scaled;
                        // Computes (level * weight * Q) >> 3. For example, level 2, weight 16 and
                        // Q 4 give 128 >> 3 = 16. An arithmetic shift rounds negative values
                        // toward minus infinity.
                        if ((scaled = (out[idx] * QuantTables.matrix[0][coef] * frame.quantiser) >> 3) < 0) {                          
                            dequant[idx] = (short) (scaled > -2048 ? scaled : -2048);
                        } else {
                            dequant[idx] = (short) ((scaled <= 2047) ? scaled : 2047);
                        }
                    }
                }

            }

            // Transforms the block in place, so dequant then holds the sample values that are
            // copied below.
            inverseDct8x8(dequant, blockOffset);
        }

        // Field DCT: the lower luma blocks start one line down and lines are interleaved
        if (frame.interlaced == 1) {
            if (frame.dctType == 1) {
                // Upper luma blocks take even lines and lower blocks take odd lines, because the
                // stride is doubled and the lower start is one line down.
                lowerOffset = lumaStride;
                lumaStride *= 2;
            }
        }

        // The blocks are laid out with 0 at the top left, 1 at +8, 2 and 3 at lowerIndex, 4 in U
        // and 5 in V. The skip values jump to the next row, and the byte casts keep the low 8
        // bits.
        int src = 0;
        int upperIndex = lumaPos;
        int lowerIndex = lowerOffset + lumaPos;
        int chromaIndex = chromaPos;
        int lumaSkip = lumaStride - 8;
        int chromaSkip = chromaStride - 8;

        // Copy the four luma and two chroma 8x8 blocks into the planes
        for (int row = 0; row < 8; row++) {

            for (int col = 0; col < 8; col++) {

                yPlane[upperIndex] = (byte) dequant[src];
                yPlane[upperIndex + 8] = (byte) dequant[src + 64];
                yPlane[lowerIndex] = (byte) dequant[src + 128];
                yPlane[lowerIndex + 8] = (byte) dequant[src + 192];
                uPlane[chromaIndex] = (byte) dequant[src + 256];
                vPlane[chromaIndex] = (byte) dequant[src + 320];

                src++;
                upperIndex++;
                lowerIndex++;
                chromaIndex++;

            }

            upperIndex += lumaSkip;
            lowerIndex += lumaSkip;
            chromaIndex += chromaSkip;

        }
    }

    // Chooses the DC/AC prediction direction from the neighbouring blocks and fills the predicted values
    private void predictBlockDc(int blockNum, short[] out, int mbAddr) {

        int d0 = 0, d1 = 0, d2 = 0, d3 = 0;

        short[] leftBlk = null;
        short[] topBlk = null;
        short[] topLeftBlk = null;
        short[] curBlk = null;

        int leftQuant = frame.quantiser;
        int topQuant = frame.quantiser;

        short[] predLeft = defaultTable;
        short[] predTop = defaultTable;
        short[] predTopLeft = defaultTable;

        // Neighbour indices for the left, top and top-left macroblocks.
        int leftIdx = blockIndex - 1;
        int topIdx = blockIndex - frame.mbWidth;
        int diagIdx = topIdx - 1;

        // Left is used only when it is not in the first column, lies inside the current slice, and
        // has type 3 or 4.
        if (frame.mbX != 0 && blockIndex >= mbAddr + 1 && (blocks[leftIdx].blockType == 0x03 || blocks[leftIdx].blockType == 0x04)) {
            leftBlk = blocks[leftIdx].history[0];
            leftQuant = blocks[leftIdx].quantiser;
        }

        // This index test alone covers the top row, because it requires a full row past the slice
        // start.
        if (blockIndex >= mbAddr + frame.mbWidth && (blocks[topIdx].blockType == 0x03 || blocks[topIdx].blockType == 0x04)) {
            topBlk = blocks[topIdx].history[0];
            topQuant = blocks[topIdx].quantiser;
        }
        if (frame.mbX != 0 && blockIndex >= mbAddr + frame.mbWidth + 1 && (blocks[diagIdx].blockType == 0x03 || blocks[diagIdx].blockType == 0x04)) {
            topLeftBlk = blocks[diagIdx].history[0];
        }

        curBlk = blocks[blockIndex].history[0];

        // history[k] holds the stored values of block k. Luma blocks draw on adjacent blocks
        // inside this macroblock or in its neighbours, while chroma uses the same component from
        // neighbours. For example, block 3 uses its own blocks 2, 1 and 0.
        switch (blockNum) {

            case 0:
                if (leftBlk != null) {
                    predLeft = blocks[leftIdx].history[1];
                }
                if (topBlk != null) {
                    predTop = blocks[topIdx].history[2];
                }
                if (topLeftBlk != null) {
                    predTopLeft = blocks[diagIdx].history[3];
                }
                break;

            case 1:
                predLeft = curBlk;
                leftQuant = frame.quantiser;
                if (topBlk != null) {
                    predTop = blocks[topIdx].history[3];
                    predTopLeft = blocks[topIdx].history[2];
                }
                break;

            case 2:
                predTop = curBlk;
                topQuant = frame.quantiser;
                if (leftBlk != null) {
                    predLeft = blocks[leftIdx].history[3];
                    predTopLeft = blocks[leftIdx].history[1];
                }
                break;

            case 3:
                predTopLeft = curBlk;
                predLeft = blocks[blockIndex].history[2];
                predTop = blocks[blockIndex].history[1];
                leftQuant = topQuant = frame.quantiser;
                break;

            case 4:
                if (leftBlk != null) {
                    predLeft = blocks[leftIdx].history[4];
                }
                if (topBlk != null) {
                    predTop = blocks[topIdx].history[4];
                }
                if (topLeftBlk != null) {
                    predTopLeft = blocks[diagIdx].history[4];
                }
                break;

            case 5:
                if (leftBlk != null) {
                    predLeft = blocks[leftIdx].history[5];
                }
                if (topBlk != null) {
                    predTop = blocks[topIdx].history[5];
                }
                if (topLeftBlk != null) {
                    predTopLeft = blocks[diagIdx].history[5];
                }
                break;

        }



        // The absolute differences are computed with sign masks, (d ^ s) - s. For example, left
        // 1024, top-left 1024 and top 800 give 0 < 224, so the block is predicted from above with
        // mode 1.
        d0 = predLeft[0] - predTopLeft[0];               
        d1 = predTopLeft[0] - predTop[0];
        d2 = d0 >> 31;
        d3 = d1 >> 31;

        int halfU = frame.dcScaler >>> 1;
        int halfH = frame.quantiser >>> 1;

        // Compare absolute DC gradients to pick vertical or horizontal prediction
        if (((d0 ^ d2) - d2) < ((d1 ^ d3) - d3)) {
            predModes[blockNum] = 1;

            // DC is divided by dcScaler, rounding half away from zero. For example, 1024 with a
            // scaler of 8 gives (1024 + 4) / 8 = 128.
            out[0] = (short) (predTop[0] > 0 ? (predTop[0] + halfU) / frame.dcScaler : (predTop[0] - halfU) / frame.dcScaler);

            for (int idx = 1; idx < 8; idx++) {
                // Top-row AC values are rescaled from the neighbour's quantiser. For example, 3 *
                // 10 with Q = 5 gives (30 + 2) / 5 = 6.
                int scaled = predTop[idx] * topQuant;
                if (predTop[idx] != 0) {
                    out[idx] = (short) (scaled > 0 ? (scaled + halfH) / frame.quantiser : (scaled - halfH) / frame.quantiser);
                } else {
                    out[idx] = 0;
                }

            }
        } else {
            predModes[blockNum] = 2;

            out[0] = (short) ((predLeft[0] > 0) ? (predLeft[0] + halfU) / frame.dcScaler : (predLeft[0] - halfU) / frame.dcScaler);

            for (int idx = 1; idx < 8; idx++) {

                // The left-column values sit at entries 8..14 of the history.
                int src = idx + 7;
                int scaled = predLeft[src] * leftQuant;
                if (predLeft[src] != 0) {
                    out[idx] = (short) (scaled > 0 ? (scaled + halfH) / frame.quantiser : (scaled - halfH) / frame.quantiser);
                } else {
                    out[idx] = 0;
                }

            }

        }


    }

}
