/*
 * Encodes a string's default-charset bytes as standard Base64 with '=' padding, turning each three
 * input bytes into four output characters. encode is the entry point and hands the bytes to
 * encodeBytes.
 */
package http;

public final class Base64
{
  private static final String ALPHABET =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

  private static String encodeBytes(byte[] src)
  {
    StringBuffer encoded = new StringBuffer();
    int i = 0, c = 0;
    for (i = 0; i < src.length - src.length % 3; i += 3) {
      // Shifts come before masks here, and each mask strips the sign bits Java carries on negative
      // bytes, which keeps every index within 0..63.
      c = src[i] >> 2 & 0x3f;
      encoded.append(ALPHABET.charAt(c));
      c = ((src[i] & 0x3) << 4) + (src[i + 1] >> 4 & 0xf);
      encoded.append(ALPHABET.charAt(c));
      c = ((src[i + 1] & 0xf) << 2) + (src[i + 2] >> 6 & 0x3);
      encoded.append(ALPHABET.charAt(c));
      c = src[i + 2] & 0x3f;
      encoded.append(ALPHABET.charAt(c));
      // Because i steps by 3, the first break comes after the group at i=54, which is 76 output
      // characters, and later ones after every further 168 input bytes.
      if ((i + 2) % 56 == 0) encoded.append("\r\n");
    }

    if (src.length % 3 != 0) {
      // Example: "Ma" leaves two bytes, which give T, W and E plus "=", so the result is "TWE=".
      if (src.length % 3 == 2) {
        c = src[i] >> 2 & 0x3f;
        encoded.append(ALPHABET.charAt(c));
        c = ((src[i] & 0x3) << 4) + (src[i + 1] >> 4 & 0xf);
        encoded.append(ALPHABET.charAt(c));
        c = (src[i + 1] & 0xf) << 2;
        encoded.append(ALPHABET.charAt(c));
        encoded.append("=");
      } else {
        if (src.length % 3 == 1) {
          c = src[i] >> 2 & 0x3f;
          encoded.append(ALPHABET.charAt(c));
          c = (src[i] & 0x3) << 4;
          encoded.append(ALPHABET.charAt(c));
          encoded.append("==");
        }
      }
    }
    return encoded.toString();
  }
  
  public static String encode(String src)
  {
    return encodeBytes(src.getBytes());
  }
}
