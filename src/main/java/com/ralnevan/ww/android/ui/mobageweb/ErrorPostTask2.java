/*
 * Stores a session and an exception for a later Timer run, then passes itself to an
 * ErrorPostRunnable2 posted on the owner's handler, which reads both fields on that handler's
 * thread.
 */
package com.ralnevan.ww.android.ui.mobageweb;

import com.facebook.Session;

import java.util.TimerTask;

final class ErrorPostTask2 extends TimerTask
{
  final Session session;
  final Exception exception;
  final FacebookHandler.ErrorPostHandler owner;

  ErrorPostTask2(FacebookHandler.ErrorPostHandler owner, Exception exception, Session session)
  {
    this.owner = owner;
    this.exception = exception;
    this.session = session;
  }

  // Hands the error over to the owner's handler thread
  public final void run()
  {
    this.owner.handler.post(new ErrorPostRunnable2(this));
  }
}
