/*
 * A single balance-update notification that carries no data: it ignores any payload given to
 * initWithJson and serialises to an empty JSON object.
 */
package com.ralnevan.global.android.notification;

import org.json.JSONObject;

/**
 * @platforms android
 */
public final class SocialServiceNotificationTypes
{
  /**
   * BalanceUpdateNotification
   * 
   * @platforms android
   */
  public final static class BalanceUpdateNotification extends SocialServiceNotifications.BalanceUpdate
  {

    /**
     * initWithJson
     * 
     * @platforms android
     */
    @Override
    public final void initWithJson(JSONObject payload)
    {
    }

    /**
     * name
     * 
     * @platforms android
     */
    @Override
    public final String name()
    {
      // Posting routes this notification only to observers registered under exactly this string.
      return "BalanceUpdate";
    }

    /**
     * toJson
     * 
     * @platforms android
     */
    @Override
    public final JSONObject toJson()
    {
      // A fresh empty object is built on every call.
      return new JSONObject();
    }

    /**
     * BalanceUpdateNotification
     * 
     * @platforms android
     */
    private BalanceUpdateNotification()
    {
    }
    
  }

}
