package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Plain HTTP transport over java.net.HttpURLConnection: text requests, and
 * the one open stream of execute() that close() ends.
 */
public class DeviceChecker
{
  /**
   * Both in milliseconds: 10 s to connect and 30 s per read for text requests. execute() passes 0
   * instead, which HttpURLConnection takes as no read limit.
   */
  private static final int CONNECT_TIMEOUT = 10000, READ_TIMEOUT = 30000;

  /**
   * Volatile so that close(), called from another thread, sees the connection execute() stored.
   */
  private volatile HttpURLConnection streamConnection = null;

  /**
   * 0 when the host can be used (a port not set becomes 80), 11 when the
   * host name does not resolve
   */
  public final int resolveAddress(HttpRequest req)
  {
    // The default port is written into the request before the host is checked, so even a request
    // that gets 11 leaves here with port 80.
    if(req.getPort() <= 0) req.setPort(80);
    if(req.getHost() == null || req.getHost().length() == 0) return 11;
    try {
      // The address is discarded. Only whether the lookup throws matters, and UnknownHostException
      // is an IOException.
      InetAddress.getByName(req.getHost());
    } catch(IOException e) {
      return 11;
    }
    return 0;
  }

  // a connection for the request, not yet sent
  private static HttpURLConnection open(HttpRequest req, int readTimeout)
      throws IOException
  {
    URL url = new URL("http", req.getHost(), req.getPort(), req.getPath());
    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
    // Redirects are not followed, so a 3xx status reaches the caller as it is. execute() treats it
    // as an error.
    conn.setInstanceFollowRedirects(false);
    conn.setConnectTimeout(CONNECT_TIMEOUT);
    conn.setReadTimeout(readTimeout);
    // An unknown method throws ProtocolException, an IOException, which both callers turn into
    // error code 2.
    conn.setRequestMethod(req.getMethod());
    if(req.getAuth() != null) {
      conn.setRequestProperty("Authorization", req.getAuth().getAuthorization());
    }
    return conn;
  }

  /**
   * Sends the request and reads the whole answer as text; error code 2
   * when no connection can be made.
   */
  final HttpResponse fetchText(HttpRequest req)
  {
    HttpURLConnection conn = null;
    try {
      conn = open(req, READ_TIMEOUT);
      // This sends the request and reads the status line.
      int status = conn.getResponseCode();
      // HttpURLConnection throws on getInputStream for 4xx and 5xx
      InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      // The error stream is null when the answer has no body, which leaves the text empty.
      if(in != null) {
        try {
          in.transferTo(body);
        } finally {
          in.close();
        }
      }
      // The body is decoded as UTF-8 whatever charset the answer names.
      return new HttpResponse(status, headers(conn),
          body.toString(StandardCharsets.UTF_8), null);
    } catch(IOException | IllegalArgumentException e) {
      if(conn != null) conn.disconnect();
      return new HttpResponse(2);
    }
  }

  /**
   * Sends the request and keeps the body open for getStream(); any status
   * but 200, or no connection, is an error.
   */
  public final HttpResponse execute(HttpRequest req)
  {
    HttpURLConnection conn = null;
    try {
      // Read timeout 0: reads of the open stream block until data comes or close() disconnects.
      conn = open(req, 0);
      // Any status but 200, 3xx included, closes the connection at once and is reported as code 2.
      if(conn.getResponseCode() != 200) {
        conn.disconnect();
        return new HttpResponse(2);
      }
      // Stored before the stream is handed out so close() can end it. Only the latest connection
      // is kept.
      streamConnection = conn;
      return new HttpResponse(200, headers(conn), null, conn.getInputStream());
    } catch(IOException | IllegalArgumentException e) {
      if(conn != null) conn.disconnect();
      return new HttpResponse(2);
    }
  }

  /**
   * Closes the connection execute() opened.
   */
  public final void close()
  {
    HttpURLConnection conn = streamConnection;
    // Cleared before disconnecting, so a second close() finds null and does nothing.
    streamConnection = null;
    if(conn != null) conn.disconnect();
  }

  // one value of each header, as getHeaderField gives it; names in any case
  private static Map<String, String> headers(HttpURLConnection conn)
  {
    // Case-insensitive keys, so a lookup of "content-type" finds "Content-Type".
    Map<String, String> map = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    for(String name : conn.getHeaderFields().keySet()) {
      // getHeaderFields keys the status line under null, so it is left out. For a repeated header,
      // getHeaderField gives the last value.
      if(name != null) map.put(name, conn.getHeaderField(name));
    }
    return map;
  }
}
