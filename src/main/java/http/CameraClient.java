/*
 * Drives a camera's HTTP command interface and reports results as numeric error codes rather than
 * exceptions. login performs a challenge-and-response GET on /auth/login and, on success, keeps
 * the authenticated request and the parsed login state in fields. Every later command goes through
 * executeCommand, which refuses to send unless that state is loaded, reuses the kept host and
 * port, and adds the session id as THREAD_ID. Depending on a per-command selector, executeCommand
 * also stores results in shared fields: dvr times, titles, event list and channel settings.
 * getCameraTitle works without a login, but getVideoStream needs one.
 */
package http;

import parser.Bookmark;
import parser.EventListParser;
import parser.LoginParser;
import parser.SettingsParser;
import utility.StringParser;

/**
 * Client for the camera's HTTP command interface: login, channel and
 * playback commands and the video stream request.
 */
public final class CameraClient extends DeviceChecker
{
  /**
   * Filled by getPlaybackTime through executeCommand; set to 0 when the device reports no time or
   * an empty one.
   */
  private long dvrStart = 0L, dvrEnd = 0L;
  private int titleCount = 0;
  /**
   * Holds up to 16 titles. Only the first titleCount entries come from the latest parse; later
   * slots keep older values.
   */
  private String titles[] = new String[16];
  
  /**
   * The request from the last successful login, used as the source of host and port for commands.
   * It is null until the first login and again after a force kick.
   */
  private HttpRequest request = null;

  private LoginParser loginState = new LoginParser();
  /**
   * Cleared on each successful login and replaced only by a successful event-list parse in
   * executeCommand.
   */
  private EventListParser eventList = new EventListParser();
  private SettingsParser channelInfo = new SettingsParser();

  /**
   * dvr start time
   */
  public final long getDvrStart() { return dvrStart; }

  /**
   * dvr end time
   */
  public final long getDvrEnd() { return dvrEnd; }

  /**
   * title count
   */
  public final int getTitleCount() { return titleCount; }
 
  /**
   * title at position i
   */
  public final String getTitle(int i) { return titles[i]; }

  /**
   * login status
   */
  public final LoginParser getLoginState() { return loginState; }
     
  /**
   * get event list
   */
  public final EventListParser getEventList() { return eventList; }


  public final int getCameraTitle(Bookmark mark, boolean save)
  {
    HttpRequest req = new HttpRequest();
    int ret = 0;

    req.setHost(mark.getAddress());
    req.setPort(mark.getPort());
    // A non-zero result from address resolution is returned as this method's error code.
    ret = resolveAddress(req);
    if(ret != 0) return ret;

    try {
      req.setMethod("GET");
      req.setPath("/info.get?CAMERA_TITLE");
      HttpResponse response = fetchText(req);
      if(response.isError()) {
        return response.getErrorCode();
      } else {
        switch(response.getStatusCode()) {
          case 200: // OK
          {
            String data = response.getBody();
            if(data != null) {
              // A 200 whose body lacks the CAMERA_TITLE key counts as not found (12); a null body
              // skips this check.
              if(data.indexOf("CAMERA_TITLE") == -1) {
                return 12;
              }
            }
            String title = StringParser.extractValue(data, "CAMERA_TITLE");
            // comma separated titles, at most 16
            int fromIndex = 0, findIndex = 0, i = 0;
            // Only text followed by a comma is kept: "A,B,C" gives titles A and B with a count of
            // 2, and "A,B," gives the same result.
            while(true) {
              if(i == 16) break;
              if((findIndex = title.indexOf(",", fromIndex)) == -1) break;

              titles[i] = title.substring(fromIndex, findIndex);
              fromIndex = findIndex + 1;
              i++;
            }
            titleCount = i;

            // With save set, the bookmark takes the request's host and port after a successful
            // query.
            if(save) {
              mark.setAddress(req.getHost());
              mark.setPort(req.getPort());
            }

            break;
          }
          case 403: // Forbidden
            ret = 47;
            break;
          case 404: // Not found
            ret = 12;
            break;
          default:
            ret = 48;
            break;
        }
      }
    } catch(Exception e) {
        // Any exception, including one raised while splitting the body, reports 48.
        ret = 48;
    }

    return ret;
  }

