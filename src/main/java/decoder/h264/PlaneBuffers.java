package decoder.h264;

/**
 * Manages pixel buffers for a single frame.
 * Holds the luma and chroma planes plus per-macroblock helper arrays.
 */
public final class PlaneBuffers {

    // Frame buffers
    public char[] lumaBuffer;
    public char[] cbBuffer;
    public char[] crBuffer;

    // Per-macroblock helper buffers
    public byte[] pixelBytes;
    public int[] indexTable;
    /**
     * allocate sets this to mbWidth + 1, unlike state.stride, which is the luma width.
     */
    public int stride;

    public boolean dirty;

    private int lumaCapacity = 0;
    private int chromaCapacity = 0;
    private int cachedWidth = 0;
    private int cachedHeight = 0;

    /**
     * Allocate buffers based on state.
     * Planes are reallocated only when they grow; helper arrays when the macroblock dimensions change.
     */
    public final void allocate(ScalingState state) {
        int width = state.width;
        int height = state.height;
        // Rounds up, so width 1921 gives a chroma width of 961.
        int chromaWidth = (width + 2 - 1) >> 1;
        int chromaHeight = (height + 2 - 1) >> 1;

        // The product is checked in long so that width * height below cannot overflow an int.
        if (width < 0 || height < 0 || (long) width * height > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Invalid frame size: " + width + "x" + height);
        }

        final int lumaSize = width * height;
        final int chromaSize = chromaWidth * chromaHeight;

        state.stride = width;
        state.mbX = chromaWidth;

        // Reallocate only if size grew
        if (lumaSize > lumaCapacity || chromaSize > chromaCapacity) {
            // The old planes are dropped before System.gc(), which is only a request, so they can
            // be reclaimed before the new ones are allocated.
            lumaBuffer = null;
            cbBuffer = null;
            crBuffer = null;
            System.gc();

            // New planes start zero-filled; if the size shrinks or stays the same, the old
            // contents remain.
            lumaBuffer = new char[lumaSize];
            cbBuffer = new char[chromaSize];
            crBuffer = new char[chromaSize];

            lumaCapacity = lumaSize;
            chromaCapacity = chromaSize;
        }

        // Allocate helper arrays
        if (cachedWidth != state.mbWidth || cachedHeight != state.mbY) {
            // mbWidth * (mbY + 1) + 1 is the larger product, so it bounds both helper arrays. If
            // both dimensions are zero on the first call, the arrays stay null.
            if (state.mbWidth < 0 || state.mbY < 0
                    || (long) state.mbWidth * ((long) state.mbY + 1) + 1 > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("Invalid macroblock dimensions: " + state.mbWidth + "x" + state.mbY);
            }
            pixelBytes = new byte[state.mbWidth * state.mbY];
            // For example, mbWidth 120 and mbY 68 give 8281 entries, against 8160 in pixelBytes.
            indexTable = new int[state.mbWidth * (state.mbY + 1) + 1];
            stride = state.mbWidth + 1;
            cachedWidth = state.mbWidth;
            cachedHeight = state.mbY;
        }

        // This runs after state.stride and state.mbX are set and after any reallocation.
        state.computeOffsets();
    }
}
