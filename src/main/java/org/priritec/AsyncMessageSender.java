/*
 * Runs one session.sendMessage call as a Runnable, so the send can happen on another thread; a
 * SendException is logged under DebugServer and not rethrown.
 */
package org.priritec;

final class AsyncMessageSender implements Runnable
{
  private DebugSession session;
  private String method;
  private Params params;

  AsyncMessageSender(DebugSession session, String method, Params params)
  {
    this.session = session;
    this.method = method;
    this.params = params;
  }

  @Override
  public final void run()
  {
    try
    {
      session.sendMessage(method, params);
    }
    catch (SendException ignore)
    {
      Log2.error("DebugServer", "sendMessageAsync failed");
    }
  }
}