  /**
   * Try login to remote camera.
   * @return API error code
   *
   */
  public final int login(Bookmark mark, boolean save)
  {
    HttpRequest req = new HttpRequest();
    int err = 0;

    req.setHost(mark.getAddress());
    req.setPort(mark.getPort());
    err = resolveAddress(req);
    if(err != 0) return err;

    String challenge = null;
    try {
      // begin to send the first request to get the challenge
      String uri = "/auth/login";
      req.setMethod("GET");
      req.setPath(uri);
      HttpResponse response = fetchText(req);
      // return error code by responding status
      if(response.isError()) {
        // Error code 2 from the first fetch is reported as 26; other fetch errors pass through
        // unchanged.
        if(response.getErrorCode() == 2) {
          return 26;
        }
        return response.getErrorCode();
      } else {
        // Only a 401 leads on to authentication. Even a 200 to the unauthenticated request falls
        // to the default case and yields 12.
        switch(response.getStatusCode()) {
          case 401: // Unauthorized
            // get the authenticate challenge from response header
            if((challenge =
                response.getHeader("www-authenticate")) != null) {
              AuthChallenge auth = new AuthChallenge();
              // prepare throws on an unknown scheme, and the catch below maps that exception to
              // 21.
              auth.prepare(challenge, mark.getUsername(), mark.getPassword(),
                  uri, "GET");
              // attach the auth challenge to the previous request
              req.setAuth(auth);
              // send the second request
              response = fetchText(req);
              // return error code by responding status
              if(response.isError()) {
                err = response.getErrorCode();
              } else {
                switch(response.getStatusCode()) {
                  case 200: // OK
                    // succeed
                    break;
                  case 401: // Unauthorized
                    // authenticating failed
                    err = 22;
                    break;
                  default:
                    err = 23;
                    break;
                }
              }
            } else {
              err = 21;
            }
            break;
          case 404: // Not found
            err = 12;
            break;
          default:
            err = 12;
            break;
        }
      }

      // all is fine, then parse the login status
      if(err == 0) {
        LoginParser login = new LoginParser();
        // The login body's parse result maps to API codes: 1 and unknown values give 24, 2 gives
        // 25, 3 gives 27, 4 gives 22 and 5 gives 28.
        switch(login.parse(response.getBody())) {
          case 0:
            // succeed
            break;
          case 1:
            err = 24;
            break;
          case 2:
            err = 25;
            break;
          case 3:
            err = 27;
            break;
          case 4:
            err = 22;
            break;
          case 5:
            err = 28;
            break;
          default:
            err = 24;
            break;
        }

        // may update the current status and login result
        if(err == 0) {
          // keep the request and login state only when succeed
          request = req;
          // Fields change only after full success, so a failed login leaves an earlier session's
          // request and state intact.
          loginState = login;
          // reset the event list and channel setting for new login
          eventList.clear();
          channelInfo.reset();

          if(save) {
            mark.setAddress(request.getHost());
            mark.setPort(request.getPort());
          }
        }
      }

    } catch(Exception e) {
      // The message text identifies parseChallenge's unknown-scheme failure. Every other
      // exception, such as a missing MD5 algorithm, gives 23.
      if("Wrong authentication challenge".equals(e.getMessage())) {
        err = 21;
      } else {
        err = 23;
      }
    }
    return err;
  }

