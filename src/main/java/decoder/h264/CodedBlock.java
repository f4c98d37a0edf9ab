/*
 * Mutable holder pairing a block index with two signed byte levels, stored unchanged.
 */
package decoder.h264;

final class CodedBlock {
    int blockIndex;
    byte levelA;
    byte levelB;

    public CodedBlock(int blockIndex, byte levelA, byte levelB) {
        this.blockIndex = blockIndex;
        this.levelA = levelA;
        this.levelB = levelB;
    }
}
