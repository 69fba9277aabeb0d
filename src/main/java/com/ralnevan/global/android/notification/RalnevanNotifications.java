package com.ralnevan.global.android.notification;

import com.ralnevan.annotations.proguard.PublicAPI;

/**
 * The SDK's own notifications: a received remote message and the visibility of its UI.
 * @platforms android
 */
@PublicAPI
public final class RalnevanNotifications
{
  private RalnevanNotifications()
  {
  }

  @PublicAPI
  public abstract static class RemoteMessage extends Notification
  {
    public abstract String getMessage();

    public abstract String getPayload();
  }

  @PublicAPI
  public abstract static class RalnevanUIVisible extends Notification
  {
    public abstract boolean getVisible();
  }
}
