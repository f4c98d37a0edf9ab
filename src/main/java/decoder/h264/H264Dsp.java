package decoder.h264;

public final class H264Dsp {
    /**
     * Filled by initClipTable. clipTable[384 + x] clamps x to 0..255 for any x from -384 to 639.
     */
    public static char[] clipTable;
    private static int[] scratch = new int[16];
    /**
     * Offsets into the coefficient array for inverseHadamard4x4. quadIndexA, B and C pick the
     * scratch entries 4, 8 and 12 past the current one.
     */
    private static final int[] blockOrigins = {0, 16, 64, 80};
    private static final int[] chromaOrigins = {0, 32, 128, 160};
    private static final int[] quadIndexA = {4, 5, 6, 7};
    private static final int[] quadIndexB = {8, 9, 10, 11};
    private static final int[] quadIndexC = {12, 13, 14, 15};

    public static void initClipTable() {
        // For example, x = -5 reads index 379 and gives 0, x = 100 gives 100, and x = 300 reads
        // index 684 and gives 255.
        clipTable = new char[1024];
        
        // Add negative offset entries
        for (short i = 0; i < 384; i++) {
            clipTable[i] = 0;
        }

        for (short i = 0; i < 256; i++) {
            clipTable[i + 384] = (char) i;
        }

        // Entries above 255 saturate
        for (short i = 512 + 128; i < clipTable.length; i++) {
            clipTable[i] = 255;
        }
    }

    public static void clearCoefficients(short[] blockComposite) {
        // 384 is 24 blocks of 16 coefficients.
        MathUtil.clear(blockComposite, 384);
    }

    public static void addResidual4x4(char[] imgPic, int base, short[] blocks, int coeffStart, int imgWidth/*pitch for sample */) {
        int src, t1, t3, sub, add, blkOff, topOffset, vPos, v1, v2, v3;

        // The DC coefficient reaches all sixteen outputs with weight one in both passes, so adding
        // 32 here rounds every final >> 6. The block is transformed in place and stays altered.
        blocks[coeffStart] += 32;
        // Row pass over four consecutive coefficients. sub, add and t1 are the second, third and
        // fourth entries of the row.
        for(src = coeffStart, sub = coeffStart+1, add = sub+1, t1 = add+1; src < coeffStart+16; src += 4, sub = sub+4, add = add+4, t1 = t1+4) {
            vPos = blocks[src] + blocks[add];
            v1 = blocks[src] - blocks[add];
            v2 = (blocks[sub]>>1) - blocks[t1];
            v3 = blocks[sub] + (blocks[t1]>>1);
            blocks[src] = (short) (vPos+v3);
            blocks[sub] = (short) (v1+v2);
            blocks[add] = (short) (v1-v2);
            blocks[t1] = (short) (vPos-v3);
        }

        // Column pass. It reads entries 4 apart and writes four picture rows, each imgWidth apart.
        src = coeffStart;
        sub = coeffStart+4;
        add = coeffStart+8;
        t1 = coeffStart+12;
        topOffset = base+imgWidth;
        blkOff = topOffset+imgWidth; 
        t3 = blkOff+imgWidth;

        // Picture samples must be 0..255, and sample + (x >> 6) must stay within -384..639 so that
        // the table index stays inside 0..1023.
        for(src = coeffStart; src < coeffStart+4; src++, sub++, add++, t1++, base++, topOffset++, blkOff++, t3++) {
            vPos = blocks[src] + blocks[add];
            v1 = blocks[src] - blocks[add];
            v2 = (blocks[sub]>>1) - blocks[t1];
            v3 = blocks[sub] + (blocks[t1]>>1);
            imgPic[base] = clipTable[384 + (imgPic[base]) + ((vPos+v3)>>6)];
            imgPic[topOffset] = clipTable[384 + (imgPic[topOffset]) + ((v1+v2)>>6)];
            imgPic[blkOff] = clipTable[384 + (imgPic[blkOff]) + ((v1-v2)>>6)];
            imgPic[t3] = clipTable[384 + (imgPic[t3]) + ((vPos-v3)>>6)];
        }
    }

