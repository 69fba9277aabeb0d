package com.ralnevan.global.android.data;

import android.util.Log;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.tunnel.TunnelJson;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push payload: message, collapse key, style, icon URL and string extras. Badge and sound are
 * stored inside the extras.
 */
@PublicAPI
public class RemoteNotificationPayload implements TunnelTransmittable {

    private String message;
    private String collapseKey;
    private String style;
    private String iconUrl;

    private Map<String, String> extras = new HashMap<String, String>();

    /**
     * Returns null for a null input. Absent fields become "" rather than null. Extra values of any
     * JSON type are stored as strings.
     */
    public static RemoteNotificationPayload fromJSON(JSONObject json) {
        RemoteNotificationPayload payload = null;
        if (json != null) {
            payload = new RemoteNotificationPayload();
            payload.setMessage(json.optString("message", ""));
            payload.setCollapseKey(json.optString("collapseKey"));
            payload.setStyle(json.optString("style"));
            payload.setIconUrl(json.optString("iconUrl"));

            JSONObject jsonExtras = json.optJSONObject("extras");
            if (jsonExtras != null) {
                Iterator<String> it = jsonExtras.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = jsonExtras.optString(key);
                    payload.putExtra(key, value);
                }
            }
        }
        return payload;
    }

    /**
     * Same list as getExtrasKeys.
     */
    public List<String> getExtraKeys()
    {
        return getExtrasKeys();
    }

    /**
     * Returns all of the values set in remote notification payload.
     * 
     * @return all of the values.
     */
    public List<String> getExtraValues()
    {
        return getExtrasValues();
    }

    /**
     * Returns a map of all the keys and values that are in the extras of remote
     * notification payload.
     * 
     * @return A map of all extras.
     */
    public Map<String, String> getExtras()
    {
        // The live map is returned, so changes made by the caller change this payload.
        return extras;
    }

    /**
     * Returns all of the keys set in remote notification payload.
     * 
     * @return a list containing all of the keys being used.
     */
    public List<String> getExtrasKeys()
    {
        // A new list on each call. Keys and values come from the same HashMap, so index i of
        // getExtrasKeys matches index i of getExtrasValues while the map is unchanged.
        return Collections.list(Collections.enumeration(extras.keySet()));
    }

    /**
     * Returns all of the values set in remote notification payload.
     * 
     * @return a list containing all of the values set.
     */
    public List<String> getExtrasValues()
    {
        return Collections.list(Collections.enumeration(extras.values()));
    }

    /**
     * Returns the icon URL that is set in remote notification payload.
     * 
     * @return icon URL.
     */
    public String getIconUrl()
    {
        return iconUrl;
    }

    /**
     * Returns the message that is set in remote notification payload.
     * 
     * @return message.
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * Returns the style that is set in remote notification payload.
     * 
     * @return style.
     */
    public String getStyle()
    {
        return style;
    }

    /**
     * Puts an extra key and value into the map for use with the notification.
     * 
     * @param key
     *            the key string that will correspond to the passed value
     * @param value
     *            the value string that will correspond to the passed key
     */
    public void putExtra(String key, String value)
    {
        extras.put(key, value);
    }

    public void removeExtra(String key)
    {
        extras.remove(key);
    }

    public void setCollapseKey(String collapseKey)
    {
        this.collapseKey = collapseKey;
    }

    public void setIconUrl(String url)
    {
        iconUrl = url;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setStyle(String style)
    {
        this.style = style;
    }

    public int getBadge()
    {
        String badge = extras.get("badge");
        // Returns -1 when no badge is set. A non-numeric "badge" extra throws
        // NumberFormatException.
        return badge != null ? Integer.parseInt(badge) : -1 ;
    }

    public void setBadge(int badge)
    {
        extras.put("badge", "" + badge);
    }

    public String getSound()
    {
        return extras.get("sound");
    }

  public void setSound(String sound)
    {
        extras.put("sound", sound);
    }

    public String getCollapseKey() {
        return collapseKey;
    }


    @Override
    public String toJsonStringForTunnel() {
        HashMap<String, Object> dataHashMap = new HashMap<String, Object>();
        dataHashMap.put("message", this.message);
        dataHashMap.put("collapseKey", this.collapseKey);
        dataHashMap.put("style", this.style);
        dataHashMap.put("iconUrl", this.iconUrl);
        // Always sends badge -1 and sound null. The real values travel inside extraKeys and
        // extraValues.
        dataHashMap.put("badge", -1);
        dataHashMap.put("sound", null);

        TunnelJson.putMapAsJsonArrays(this.extras, dataHashMap, "extraKeys", "extraValues");

        return TunnelJson.toTunnelCall("RemoteNotificationPayload", dataHashMap);
    }

    @Override
    public void updateWithJsonObjectFromTunnel(JSONObject jsonObject) {
        // Absent keys become "", so a null field does not survive a tunnel round trip. extras is
        // replaced as a whole.
        this.message = jsonObject.optString("message");
        this.collapseKey = jsonObject.optString("collapseKey");
        this.style = jsonObject.optString("style");
        this.iconUrl = jsonObject.optString("iconUrl");

        this.extras = TunnelJson.jsonArraysToMap(jsonObject, "extraKeys", "extraValues");
    }

    /**
     * Null fields and empty extras are left out. Badge and sound appear only within "extras",
     * matching what fromJSON reads back.
     */
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();

        try
        {
            if (this.extras != null && this.extras.size() > 0)
            {
                JSONObject extras = new JSONObject();
                for(Map.Entry<String, String> entry : this.extras.entrySet())
                {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    extras.put(key, value);
                }
                json.put("extras", extras);
            }
            if(this.message != null)
            {
                json.put("message",this.message);
            }
            if(this.collapseKey != null)
            {
                json.put("collapseKey",this.collapseKey);
            }
            if(this.style != null)
            {
                json.put("style",this.style);
            }
            if(this.iconUrl != null)
            {
                json.put("iconUrl",this.iconUrl);
            }
        }
        catch (JSONException e)
        {
           Log.e("RemoteNotificationPayload", "Error creating json: ", e);
        }
        return json;
    }
}
