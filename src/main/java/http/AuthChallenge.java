/*
 * Builds the value of an HTTP Authorization header from a server's WWW-Authenticate challenge plus
 * a username and password. prepare first runs parseChallenge, which picks the scheme and keeps the
 * challenge text from the scheme name onward. It then appends either a Base64 credential for Basic
 * or an MD5 digest response for Digest and X-Digest. The result is read through getAuthorization,
 * which stays an empty string until prepare has run.
 */
package http;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Random;
import utility.StringParser;

/**
 * Handle HTTP authentication for basic, digest and x-digest schemes.
 *
 */
public final class AuthChallenge
{
  /**
   * Positions are the scheme indexes used by prepare's switch: 0 Basic, 1 Digest, 2 X-Digest. Each
   * name keeps its trailing space, so it marks a whole word in parseChallenge and also separates
   * the scheme from its parameters in the built header.
   */
  private static String schemes[] = {
      "Basic ",
      "Digest ",
      "X-Digest "
  };

  private String uri = null, method = null;
  private String challenge = null;
  private String username = null, password = null;
  private int schemeIndex = -1;
  private String authorization = "";

  /**
   * Get the scheme index
   */
  public final int getSchemeIndex() { return schemeIndex; }

  /**
   * Get the authorization header
   */
  public final String getAuthorization() { return authorization; }

  /**
   * Determine authentication scheme according to challenge first and
   * then create response header using given username and password
   */
  public final void prepare(String challenge, String username,
      String password, String uri, String method) throws IOException, GeneralSecurityException
  {
    parseChallenge(challenge);
    this.username = username;
    this.password = password;
    // The header starts with the scheme name found in the challenge, so the reply names the same
    // scheme the server offered.
    authorization = schemes[schemeIndex];
    switch(schemeIndex) {
      case 0: // Basic
        authorization += buildBasicHeader();
        break;
      case 1: // Digest
      case 2: // X-Digest
        this.uri = uri;
        this.method = method;
        authorization += buildDigestHeader();
        break;
      default:
        break;
    }
  }

  // check auth challenge and then determine scheme type
  private void parseChallenge(String c) throws IOException
  {
    if(c == null) {
      throw new IOException("Missing authentication challenge");
    }

    int index = 0, scheme = index;
    c = c.trim();
    // Schemes are tried in array order, and only the first occurrence of each name is checked. For
    // "X-Digest realm=...", Basic is absent and "Digest " is found at index 2 but preceded by '-',
    // so the loop goes on and stops at X-Digest at index 0.
    for(scheme = 0; scheme < 3; scheme++) {
      index = c.indexOf(schemes[scheme]);
      // whole names only: the "Digest " in "X-Digest " is no Digest
      if(index == 0 || index > 0 && " ,".indexOf(c.charAt(index - 1)) != -1) break;
    }
    // CameraClient.login matches this exact message to report a wrong scheme, so the text must
    // stay as it is.
    if(scheme == 3) {
      throw new IOException("Wrong authentication challenge");
    }

    // only can be from 0 to 2
    schemeIndex = scheme;
    challenge = c.substring(index, c.length());
  }

  // create authorization digest header using MD5 as digest algorithm
  private String buildDigestHeader() throws IOException, GeneralSecurityException
  {
    StringBuffer response = new StringBuffer("");
    String realm = StringParser.extractBetween(challenge, "realm", "=\"", "\""),
           nonce = StringParser.extractBetween(challenge, "nonce", "=\"", "\""),
           qop = StringParser.extractBetween(challenge, "qop", "=\"", "\""),
           algorithm = StringParser.extractBetween(
                challenge, "algorithm", "=\"", "\""),
           ha1, ha2, respDigest, cnonce;

    // digest(buf, 0, len) completes a hash and resets the MessageDigest, so this one instance
    // serves all three hashes in turn.
    MessageDigest digest = MessageDigest.getInstance("MD5"); int length = digest.getDigestLength();
    byte bHa1[] = new byte[length],
        bHa2[] = new byte[length],
        bResp[] = new byte[length];
  
    // HA1 hashes username:realm:password. getBytes uses the platform default charset, so the hash
    // of non-ASCII credentials depends on that charset.
    String temp = username + ":" + realm + ":" + password;
    byte src[] = temp.getBytes(); 
    digest.update(src, 0, src.length);
    digest.digest(bHa1, 0, length);
    ha1 = HexFormat.of().formatHex(bHa1);

    temp = method + ":" + uri;
    src = temp.getBytes(); 
    digest.update(src, 0, src.length);
    digest.digest(bHa2, 0, length);
    ha2 = HexFormat.of().formatHex(bHa2);

    // random client nonce
    Random ran = new Random();
    long l = ran.nextLong();
    // Negation makes a negative draw positive, except Long.MIN_VALUE, which overflows to itself.
    if(l < 0) l = -l;
    cnonce = Long.toString(l);

    // The response hash takes the qop=auth form HA1:nonce:nc:cnonce:auth:HA2. The nonce count
    // 00000001 used here must match the nc value written into the header below.
    temp = ha1 + ":" + nonce + ":00000001:" +
        cnonce + ":auth:" + ha2;
    src = temp.getBytes(); 
    digest.update(src, 0, src.length);
    digest.digest(bResp, 0, length);
    respDigest = HexFormat.of().formatHex(bResp);

    response.append("username=\"").append(username).append("\", ");
    response.append("realm=\"").append(realm).append("\", ");
    response.append("qop=\"").append(qop).append("\", ");
    response.append("algorithm=\"").append(algorithm).append("\", ");
    response.append("uri=\"").append(uri).append("\", ");
    response.append("nonce=\"").append(nonce).append("\", ");
    response.append("nc=00000001").
        append(", ");
    response.append("cnonce=\"").append(cnonce).append("\", ");
    response.append("response=\"").append(respDigest).append("\"");
    return response.toString();
  }

  // just base64 encode the credential without any encrypt, then return
  private String buildBasicHeader()
  {
    // If encoding throws, the message is printed and the empty string is kept, so the header
    // becomes just "Basic ".
    String auth = "";
    try {
      auth = Base64.encode(username + ":" + password);
    } catch(Exception e) {
      System.out.println(e.getMessage());
    }
    return auth;
  }
}