  // asks the server to drop this session, then forgets the local login
  public final void forceKick()
  {
    // Without a loaded login there is no session id to drop.
    if(!loginState.isLoaded()) {
      return;
    }
    
    StringBuilder allCmd = new StringBuilder();
    allCmd.append("/Forcekick.set?ITSELF");
    allCmd.append("&THREAD_ID=").append(loginState.getSessionId());

    // Selector 1 makes executeCommand clear the kept request and reset the login state once the
    // fetch returns, whether or not the server accepted the command.
    executeCommand("force kick", 32, 1, false, allCmd.toString(), null);
  }

  public final int setBandwidth(String bandwidth)
  {
    StringBuilder allCmd = new StringBuilder();
    allCmd.append("/bandwidth.set?");
    // The text is appended verbatim as the query, so the caller must supply its parameters already
    // formatted.
    allCmd.append(bandwidth);
    allCmd.append("&THREAD_ID=").append(loginState.getSessionId());
    
    return executeCommand("set bandwidth",
                          33,
                          6,
                          false, allCmd.toString(), null);
  }

  public final int setPlaybackChannel(int from, int to)
  {
    StringBuilder allCmd = new StringBuilder();
    allCmd.append("/showpbch.set?");
    allCmd.append(buildChannelParams(from, to));
    // No '&' is added before THREAD_ID because buildChannelParams always ends its result with one.
    allCmd.append("THREAD_ID=").append(loginState.getSessionId());

    return executeCommand("set playback channel",
        35,
        4, false, allCmd.toString(), null);
  }

  public final int setPlaybackStartTime(long time)
  {
    StringBuilder allCmd = new StringBuilder();
    allCmd.append("/Playback.set?START");
    allCmd.append("&StartTime=").append(time);
    allCmd.append("&THREAD_ID=").append(loginState.getSessionId());
  
    return executeCommand("set playback start time",
                          36,
                          3,
                          false, allCmd.toString(), null);
  }

  public final int stopPlayback()
  {
    StringBuilder allCmd = new StringBuilder();
    allCmd.append("/Playback.set?STOP");
    allCmd.append("&THREAD_ID=").append(loginState.getSessionId());

    return executeCommand("set playback stop",
                          49,
                          11,
                          false, allCmd.toString(), null);
  }

  public final int pausePlayback()
  {
    StringBuilder allCmd = new StringBuilder();
    allCmd.append("/Playback.set?PAUSE");
    allCmd.append("&THREAD_ID=").append(loginState.getSessionId());

    return executeCommand("set playback pause",
                          50,
                          14,
                          false, allCmd.toString(), null);
  }

  public final int resumePlayback()
  {
    StringBuilder allCmd = new StringBuilder();
    allCmd.append("/Playback.set?RESUME");
    allCmd.append("&THREAD_ID=").append(loginState.getSessionId());

    return executeCommand("set playback resume",
                          51,
                          15,
                          false, allCmd.toString(), null);
  }

  public final int fastForward()
  {
    StringBuilder allCmd = new StringBuilder();
    allCmd.append("/Playback.set?FastForward");
    allCmd.append("&THREAD_ID=").append(loginState.getSessionId());

    return executeCommand("set playback fast forward",
                          52,
                          16,
                          false, allCmd.toString(), null);
  }

  public final int fastBackward()
  {
    StringBuilder allCmd = new StringBuilder();
    allCmd.append("/Playback.set?FastBackward");
    allCmd.append("&THREAD_ID=").append(loginState.getSessionId());

    return executeCommand("set playback fast backward",
                          53,
                          17,
                          false, allCmd.toString(), null);
  }

  public final int getPlaybackEventList(String list)
  {
    StringBuilder allCmd = new StringBuilder();
    allCmd.append("/event.get?");
    allCmd.append(list);
    allCmd.append("&THREAD_ID=").append(loginState.getSessionId());

    return executeCommand("get playback event list",
                          37,
                          9,
                          false, allCmd.toString(), null);
  }

