/*
 * Groups the four authentication notification types as nested abstract classes. Each static
 * addObserver registers the callback with the shared NotificationCenter and returns the Observer
 * that the center hands back.
 */
package com.ralnevan.global.android.notification;

import com.ralnevan.annotations.proguard.PublicAPI;

import java.util.Observer;

/**
 * The authentication notifications. Each addObserver observes the notification's own name.
 * @platforms android
 */
@PublicAPI
public final class AuthNotifications
{
  /**
   * Private so that the class only serves as a namespace for the nested types.
   */
  private AuthNotifications()
  {
  }

  @PublicAPI
  public abstract static class UserLogin extends Notification
  {
    public static Observer addObserver(NotificationCenter.INotificationCenterCallback callback)
    {
      // NotificationCenterImpl finds observers by the posted notification's name(), so this string
      // must equal that value exactly or the callback never fires.
      return NotificationCenter.__private.getInstance().addObserver("UserLogin", callback);
    }
  }

  @PublicAPI
  public abstract static class UserLogout extends Notification
  {
    public static Observer addObserver(NotificationCenter.INotificationCenterCallback callback)
    {
      return NotificationCenter.__private.getInstance().addObserver("UserLogout", callback);
    }
  }

  @PublicAPI
  public abstract static class UserSessionReestablished extends Notification
  {
    public static Observer addObserver(NotificationCenter.INotificationCenterCallback callback)
    {
      return NotificationCenter.__private.getInstance().addObserver("UserSessionReestablished", callback);
    }
  }

  @PublicAPI
  public abstract static class UserGradeUpgrade extends Notification
  {
    /**
     * A grade upgrade carries the grade and nickname both before and after the change, and
     * concrete subclasses supply these values.
     */
    public abstract int getCurrentGrade();

    public abstract String getCurrentNickname();

    public abstract int getPreviousGrade();

    public abstract String getPreviousNickname();

    public static Observer addObserver(NotificationCenter.INotificationCenterCallback callback)
    {
      return NotificationCenter.__private.getInstance().addObserver("UserGradeUpgrade", callback);
    }
  }
}
