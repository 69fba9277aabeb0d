package com.ralnevan.global.android.notification;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.util.Logger;

import java.lang.reflect.Constructor;

import org.json.JSONObject;

/**
 * A notification posted through the {@link NotificationCenter}. Observers register under
 * {@link #name()}.
 * @platforms android
 */
@PublicAPI
public abstract class Notification
{
  public abstract String name();

  public abstract JSONObject toJson();

  public abstract void initWithJson(JSONObject payload);

  /**
   * @platforms android
   */
  @PrivateAPI
  public static class __private
  {
    private static final Class<?>[] TYPES = {
      AuthNotificationTypes.UserLoginNotification.class,
      AuthNotificationTypes.UserLogoutNotification.class,
      AuthNotificationTypes.UserSessionReestablishedNotification.class,
      AuthNotificationTypes.UserGradeUpgradeNotification.class,
      PushNotificationTypes.RemoteMessageNotification.class,
      PushNotificationTypes.RalnevanUIVisibleNotification.class,
      SocialServiceNotificationTypes.BalanceUpdateNotification.class
    };

    /**
     * Creates the concrete notification whose name() is the given name, or null for an unknown
     * name. The concrete classes keep their constructors private.
     */
    public static Notification create(String name)
    {
      for (Class<?> type : TYPES)
      {
        try
        {
          Constructor<?> constructor = type.getDeclaredConstructor();
          constructor.setAccessible(true);
          Notification notification = (Notification) constructor.newInstance();
          if (notification.name().equals(name))
          {
            return notification;
          }
        }
        catch (Exception e)
        {
          Logger.error("Notification", "Cannot create " + type.getName(), e);
        }
      }
      return null;
    }
  }
}
