package decoder.mp4;

/**
 * Keeps, for each of six blocks, its scaled DC value and the first row and first column of its 8x8
 * values.
 */
public final class PredictionFilter {

	public byte blockType;
	public byte quantiser;
	/**
	 * Per block: index 0 is the DC, 1 to 7 the first row after DC, 8 to 14 the first column after
	 * DC.
	 */
	public short[][] history = new short[6][15];
	private int i;
	private int k;

	// adds the prediction to the first row or column of the block and keeps
	// its clamped DC value, first row and first column in history
	public final void updateFilter(int block, short[] predictionVal, int offIdx,
			int dcScaler,
			short[] prediction, byte[] predModes) {
		predictionVal[offIdx] += prediction[0];
		// Only DC is stored multiplied by dcScaler and clamped to -2048..2047; row and column
		// entries are stored unscaled.
		history[block][0] = (short) (predictionVal[offIdx] * dcScaler);
		if (history[block][0] < -0x800) {
			history[block][0] = -0x800;
		} else if (history[block][0] > 0x7ff) {
			history[block][0] = 0x7ff;
		}
		// The block is row-major with stride 8 from offIdx: mode 1 adds along the first row, mode
		// 2 down the first column, and any other mode adds only DC.
		if (predModes[block] == 1) {
			for (i = 1; i < 8; i++) {
				k = offIdx + i;
				predictionVal[k] += prediction[i];
				history[block][i] = predictionVal[k];
				history[block][i + 7] = predictionVal[offIdx + (i * 8)];
			}
		} else if (predModes[block] == 2) {
			for (i = 1; i < 8; i++) {
				k = offIdx + (i * 8);
				predictionVal[k] += prediction[i];
				history[block][i] = predictionVal[offIdx + i];
				history[block][i + 7] = predictionVal[k];
			}
		} else {
			for (i = 1; i < 8; i++) {
				history[block][i] = predictionVal[offIdx + i];
				history[block][i + 7] = predictionVal[offIdx + (i * 8)];
			}
		}
	}
}
