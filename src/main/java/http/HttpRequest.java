package http;

/**
 * Holds request settings. Nothing is checked or copied when a value is set.
 */
public final class HttpRequest
{
  /**
   * Defaults are GET, path "/", port 80 and no body. The host stays null until it is set.
   */
  private String method = "GET", host = null, path = "/", body = null;
  private int port = 80;
  /**
   * Its header is fixed when prepare runs, so reusing the object resends the same nonce, nc and
   * cnonce.
   */
  private AuthChallenge auth = null;

  /**
   * Set http method
   */
  public final void setMethod(String method) { this.method = method; }
  /**
   * Set host name
   */
  public final void setHost(String host) { this.host = host; }
  /**
   * Set port
   */
  public final void setPort(int port) { this.port = port; }
  /**
   * Set the request path
   */
  public final void setPath(String path) { this.path = path; }
  /**
   * Set the request body
   */
  public final void setBody(String body) { this.body = body; }
  /**
   * HTTP authentication if needed.
   */
  public final void setAuth(AuthChallenge auth) { this.auth = auth; }

  /**
   * Get http method
   */
  public final String getMethod() { return method; }
  /**
   * Get host name
   */
  public final String getHost() { return host; }
  /**
   * Get port
   */
  public final int getPort() { return port; }
  /**
   * Get the request path
   */
  public final String getPath() { return path; }
  /**
   * Get the request body
   */
  public final String getBody() { return body; }
  /**
   * Get the authentication object.
   */
  public final AuthChallenge getAuth() { return auth; }
}