    public static void addDc4x4(char[] frame, int frameOffset, short[] block, int blockOffset, int stride) {
        int dc, idx;
        // dc already carries the 384 table bias. A coefficient of 640 gives (640 + 32) >> 6 = 10,
        // so every sample rises by 10 before clamping. The coefficient itself is not cleared.
        dc = 384 + ((block[blockOffset] + 32) >> 6);
        int i, j;

        idx = frameOffset;
        for(i = 0; i < 4; i++) {
            // idx walks along the row, while frameOffset keeps the row start so that the next row
            // begins stride later.
            for(j = 0; j < 4; j++) frame[idx] = clipTable[dc + (frame[idx++])];
            frameOffset += stride;
            idx = frameOffset;
        }
    }

/**
 * Deblocking filter for a 16-sample luma edge with tc0-limited filtering.
 *
 * Samples across the edge are p2 p1 p0 | q0 q1 q2, with base pointing at q0.
 *
 * Parameters:
 * samples : sample array
 * base    : index of the first q0 sample
 * step    : distance between neighbouring samples across the edge
 * cursor  : distance between neighbouring samples along the edge
 * alpha   : threshold on |p0 - q0|
 * beta    : threshold on |p1 - p0|, |q1 - q0|, |p2 - p0| and |q2 - q0|
 * strength: tc0 for each group of 4 samples; negative skips the group
 *
 * delta = clamp((((q0 - p0) << 2) + (p1 - q1) + 4) >> 3, -tc, tc)
 * p0' = clip(p0 + delta), q0' = clip(q0 - delta)
 */

    private static void filterLumaEdge(char[] samples, int base, int step, int cursor, int alpha, int beta, int[] strength) {
        int p0, p1, p2, q0, q1, q2, delta, tc, span, offset1, offset2, offset3, offset4;
        // span skips all four samples of a group whose tc0 is negative.
        span = cursor * 4;
        offset1 = step * 2;
        offset2 = step * 3;
        offset3 = 0;
        offset4 = 0;
        p0 = q0 = q1 = p2 = p1 = q2 = delta = tc = 0;
        for(int i = 0; i < 4; i++) {
            // A tc0 of zero is still filtered: the p1 and q1 changes clamp to zero, but tc can
            // still reach 2.
            if (strength[i] < 0) {
                base += span; // null filter
                continue;
            }
            for (int d = 0; d < 4; d++) {
                offset3 = base - step;
                offset4 = base - offset1;
                int offset5 = base - offset2;
                int offset6 = base + step;
                int offset7 = base + offset1;

                p0 = samples[offset3];
                p1 = samples[offset4];
                p2 = samples[offset5];
                q0 = samples[base];
                q1 = samples[offset6];
                q2 = samples[offset7];
                if (MathUtil.abs(p0 - q0) < alpha &&
                    MathUtil.abs(p1 - p0) < beta &&
                    MathUtil.abs(q1 - q0) < beta) {
                    // tc grows by one for each side whose p2 or q2 is close to p0 or q0. For
                    // example, tc0 = 2 with both sides passing gives tc = 4 for p0 and q0.
                    tc = strength[i];
                    if (MathUtil.abs(p2 - p0) < beta) {
                        tc++;
                        // This is clamped by tc0, not by the grown tc. No clip is needed, since
                        // the result lies between p1 and the average of p2 and (p0 + q0 + 1) >> 1.
                        delta = MathUtil.clamp((p2 + ((p0 + q0 + 1) >> 1) - (p1 << 1)) >> 1, -strength[i], strength[i]);
                        samples[offset4] = (char) (p1 + delta);
                    }
                    if (MathUtil.abs(q2 - q0) < beta) {
                        tc++;
                        delta = MathUtil.clamp((q2 + ((p0 + q0 + 1) >> 1) - (q1 << 1)) >> 1, -strength[i], strength[i]);
                        samples[offset6] = (char) (q1 + delta);
                    }

                    // This uses the p1 and q1 values read before the writes above, so updating
                    // those samples does not change this delta.
                    delta = MathUtil.clamp((((q0 - p0) << 2) + (p1 - q1) + 4) >> 3, -tc, tc);
                    samples[offset3] = (char) MathUtil.clip(p0 + delta);
                    samples[base] = (char) MathUtil.clip(q0 - delta);
                }
                base += cursor;
            }
        }
    }

    /**
     * H keeps neighbours across the edge step apart and samples along it adjacent; V swaps the
     * two. base must be at least 3 * step past the array start in the across direction.
     */
    public static void filterLumaEdgeH(char[] samples, int base, int step, int alpha, int beta, int[] tc0) {
        filterLumaEdge(samples, base, step, 1, alpha, beta, tc0);
    }
                
