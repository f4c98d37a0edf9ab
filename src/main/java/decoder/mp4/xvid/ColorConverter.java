/*
 * Builds five 256-entry lookup tables once, at class load. Each entry is a fixed-point coefficient
 * with 13 fractional bits, multiplied by a sample's offset from 16 or 128.
 */
package decoder.mp4.xvid;

public final class ColorConverter {
   public static final int[] yScale = new int[256];
   public static final int[] vToBlue = new int[256];
   public static final int[] uToGreen = new int[256];
   public static final int[] vToGreen = new int[256];
   public static final int[] vToRed = new int[256];

   // Fixed point with 13 fractional bits, rounded.
   private static final short toFixed(double a) {
      return (short) (a * 8192.0 + .5);
   }

   static {
      for (int i = 0; i < 256; i++) {
         // The luma offset is 16, so yScale[16] is 0 and yScale[235] is 9535*219.
         yScale[i] = toFixed(1.164) * (i - 16);
         vToBlue[i] = toFixed(2.018) * (i - 128);
         uToGreen[i] = toFixed(0.391) * (i - 128);
         vToGreen[i] = toFixed(0.813) * (i - 128);
         vToRed[i] = toFixed(1.596) * (i - 128);
      }
   }
}
