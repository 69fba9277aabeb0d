package com.ralnevan.global.android.notification;

import java.util.Observer;

/**
 * The backend behind {@link NotificationCenter}, registered by its implementation's static block.
 * @platforms android
 */
interface NotificationCenterBackend
{
  Observer addObserver(String notificationName, NotificationCenter.INotificationCenterCallback notificationCallback);

  void postNotification(Notification notification);

  void removeObserver(Observer observer);

  /**
   * The observers that are keyed by an id rather than held by the caller.
   */
  interface RalnevanNotificationBackend
  {
    void removeRalnevanObserver(long mId);

    void addRalnevanObserver(long mId, String notificationType,
                             NotificationCenter.__private.IRalnevanNotificationObserverCallback callback);
  }
}
