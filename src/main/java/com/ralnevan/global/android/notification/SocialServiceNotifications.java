/*
 * Holds the social service's notification types; the private constructor blocks instances, and
 * BalanceUpdate adds no members of its own.
 */
package com.ralnevan.global.android.notification;

import com.ralnevan.annotations.proguard.PublicAPI;

/**
 * The social service's notifications.
 * @platforms android
 */
@PublicAPI
public final class SocialServiceNotifications
{
  private SocialServiceNotifications()
  {
  }

  @PublicAPI
  public abstract static class BalanceUpdate extends Notification
  {
  }
}
