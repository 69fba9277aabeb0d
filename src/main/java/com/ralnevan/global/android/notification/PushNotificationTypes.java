/*
 * Concrete notification classes for remote messages and for UI visibility, each final with a
 * private constructor. Each reports a fixed name() used to route it to observers, and its
 * initWithJson and toJson use the same keys, so the JSON it writes can be read back.
 */
package com.ralnevan.global.android.notification;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @platforms android
 */
public final class PushNotificationTypes
{
  /**
   * RemoteMessageNotification
   * 
   * @platforms android
   */
  public final static class RemoteMessageNotification extends RalnevanNotifications.RemoteMessage
  {
    private String message;
    private String payload;

    /**
     * getMessage
     * 
     * @platforms android
     */
    @Override
    public final String getMessage()
    {
      return message;
    }

    /**
     * getPayload
     * 
     * @platforms android
     */
    @Override
    public final String getPayload()
    {
      return payload;
    }

    /**
     * initWithJson
     * 
     * @platforms android
     */
    @Override
    public final void initWithJson(JSONObject payload)
    {
      try
      {
        message = payload.getString("message");
        // The parameter named payload hides this field, so the field needs this.; if the message
        // key is missing the call above throws first and this field keeps its old value.
        this.payload = payload.getString("payload");
      }
      catch (JSONException e)
      {
      }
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
      return "RemoteMessage";
    }

    /**
     * toJson
     * 
     * @platforms android
     */
    @Override
    public final JSONObject toJson()
    {
      JSONObject ret = new JSONObject();
      try
      {
        ret.put("message", getMessage());
        ret.put("payload", getPayload());
      }
      catch (JSONException e)
      {
      }
      return ret;
    }

    /**
     * RemoteMessageNotification
     * 
     * @platforms android
     */
    private RemoteMessageNotification()
    {
    }
    
  }
  /**
   * RalnevanUIVisibleNotification
   * 
   * @platforms android
   */
  public final static class RalnevanUIVisibleNotification extends RalnevanNotifications.RalnevanUIVisible
  {
    /**
     * False until setVisible or initWithJson sets it.
     */
    private boolean visible;

    /**
     * setVisible
     * 
     * @platforms android
     */
    public final void setVisible(boolean visible)
    {
      this.visible = visible;
    }

    /**
     * getVisible
     * 
     * @platforms android
     */
    @Override
    public final boolean getVisible()
    {
      return visible;
    }

    /**
     * initWithJson
     * 
     * @platforms android
     */
    @Override
    public final void initWithJson(JSONObject object)
    {
      try
      {
        // On a missing value, or one not readable as a boolean, the exception is swallowed and the
        // previous value stays.
        this.visible = object.getBoolean("visible");
      }
      catch (JSONException exception)
      {
      }
    }

    /**
     * name
     * 
     * @platforms android
     */
    @Override
    public final String name()
    {
      // Must match the name observers register under for this notification to reach them.
      return "RalnevanUIVisible";
    }

    /**
     * toJson
     * 
     * @platforms android
     */
    @Override
    public final JSONObject toJson()
    {
      JSONObject ret = new JSONObject();
      try
      {
        // Writes under the same key initWithJson reads.
        ret.put("visible", getVisible());
      }
      catch (JSONException e)
      {
      }
      return ret;
    }

    /**
     * RalnevanUIVisibleNotification
     * 
     * @platforms android
     */
    private RalnevanUIVisibleNotification()
    {
    }
    
  }
}
