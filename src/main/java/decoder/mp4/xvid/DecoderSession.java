/*
 * Builds a zero-size decoder and a config, keeping only the ColorConverter.
 */
package decoder.mp4.xvid;

public final class DecoderSession {
   private ColorConverter converter;

   public DecoderSession() {
      new XvidDecoder(0, 0);
      new Config();
      this.converter = new ColorConverter();
   }
}
