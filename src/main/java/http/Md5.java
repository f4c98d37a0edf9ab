package http;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 over java.security.MessageDigest.
 */
public final class Md5
{
  private final MessageDigest md;

  public Md5()
  {
    try {
      md = MessageDigest.getInstance("MD5");
    } catch(NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * digest length in bytes
   */
  public static int getDigestLength() { return 16; }

  public final void update(byte[] src, int offset, int length)
  {
    md.update(src, offset, length);
  }

  /**
   * Writes the digest to out at offset and starts a new digest.
   */
  public final void digest(byte[] out, int offset)
  {
    System.arraycopy(md.digest(), 0, out, offset, 16);
  }
}