  public final int setPlaybackEvent(int index)
  {
    StringBuilder allCmd = new StringBuilder();
    allCmd.append("/event.set?Index=").append(index);
    allCmd.append("&THREAD_ID=").append(loginState.getSessionId());

    return executeCommand("set playback event",
                          38,
                          7,
                          false, allCmd.toString(), null);
  }

  public final int setChannel(int from, int to)
  {
    StringBuilder allCmd = new StringBuilder();
    allCmd.append("/showch.set?");
    allCmd.append(buildChannelParams(from, to));
    allCmd.append("THREAD_ID=").append(loginState.getSessionId());

    return executeCommand("set channel",
                          46,
                          10,
                          false, allCmd.toString(), null);
  }

  public final int getPlaybackTime()
  {
    StringBuilder allCmd = new StringBuilder();
    allCmd.append("/info.get?PBTime");

    // Unlike the other commands, this one sends no THREAD_ID. Selector 12 makes executeCommand
    // read StartTime and EndTime into dvrStart and dvrEnd.
    return executeCommand("get PB Time",
                          31,
                          12,
                          false, allCmd.toString(), null);
  }

  // get channels list
  private static String buildChannelParams(int from, int to)
  {
    String ret = null;
 
    // A reversed range collapses to the single channel to: (5, 2) gives "ch2=1&".
    if(to < from) {
      from = to;
    }
    
    // A range starting below 1 is shifted to start at 1 with the same width: (0, 3) becomes (1,
    // 4).
    if(from < 1) {
      int width = to - from;
      from = 1; to = from + width;
    }
    
    if(from == to) {
      ret = "ch" + from + "=1&";
    } else {
      ret = "";
      // The upper bound is exclusive: (2, 5) gives "ch2=1&ch3=1&ch4=1&".
      for(int c = from; c < to; c++) {
        ret += "ch" + c + "=1&";
      }
    }

    return ret;
  }