    public static void filterLumaEdgeV(char[] samples, int base, int step, int alpha, int beta, int[] tc0) {
        filterLumaEdge(samples, base, 1, step, alpha, beta, tc0);
    }

    /**
     * Deblocking filter for an 8-sample edge that replaces p0 and q0
     * with weighted averages of their neighbours.
     *
     * Samples across the edge are p1 p0 | q0 q1, with base pointing at q0:
     *
     *   p0' = (2*p1 + p0 + q1 + 2) >> 2
     *   q0' = (2*q1 + q0 + p1 + 2) >> 2
     *
     * Thresholds (alpha, beta) decide whether filtering should occur,
     * avoiding blur across true image edges.
     */
    private static void filterEdgeSimple(char[] samples, int base, int step, int cursor, int alpha, int beta) {
        int i, p0, p1, q0, q1, offsetA, offsetAinner;
        p0 = p1 = q0 = q1 = 0;
        offsetAinner = step*2;	
        for(i = 0; i < 8; i++) {
            offsetA = base - step;
            p0 = samples[offsetA];
            p1 = samples[base - offsetAinner];
            q0 = samples[base];
            q1 = samples[base + step];
            if (MathUtil.abs(p0 - q0) < alpha &&
                MathUtil.abs(p1 - p0) < beta &&
                MathUtil.abs(q1 - q0) < beta) {
                // outer folds in the shared p1 + q1 + 2, giving p0' = (2*p1 + p0 + q1 + 2) >> 2.
                // Averages of values in 0..255 stay in range, so no clip is needed. For example,
                // p1 = p0 = 100 and q0 = q1 = 120 give p0' = 105 and q0' = 115.
                int outer = p1 + q1 + 2;
                samples[offsetA] = (char) ((p1 + p0 + outer) >> 2);
                samples[base] = (char) ((q1 + q0 + outer) >> 2);
            }
            base += cursor;
        }
    }

    public static void filterChromaEdgeH(char[] samples, int base, int step, int alpha, int beta) {
        filterEdgeSimple(samples, base, step, 1, alpha, beta);
    }
    public static void filterChromaEdgeV(char[] samples, int base, int step, int alpha, int beta) {
        filterEdgeSimple(samples, base, 1, step, alpha, beta);
    }

/**
 * Deblocking filter for an 8-sample chroma edge with tc-limited filtering.
 * The edge is handled as four groups of 2 samples, each with its own tc.
 *
 * Samples across the edge are p1 p0 | q0 q1, with base pointing at q0.
 *
 * Parameters:
 * samples : chroma plane
 * base    : index of the first q0 sample
 * step    : distance between neighbouring samples across the edge
 * cursor  : distance between neighbouring samples along the edge
 * alpha   : threshold on |p0 - q0|
 * beta    : threshold on |p1 - p0| and |q1 - q0|
 * strength: tc for each group of 2 samples; zero or negative skips the group
 *
 * delta = clamp((((q0 - p0) << 2) + (p1 - q1) + 4) >> 3, -tc, tc)
 * p0' = clip(p0 + delta), q0' = clip(q0 - delta)
 */

    private static void filterChromaEdge(char[] samples, int base, int step, int cursor, int alpha, int beta, int[] strength) {
        int p0, p1, q0, q1, tcNow, offsetA, offsetAlt;
        // Each tc covers two samples along the edge, so a skipped group advances base by 2 *
        // cursor.
        int stepLoop = 2 * cursor;	
        offsetAlt = 2 * step;
        tcNow = p0 = p1 = q0 = q1 = 0;
        for(int i = 0; i < 4; i++) {
            tcNow = strength[i];
            // Unlike the luma filter, a zero tc skips the group here.
            if (tcNow <= 0) {
                base += stepLoop;
                continue;
            }
            for (int d = 0; d < 2; d++) {
                offsetA = base - step;
                p0 = samples[offsetA];
                p1 = samples[base - offsetAlt];
                q0 = samples[base];
                q1 = samples[base + step];
                if ((MathUtil.abs(p0 - q0) < alpha) &&
                    (MathUtil.abs(p1 - p0) < beta) &&
                    (MathUtil.abs(q1 - q0) < beta)) {
                    // Only p0 and q0 move here; p1 and q1 are never written.
                    int delta = MathUtil.clamp((((q0 - p0) << 2) + (p1 - q1) + 4) >> 3, -tcNow, tcNow);
                    samples[offsetA] = (char) MathUtil.clip(p0 + delta);
                    samples[base] = (char) MathUtil.clip(q0 - delta);
                }
                base += cursor;
            }
        }
    }

