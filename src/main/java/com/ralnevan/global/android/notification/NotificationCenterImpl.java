/*
 * Default backend behind NotificationCenter: when the class is loaded it registers one instance of
 * itself plus a separate id-based backend. Observers are grouped into one NotificationObservable
 * per notification name, created on first registration and kept in a map guarded by this object's
 * lock. Posting looks up the group by the notification's name() and hands the notification to it.
 * The nested backend maps numeric ids to the Observer objects it registers through the public
 * NotificationCenter, so callers can later remove them by id.
 */
package com.ralnevan.global.android.notification;

import com.ralnevan.global.android.social.common.SocialModuleBase;
import com.ralnevan.global.android.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Observer;

/**
 * Default notification center backend. {@link NotificationCenter} loads this class by name,
 * so its name must match the one given there.
 * 
 * @platforms android
 */
public class NotificationCenterImpl implements NotificationCenterBackend
{  
  /**
   * This runs once, when NotificationCenter loads this class by name. The instance created here
   * is the only one.
   */
  static
  {
    // Both registrations happen during class initialisation, triggered by Class.forName in
    // NotificationCenter.initialize.
    NotificationCenter.setBackend(new NotificationCenterImpl());
    NotificationCenter.__private.setBackend(new RalnevanNotificationBackendImpl());
  }

  /**
   * Maps a notification name to its observer group; every read and write of this map happens
   * inside code synchronized on this instance.
   */
  private Map<String, NotificationObservable> observers = new HashMap<String, NotificationObservable>();

  /**
   * Private constructor; the only instance is created by the static initializer.
   * 
   * @platforms android
   */
  private NotificationCenterImpl()
  {
    // Empty block prevents creation of public default contructor.
  }

  /**
   * addObserver
   * 
   * @platforms android
   */
  @Override
  public final synchronized Observer addObserver(String notificationName,
                                                  NotificationCenter.INotificationCenterCallback notificationCallback)
  {
    Logger.debug("NotificationCenterImpl", "addObserver: " + notificationName);
    // Groups are created lazily and never taken out of the map, even after their last observer is
    // deleted.
    if (!observers.containsKey(notificationName))
    {
      NotificationObservable observable = new NotificationObservable();
      observers.put(notificationName, observable);
    }

    // A new wrapper is made on each call, so registering the same callback twice yields two
    // distinct observers, each to be removed on its own; the wrapper is the handle callers later
    // pass to removeObserver.
    CallbackObserver observerCallback = new CallbackObserver(notificationCallback);
    observers.get(notificationName).addObserver(observerCallback);
    return observerCallback;
  }

  /**
   * postNotification
   * 
   * @platforms android
   */
  @Override
  public final void postNotification(Notification notification)
  {
    /**
     * When asked to post a null Notification, log an error and return instead of crashing.
     */
    if (notification == null)
    {
      Logger.error("NotificationCenterImpl", "postNotification: Null notification posted - ignoring.");
      return;
    }

    // Only the lookup runs under the lock; the group is dispatched to after the lock is released,
    // so other threads can add or remove observers while callbacks run.
    NotificationObservable observable = null;
    synchronized (this)
    {
      if (observers.containsKey(notification.name()))
      {
        observable = observers.get(notification.name());
      }
    }

    if (observable != null)
    {
      observable.dispatch(notification);
      // This debug line calls toJson on every posted notification that has a group.
      Logger.debug("NotificationCenterImpl", "postNotification: Observable found, posting: " + notification.toJson().toString());
    }
    else
    {
      Logger.debug("NotificationCenterImpl", "postNotification: No observable found.");
    }
  }

  /**
   * removeObserver
   * 
   * @platforms android
   */
  @Override
  public final synchronized void removeObserver(Observer observer)
  {
    Logger.debug("NotificationCenterImpl", "removeObserver: " + (observer != null ? observer.toString() : "null"));
    // The observer's group is not recorded, so it is deleted from every group in turn.
    for (NotificationObservable observable : observers.values())
    {
      observable.deleteObserver(observer);
    }
  }

  /**
   * @platforms android
   */
  public final static class RalnevanNotificationBackendImpl extends SocialModuleBase.Module implements
                                                                                    NotificationCenterBackend.RalnevanNotificationBackend
  {
    /**
     * Keyed by the id's decimal string and static, so it is shared by every instance; a second add
     * with the same id replaces the entry, and only the newer observer can then be removed by id.
     */
    private static Map<String, Observer> ralnevanObservers = new HashMap<String, Observer>();

    /**
     * removeRalnevanObserver
     * 
     * @platforms android
     */
    @Override
    public final void removeRalnevanObserver(long mId)
    {
      Logger.debug("NotificationCenterImpl", "addRalnevanNotificationObserver");
      if (ralnevanObservers != null)
      {
        Logger.debug("NotificationCenterImpl", "addRalnevanNotificationObserver have observers");
        Observer observer = null;
        synchronized (ralnevanObservers)
        {
          // The entry is taken out under the map's own lock, and the observer is unregistered from
          // the center afterwards, outside that lock.
          observer = ralnevanObservers.remove(Long.toString(mId));
        }
        if (observer != null)
        {
          Logger.debug("NotificationCenterImpl", "addRalnevanNotificationObserver found observer");
          NotificationCenter.__private.getInstance().removeObserver(observer);
        }
      }
      Logger.debug("NotificationCenterImpl", "addRalnevanNotificationObserver exit");
    }

    /**
     * addRalnevanObserver
     * 
     * @platforms android
     */
    @Override
    public final void addRalnevanObserver(long mId,
                                        String notificationType,
                                        final NotificationCenter.__private.IRalnevanNotificationObserverCallback callback)
    {
      Logger.debug("NotificationCenterImpl", "addRalnevanNotificationObserver");
      if (ralnevanObservers == null)
      {
        ralnevanObservers = new HashMap<String, Observer>();
      }

      // Registers through the public NotificationCenter, whose backend is the
      // NotificationCenterImpl instance set up in the static block, so the returned Observer is
      // the CallbackObserver created there.
      Observer observer =
        NotificationCenter.__private.getInstance().addObserver(notificationType,
                                                               new NotificationCenter.INotificationCenterCallback()
                                                               {
                                                                 @Override
                                                                 public final void onNotificationReceived(Notification n)
                                                                 {
                                                                   // Forwards each notification together with the id
                                                                   // this registration was made for.
                                                                   callback.onRalnevanNotificationReceived(mId, n);
                                                                 }
                                                               });

      // Nothing is stored if registration returned null, so a later removal by this id finds no
      // entry and does nothing.
      if (observer != null)
      {
        synchronized (ralnevanObservers)
        {
          ralnevanObservers.put(Long.toString(mId), observer);
        }
      }
      Logger.debug("NotificationCenterImpl", "addRalnevanNotificationObserver exit");
    }
  }
}
