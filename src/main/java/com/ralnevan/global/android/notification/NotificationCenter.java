package com.ralnevan.global.android.notification;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.util.Logger;

import java.util.Observer;

/**
 * The Android notification center.
 * Enables subscribing and publishing notifications on the local device. Thread safe.
 * @platforms android
 */
@PublicAPI
public class NotificationCenter
{
  /**
   * This field is set by the backend class's static initializer. It stays null if loading by name
   * fails.
   */
  private static NotificationCenterBackend backend = null;

  /**
   * The "= null" initializer above must stay before this block. Static initializers run in textual
   * order, so moving it after the block would wipe out the backend registered during initialize().
   */
  static
  {
    initialize();
  }

  /**
   * Loads the backend implementation by name; its static initializer registers itself here.
   * @platforms android
   */
  static void initialize()
  {
    try
    {
      // Loading the class runs its static initializer, which registers backends both here and in
      // __private. This string must match that class's fully qualified name.
      Class.forName("com.ralnevan.global.android.notification.NotificationCenterImpl");
    }
    catch (ClassNotFoundException e)
    {
      // A failure is only logged; class initialization still completes.
      Logger.logException("NotificationCenter", "Not implemented", e);
    }
  }

  /**
   * setBackend
   * @platforms android
   */
  static void setBackend(NotificationCenterBackend b)
  {
    backend = b;
  }

  /**
   * Callback interface for methods that wish to register with a {@link NotificationCenter}.
   * @platforms android
   */
  @PublicAPI
  public static interface INotificationCenterCallback
  {
    /**
     * Callback that serves to indicate to a listener that a notification has occured.
     * @param n
     *        The notification that has occurred.
     * @platforms android
     */
    public void onNotificationReceived(Notification n);
  }

  /**
   * @platforms android
   */
  @PrivateAPI
  public static class __private
  {
    private static NotificationCenterBackend.RalnevanNotificationBackend backend = null;

    /**
     * If __private is touched first, this still loads the backend. Class.forName does not rerun a
     * static initializer that has already run, so registration happens once.
     */
    static
    {
      initialize();
    }

    /**
     * getInstance
     * @platforms android
     */
    public static NotificationCenter getInstance()
    {
      // Created on first call.
      if (instance == null)
      {
        instance = new NotificationCenter();
      }

      return instance;
    }

    /**
     * @platforms android
     */
    public static void removeRalnevanObserver(long mId)
    {
      backend.removeRalnevanObserver(mId);
    }

    @PrivateAPI
    public static interface IRalnevanNotificationObserverCallback
    {
      public void onRalnevanNotificationReceived(long mId, Object n);
    }

    /**
     * @platforms android
     */
    public static void addRalnevanObserver(long mId,
                                         String notificationType,
                                         IRalnevanNotificationObserverCallback callback)
    {
      backend.addRalnevanObserver(mId, notificationType, callback);
    }

    static void setBackend(NotificationCenterBackend.RalnevanNotificationBackend b)
    {
      backend = b;
    }
  }

  private static NotificationCenter instance;

  /**
   * Registers the target object for the given notification.
   * @param notificationName
   *     The name of the notification for which to register the observer.
   * @param notificationCallback
   *     The INotificationCenterCallback object holding the callback method.
   * @return
   *     Observer which can be used to unregister the callback or null if unsuccessful.
   * @platforms android
   */
  public Observer addObserver(String notificationName,
                              INotificationCenterCallback notificationCallback)
  {
    // The returned Observer is the handle removeObserver expects.
    return backend.addObserver(notificationName, notificationCallback);
  }

  /**
   * Posts a notification to the observers registered for its name.
   * @param notification
   *     The notification to post.
   * @platforms android
   */
  public void postNotification(Notification notification)
  {
    backend.postNotification(notification);
  }

  /**
   * Removes the specified observer from the notification center's dispatch table.
   * @param observer
   *     The observer to be removed.
   * @platforms android
   */
  public void removeObserver(Observer observer)
  {
    backend.removeObserver(observer);
  }

}