    public static void filterChromaStrongH(char[] samples, int base, int step, int alpha, int beta, int[] tc0) {
        filterChromaEdge(samples, base, step, 1, alpha, beta, tc0);
    }
    public static void filterChromaStrongV(char[] samples, int base, int step, int alpha, int beta, int[] tc0) {
        filterChromaEdge(samples, base, 1, step, alpha, beta, tc0);
    }

    // Inverse 2x2 Hadamard of the four DC coefficients spaced 16 apart, scaled by scale >> 7
    public static void scale4Point(short[] block, int base, int scale) {
        int row1, row2, row3, diff0, sum0, diff1, sum1;
        row1 = base+16;
        row2 = base+32;
        row3 = base+48;
        short p0 = block[base];
        short p1 = block[row1];
        short q0 = block[row2];
        short q1 = block[row3];
        diff0 = p0-p1;
        sum0 = p0+p1;
        diff1 = q0-q1;
        sum1 = q0+q1;
        // >> 7 floors, with no rounding term. For example, four inputs of 64 with scale 16 give
        // 256 * 16 >> 7 = 32 at base and 0 at the other three.
        block[base] = (short) (((sum0+sum1)*scale) >> 7);
        block[row1] = (short) (((diff0+diff1)*scale) >> 7);
        block[row2] = (short) (((sum0-sum1)*scale) >> 7);
        block[row3] = (short) (((diff0-diff1)*scale) >> 7);
    }

/**
 * Inverse 4x4 Hadamard transform of the sixteen luma DC coefficients,
 * which are stored 16 entries apart in the coefficient array.
 *
 * Step 1: 4-point Hadamard over each group, into the scratch buffer
 * Step 2: 4-point Hadamard across the groups
 * Step 3: multiply by scale, add 128 and shift right by 8
 */

    public static void inverseHadamard4x4(short[] block, int scale) {
        int r1, r2, r3, r4, out, s;
        out = 0;
        // For each s, the first pass reads r1, r1+16, r1+64 and r1+80 from origins 0, 32, 128 and
        // 160, covering all sixteen multiples of 16 below 256.
        for(s = 0; s < 4; s++) {
            r1 = chromaOrigins[s];
            r2 = r1+64;
            r4 = r1+80;
            r3 = r1+16;
            int sum0 = block[r1] + block[r2];
            int diff0 = block[r1] - block[r2];
            int diff1 = block[r3] - block[r4];
            int sum1 = block[r3] + block[r4];
            // All sixteen inputs reach scratch before any write to block, which makes the in-place
            // output possible.
            scratch[out++] = sum0 + sum1;
            scratch[out++] = diff0 + diff1;
            scratch[out++] = diff0 - diff1;
            scratch[out++] = sum0 - sum1;
        }
        // The second pass combines scratch entries s, 4+s, 8+s and 12+s, and writes to origin + 0,
        // 32, 128 and 160 for origins 0, 16, 64 and 80.
        for(s = 0; s < 4; s++) {
            int sum0 = scratch[s] + scratch[quadIndexB[s]];
            int diff0 = scratch[s] - scratch[quadIndexB[s]];
            int diff1 = scratch[quadIndexA[s]] - scratch[quadIndexC[s]];
            int sum1 = scratch[quadIndexA[s]] + scratch[quadIndexC[s]];
            int dst = blockOrigins[s];
            // The +128 rounds the >> 8. For example, a lone coefficient of 1 at index 0 with scale
            // 256 puts 1 in all sixteen positions.
            block[dst] = (short) (((sum0 + sum1)*scale + 128) >> 8);
            block[32+dst] = (short) (((diff0 + diff1)*scale + 128) >> 8);
            block[128+dst] = (short) (((diff0 - diff1)*scale + 128) >> 8);
            block[160+dst] = (short) (((sum0 - sum1)*scale + 128) >> 8);
        }
    }
}
