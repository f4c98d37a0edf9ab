package decoder.h264;

public final class ScalingState {

    public PlaneBuffers context;
    public int mbX;
    public int mbY;
    public int mbWidth; // macroblocks per row
    public int width;
    public int height;
    public int stride;
    public int offsetX;
    public int stepX;
    public int stepY;
    public byte mode;
    public int baseX;
    public int baseY;
    public boolean ready;
    public int[] xOffsets; // i * stepX for i = 0..16
    public int[] yOffsets; // i * stepY for i = 0..16

    public ScalingState() {
        this.context = new PlaneBuffers();
        this.xOffsets = new int[17];
        this.yOffsets = new int[17];
        this.ready = false;
    }

    // Precomputes the multiples of the horizontal and vertical steps
    public final void computeOffsets() {
        // After construction both tables hold zeros until this runs, and it must be run again
        // whenever stepX or stepY change. Index 16 gives the full span: stepX = 2 yields 0, 2,
        // ..., 32.
        for (int i = 0; i < 17; i++) {
            this.xOffsets[i] = i * this.stepX;
            this.yOffsets[i] = i * this.stepY;
        }
    }
}