  /*
   * Send a command URL for the logged-in session and check the response,
   * extracting the result for some request codes.
   */
  private int executeCommand(String cmd, int eCode, int sCode,
      boolean auth, String url, String data)
  {
    int err = 0;
    // Every command needs a prior successful login; without one, eCode is returned and nothing is
    // sent.
    if(!loginState.isLoaded()) {
      return eCode;
    }

    HttpRequest req = new HttpRequest();
    // A body switches the request to POST; otherwise HttpRequest's default GET is used.
    if(data != null) req.setMethod("POST");
    req.setHost(request.getHost());
    req.setPort(request.getPort());
    req.setPath(url);
    // Every caller in this class passes false, so commands go out without the login's
    // AuthChallenge.
    if(auth) {
      req.setAuth(request.getAuth());
    }
    if(data != null) {
      req.setBody(data);
    }

    try {
      HttpResponse response = fetchText(req);
      // force kick
      if(sCode == 1) {
        // The session is forgotten even when the server refused. An exception from fetchText skips
        // this branch, though, and the catch then returns eCode with the state kept.
        if(response.isError()) {
          err = eCode;
        } else {
          if(response.getStatusCode() != 200) err = eCode;
        }
        request = null;
        loginState.reset();
        return err;
      }

      // return error code by responding status
      if(response.isError()) {
        // Transport errors give eCode, except for selector 2, which gives 42.
        switch(sCode) {
          case 2:
            return 42;
          default:
            return eCode;
        }
      } else {
        switch(response.getStatusCode()) {
          case 200: // OK
            break;
          case 403: // Forbidden
            // A 403 gives 43 for selector 8 and 47 otherwise. Any other status besides 200 gives
            // eCode.
            switch(sCode) {
              case 8:
                err = 43;
                break;
              default:
                err = 47;
                break;
            }
            break;
          case 404: // Not found
          default:
            err = eCode;
            break;
        }

        if(err != 0) {
          return err;
        }

        String dataStr = response.getBody();
        // do auto extract now
        switch(sCode) {
          case 12:
          {
            if(dataStr != null) {
              if(dataStr.indexOf("StartTime") == -1) {
                return 12;
              }
            }
            // A missing or empty value means no time is set and stores 0. A non-numeric value
            // throws into the catch, which returns eCode, possibly after dvrStart has already been
            // updated.
            String startTime = StringParser.extractValue(dataStr, "StartTime"),
                   endTime = StringParser.extractValue(dataStr, "EndTime");
            // for case dvr time is not set
            if(startTime == null) {
              dvrStart = 0L;
            } else {
              if(startTime.equals("")) dvrStart = 0L;
              else dvrStart = Long.parseLong(startTime);
            }
            // for case dvr time is not set
            if(endTime == null) {
              dvrEnd = 0L;
            } else {
              if(endTime.equals("")) dvrEnd = 0L;
              else dvrEnd = Long.parseLong(endTime);
            }
            break;
          }
          case 0:
          {
            SettingsParser settings = new SettingsParser();
            // Settings are parsed against the current login state and replace channelInfo only on
            // success. A failure returns 44 and keeps the old settings.
            switch(settings.parse(dataStr, loginState)) {
              case 0:
                channelInfo = settings; // update the setting state
                break;
              default:
                return 44;
            }
            break;
          }
          // parse the event list
          case 9:
          {
            EventListParser evlist = new EventListParser();
            // A failed parse returns 45 and keeps the previous event list.
            switch(evlist.parse(dataStr)) {
              case 0:
                eventList = evlist;
                break;
              default:
                return 45;
            }
            break;
          }
          // camera titles
          case 13:
          {
            if(dataStr != null) {
              if(dataStr.indexOf("CAMERA_TITLE") == -1) {
                return 12;
              }
            }
            String title = StringParser.extractValue(dataStr, "CAMERA_TITLE");
            int fromIndex = 0, findIndex = 0, i = 0;
            while(true) {
              if(i == 16) break;
              if((findIndex = title.indexOf(",", fromIndex)) == -1) break;

              titles[i] = title.substring(fromIndex, findIndex);
              fromIndex = findIndex + 1;
              i++;
            }
            titleCount = i;
            break;
          }
          // resend as a STOP command for the same channel after a second
          case 8:
            // This check ends the recursion, because the rebuilt URL starts with /dome.set?STOP.
            // For example, "/dome.set?MOVE&CH=3" is resent as "/dome.set?STOP&CH=3" after a
            // one-second pause. A URL without "&CH=" makes substring throw, and the catch returns
            // eCode.
            if(!url.startsWith("/dome.set?STOP")) {
              try {
                Thread.sleep(1000L);
              } catch(Exception exception) {}
              // replace the url with an re-constructed fixed url
              String tmp = "/dome.set?STOP" +
                  url.substring(url.indexOf("&CH="), url.length());
              // send new url again
              err = executeCommand(cmd, eCode, sCode, auth, tmp, data);
            }
            break;
          default:
            break;
        }
      }
    } catch(Exception e) {
      err = eCode;
    }
    return err;
  }

  // request the live or playback video stream of one channel, or of all 16
  // channels when ch is -1
  public final HttpResponse getVideoStream(int ch, boolean playback)
  {
    String uri = "/";
    String sid = loginState.getSessionId();
    uri += "video.vdo?";
    if(ch == -1) {
      // A ch of -1 requests channels 1 through 16 in a single URL.
      for(int i = 1; i < 17; i++) {
        uri = uri + "ch" + i + "=1&";
      }
    } else {
      uri = uri + "ch" + ch + "=1&";
    }
    uri = uri + "action=" + (playback ? "playback" : "live") +
        "&THREAD_ID=" + sid;
    // The kept login request is reused with only its path changed, so its host, port and auth all
    // come from the login, which must therefore have succeeded first.
    request.setPath(uri);
    
    return execute(request);
  }

  public final void refreshSession()
  {
    close();
  }
}
