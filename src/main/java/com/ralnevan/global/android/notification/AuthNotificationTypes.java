/*
 * Concrete auth notification classes, each final with a private constructor and extending a
 * matching AuthNotifications type. Each reports a fixed name(), which NotificationCenterImpl uses
 * as the key to find the observers registered for it, and builds or reads its JSON form. Only the
 * grade-upgrade notification carries data: initWithJson fills its four fields and toJson writes
 * them back under the same keys, so the output can be read back in. The other three hold no state
 * and serialise to an empty object.
 */
package com.ralnevan.global.android.notification;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @platforms android
 */
public final class AuthNotificationTypes
{
  /**
   * UserGradeUpgradeNotification
   * @platforms android
   */
  public final static class UserGradeUpgradeNotification extends
                                                        AuthNotifications.UserGradeUpgrade
  {
    /**
     * Grade and nickname before and after the upgrade; they stay 0 and null until initWithJson
     * assigns them.
     */
    private int previousGrade;
    private String previousNickname;
    private int currentGrade;
    private String currentNickname;

    /**
     * getCurrentGrade
     * @platforms android
     */
    @Override
    public final int getCurrentGrade()
    {
      return currentGrade;
    }

    /**
     * getCurrentNickname
     * @platforms android
     */
    @Override
    public final String getCurrentNickname()
    {
      return currentNickname;
    }

    /**
     * getPreviousGrade
     * @platforms android
     */
    @Override
    public final int getPreviousGrade()
    {
      return previousGrade;
    }

    /**
     * getPreviousNickname
     * @platforms android
     */
    @Override
    public final String getPreviousNickname()
    {
      return previousNickname;
    }

    /**
     * initWithJson
     * @platforms android
     */
    @Override
    public final void initWithJson(JSONObject payload)
    {
      try
      {
        // Keys are read in this order, and any missing or unconvertible one throws at once, so a
        // failure keeps the values already assigned and leaves later fields as they were; for
        // example, a payload lacking currentNickname still sets previousNickname and previousGrade
        // but leaves both current fields unchanged.
        previousNickname = payload.getString("previousNickname");
        previousGrade = payload.getInt("previousGrade");
        currentNickname = payload.getString("currentNickname");
        currentGrade = payload.getInt("currentGrade");
      }
      catch (JSONException e)
      {
      }
    }

    /**
     * name
     * @platforms android
     */
    @Override
    public final String name()
    {
      // The returned name must equal the notificationName used with addObserver, because posting
      // looks observers up by this exact string.
      return "UserGradeUpgrade";
    }

    /**
     * toJson
     * @platforms android
     */
    @Override
    public final JSONObject toJson()
    {
      JSONObject ret = new JSONObject();
      try
      {
        // Reads through the getters and uses the same keys initWithJson reads, so this output can
        // be fed back into initWithJson.
        ret.put("previousNickname", getPreviousNickname());
        ret.put("previousGrade", getPreviousGrade());
        ret.put("currentNickname", getCurrentNickname());
        ret.put("currentGrade", getCurrentGrade());
      }
      catch (JSONException e)
      {
      }
      return ret;
    }

    /**
     * UserGradeUpgradeNotification
     * @platforms android
     */
    private UserGradeUpgradeNotification()
    {
    }
    
  }

  /**
   * @platforms android
   */
  public final static class UserLoginNotification extends AuthNotifications.UserLogin
  {

    /**
     * initWithJson
     * @platforms android
     */
    @Override
    public final void initWithJson(JSONObject payload)
    {
    }

    /**
     * name
     * @platforms android
     */
    @Override
    public final String name()
    {
      // Carries no fields, so toJson always gives an empty object and initWithJson ignores
      // whatever payload it is given.
      return "UserLogin";
    }

    /**
     * toJson
     * @platforms android
     */
    @Override
    public final JSONObject toJson()
    {
      return new JSONObject();
    }

    /**
     * UserLoginNotification
     * @platforms android
     */
    private UserLoginNotification()
    {
    }    
  }

  /**
   * UserLogoutNotification
   * 
   * @platforms android
   */
  public final static class UserLogoutNotification extends AuthNotifications.UserLogout
  {

    /**
     * initWithJson
     * @platforms android
     */
    @Override
    public final void initWithJson(JSONObject payload)
    {
    }

    /**
     * name
     * @platforms android
     */
    @Override
    public final String name()
    {
      // Routing key for posting; like the other notifications here, it must match the name
      // observers registered with.
      return "UserLogout";
    }

    /**
     * toJson
     * @platforms android
     */
    @Override
    public final JSONObject toJson()
    {
      return new JSONObject();
    }

    /**
     * UserLogoutNotification
     * @platforms android
     */
    private UserLogoutNotification()
    {
    }
    
  }

  /**
   * UserSessionReestablishedNotification
   * @platforms android
   */
  public final static class UserSessionReestablishedNotification extends
                                                                 AuthNotifications.UserSessionReestablished
  {

    /**
     * initWithJson
     * @platforms android
     */
    @Override
    public final void initWithJson(JSONObject payload)
    {
    }

    /**
     * name
     * @platforms android
     */
    @Override
    public final String name()
    {
      // Routing key for posting; a mismatch with the registered name means no observer receives
      // the notification.
      return "UserSessionReestablished";
    }

    /**
     * toJson
     * @platforms android
     */
    @Override
    public final JSONObject toJson()
    {
      return new JSONObject();
    }

    /**
     * UserSessionReestablishedNotification
     * @platforms android
     */
    private UserSessionReestablishedNotification()
    {
    }
    
  }

}
