package decoder.mp4;

/**
 * Default table filler
 */
public final class DefaultTableFiller extends PredictionDecoder {

    /**
     * Copies the default table into the passed block.
     *
     * @param block
     */
    @Override
    protected final void clearBlock(short[] block) {
        // Copies 6 * 64 = 384 shorts, so both the source and block must hold at least that many.
        System.arraycopy(VlcTables.defaultBlock, 0, block, 0, 6 * 64);
    }
}
