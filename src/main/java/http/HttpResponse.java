package http;

import java.io.InputStream;
import java.util.Map;

/**
 * An HTTP answer (status, headers, text body or open stream), or an error
 * code when there was no answer.
 */
public final class HttpResponse
{
  private int errorCode = 0, statusCode = 0;
  private Map<String, String> headers = null;
  private String body = null;
  private InputStream stream = null;

  HttpResponse(int errorCode) { this.errorCode = errorCode; }

  HttpResponse(int statusCode, Map<String, String> headers, String body,
      InputStream stream)
  {
    this.statusCode = statusCode;
    this.headers = headers;
    this.body = body;
    this.stream = stream;
  }

  /**
   * true when there was no answer
   */
  public final boolean isError() { return errorCode != 0; }

  /**
   * error code, 0 when there was an answer
   */
  public final int getErrorCode() { return errorCode; }

  /**
   * HTTP status code
   */
  public final int getStatusCode() { return statusCode; }

  /**
   * whole body as text
   */
  public final String getBody() { return body; }

  /**
   * header value, name in any case; null when absent
   */
  public final String getHeader(String name)
  {
    return headers == null ? null : headers.get(name);
  }

  /**
   * open body stream of execute()
   */
  public final InputStream getStream() { return stream; }
}
