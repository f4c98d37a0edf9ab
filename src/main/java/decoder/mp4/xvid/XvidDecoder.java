/*
 * Sets up decoder state for a given frame size. The constructor fills the shared clamp table and
 * allocates two 4x64 coefficient blocks, which are handed to BlockTables.init. Frame buffers and
 * macroblock arrays are allocated only when both dimensions are positive.
 */
package decoder.mp4.xvid;

public final class XvidDecoder {
   int mbWidth;
   int mbHeight;
   private int paddedWidth;
   private int paddedHeight;
   int width;
   int height;
   short[][] coeffs;
   short[][] prevCoeffs;
   private Macroblock[] prevMacroblocks;
   private Macroblock[] macroblocks;
   private FrameBuffer[] frames;
   boolean valid;

   public XvidDecoder() {
      this(0, 0);
   }

   /**
    * Constructor. Attempts to set the video to the passed resolutions.
    *
    * @param width  int specifying the video width.
    * @param height int specifying the video height.
    */
   public XvidDecoder(int width, int height) {
      new Constants();
      this.frames = new FrameBuffer[2];
      new MotionVector();
      new MotionVector();
      // clipTable is static, so every construction refills the same shared array.
      initClipTable();

      this.coeffs = new short[4][64];
      this.prevCoeffs = new short[4][64];

      this.width = width;
      this.height = height;
      new AbsTable();
      BlockTables.init(coeffs, prevCoeffs);
      // With a zero or negative dimension, the frames entries and both macroblock arrays stay
      // null.
      this.valid = width > 0 && height > 0;

      if (valid) {
         allocateBuffers();
      }
   }

   // Clamps values from -512..511 to -256..255
   private static short[] clipTable;

   static {
      new MotionVector();
      clipTable = new short[1024];
   }

   private static void initClipTable() {
      for (int i = -512; i < 512; i++) {
         // Index 0 (i = -512) holds -256, index 512 holds 0, and index 1023 (i = 511) holds 255.
         clipTable[i + 512] = (short) ((i < -256) ? -256 : ((i > 255) ? 255 : i)); // clamped to -256..255
      }
   }

   private void allocateBuffers() {
      this.prevMacroblocks = null;
      this.macroblocks = null;
      // Adding 15 before the shift rounds up to whole 16-pixel macroblocks: a width of 176 gives
      // 11, and 177 gives 12.
      this.mbWidth = (this.width + 15) >> 4;
      this.mbHeight = (this.height + 15) >> 4;
      int edgeSize = 64;
      // Adds a 64-pixel border on each side: 11 macroblocks give 16*11 + 128 = 304.
      this.paddedWidth = 16 * this.mbWidth + 2 * edgeSize;
      this.paddedHeight = 16 * this.mbHeight + 2 * edgeSize;
      new FrameBuffer(paddedWidth, paddedHeight);
      this.frames[0] = new FrameBuffer(paddedWidth, paddedHeight);
      this.frames[1] = new FrameBuffer(paddedWidth, paddedHeight);
      new FrameBuffer(paddedWidth, paddedHeight);
      new FrameBuffer(paddedWidth, paddedHeight);
      new FrameBuffer(paddedWidth, paddedHeight);
      this.macroblocks = new Macroblock[this.mbWidth * this.mbHeight];
      this.prevMacroblocks = new Macroblock[this.mbWidth * this.mbHeight];
      int x = 0;
      // The do-while runs before its check, which holds because valid dimensions give at least one
      // macroblock.
      do {
         this.macroblocks[x] = new Macroblock();
         this.prevMacroblocks[x] = new Macroblock();
      } while (++x < macroblocks.length);
   }
}
