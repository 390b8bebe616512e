/*
 * Routes WebSocket open, message and close events to the DebugSession whose registry key is the
 * last path segment of the request URI. Each handler drops the event when the lookup returns null.
 * When unlicensed and a time, count or internet limit is reached, the lookup tells the debug
 * session, sends the socket an Inspector.detached message, closes it and returns null.
 */
package org.priritec;

public final class SessionRouter extends DevToolsPageHandler
{
  private SessionRegistry registry;

  public SessionRouter(SessionRegistry registry)
  {
    this.registry = registry;
  }

  @Override
  public final void onSessionClosed(WebSocketSession session)
  {
    DebugSession debugSession = findSession(session);
    if (debugSession != null)
      debugSession.onSessionClosed(session);
  }

  @Override
  public final void onMessage(WebSocketSession session, String message)
  {
    DebugSession debugSession = findSession(session);
    if (debugSession != null)
      debugSession.onMessage(session, message);
  }

  @Override
  public final void onOpen(WebSocketSession session)
  {
    DebugSession debugSession = findSession(session);
    if (debugSession != null)
      debugSession.onOpen(session);
  }

  // Looks up the debug session by the last path segment of the request URL;
  // without a license, limited sessions are detached and closed.
  private DebugSession findSession(WebSocketSession wsSession)
  {
    String url = wsSession.request.uri();
    // For a URI such as /devtools/abc, lastIndexOf('/') + 1 gives the index of 'a', so the key is
    // abc; a URI with no slash gives index 0 and the whole URI becomes the key.
    String key = url.substring(url.lastIndexOf('/') + 1);
    DebugSession session = registry.getSession(key);

    if (!LicenseManager.isLicensed())
    {
      // An already closed socket maps to no session when unlicensed, so events from it are not
      // forwarded.
      if (wsSession.closed)
        session = null;
      else if (DebugSession.isSessionTimeLimitReached() || DebugSession.isSessionCountLimitReached() || DebugSession.isInternetUnavailable())
      {
        String msg = "";
        // The checks go in order (count limit, then time limit, then internet), so only the first
        // matching reason becomes the message.
        if (DebugSession.isSessionCountLimitReached())
          msg = "No license found, the number of pririTec sessions is limited to 3 within 12 hours.";
        else if (DebugSession.isSessionTimeLimitReached())
          msg = "No license found, pririTec sessions are limited to 2 minutes. Restart pririTec and/or your app.";
        else if (DebugSession.isInternetUnavailable())
        {
          msg = "No internet connection available, pririTec will terminate.";
        }

        Log2.warn("DebugSession", msg);

        session.sendMessage("GlobalSessionLimitReached", new Params().put("msg", msg));

        // kill session
        try
        {

          wsSession.sendText(new JsonBuilder().object().key("method").value(
            "Inspector.detached").key("params").object().key("reason").value(msg).endObject().endObject().
            toString());
        }
        catch (SendException e)
        {
          // nop
        }
        // The socket is closed even when sending the detach message failed.
        wsSession.close();
        session = null;
      }
    }

    return session;
  }
}
