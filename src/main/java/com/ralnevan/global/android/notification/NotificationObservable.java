package com.ralnevan.global.android.notification;

import java.util.Observable;

/**
 * The observers of one notification name.
 * @platforms android
 */
final class NotificationObservable extends Observable
{
  /**
   * Hands the notification to every observer, on the calling thread.
   */
  final void dispatch(Notification notification)
  {
    setChanged();
    notifyObservers(notification);
  }
}
