package http;

public final class Hex
{
  private static final char DIGITS[] = "0123456789abcdef".toCharArray();

  /**
   * lowercase hex digits of data
   */
  public static char[] encode(byte[] data)
  {
    char out[] = new char[data.length * 2];
    for(int i = 0; i < data.length; i++) {
      out[2 * i] = DIGITS[data[i] >> 4 & 0xf];
      out[2 * i + 1] = DIGITS[data[i] & 0xf];
    }
    return out;
  }
}
