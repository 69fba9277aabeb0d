package com.ralnevan.global.android.notification;

import java.util.Observable;
import java.util.Observer;

/**
 * An observer for handling callbacks from the Notification Center, and invoking the callback
 * required by the caller.
 * 
 * @platforms android
 */
final class CallbackObserver implements Observer
{
  /**
   * @platforms android
   */
  private NotificationCenter.INotificationCenterCallback callback = null;

  /**
   * @param callback
   *          INotificationCenterCallback
   * @platforms android
   */
  public CallbackObserver(NotificationCenter.INotificationCenterCallback callback)
  {
    this.callback = callback;
  }

  /**
   * update
   * 
   * @platforms android
   */
  @Override
  public final void update(Observable observable, Object data)
  {
    // data must be a Notification; any other object makes this cast throw. The callback runs on
    // whichever thread posts the notification.
    callback.onNotificationReceived((Notification) data);
  }

}
