package http;

/**
 * Transport for device types 1 and 4. No window gives it an address, so it
 * has no stream to open.
 */
public final class CameraController extends DeviceChecker
{
  /**
   * error response: no address is known
   */
  public final HttpResponse startVideo() { return new HttpResponse(2); }

  public final void stop() { close(); }

  public final void forceKick() { close(); }
}
