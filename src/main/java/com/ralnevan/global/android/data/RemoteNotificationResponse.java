package com.ralnevan.global.android.data;

import android.util.Log;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.tunnel.TunnelJson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server response carrying a remote notification payload with its id and publish time.
 */
@PublicAPI
public class RemoteNotificationResponse implements TunnelTransmittable
{

    private String responseId;

    private RemoteNotificationPayload payload;

    private String publishedTimestamp;

    /**
     * Default constructor.
     */
    public RemoteNotificationResponse()
    {
    }

    /**
     * Constructor.
     * 
     * @param responseId
     *            ID of a remote response object.
     * @param payload
     *            payload of a remote response object.
     * @param publishedTimestamp
     *            timestamp of a remote response object.
     */
    public RemoteNotificationResponse(String responseId,
                                      RemoteNotificationPayload payload,
                                      String publishedTimestamp)
    {
        this.responseId = responseId;
        this.payload = payload;
        this.publishedTimestamp = publishedTimestamp;
    }

    /**
     * "id" and "published" are required and throw JSONException when missing. A missing or
     * non-object "payload" gives a null payload.
     */
    public static RemoteNotificationResponse fromJSON(JSONObject json) throws JSONException
    {
        RemoteNotificationPayload payload = RemoteNotificationPayload.fromJSON(json.optJSONObject("payload"));
        RemoteNotificationResponse response = new RemoteNotificationResponse(json.getString("id"),
                                                                             payload,
                                                                             json.getString("published"));
        return response;
    }

    /**
     * Returns the unique ID of the response payload.
     * 
     * @return the unique ID of the response payload
     */
    public String getId()
    {
        return responseId;
    }

    /**
     * Returns the payload of the response.
     * 
     * @return the payload of the response
     */
    public RemoteNotificationPayload getPayload()
    {
        return payload;
    }

    /**
     * Returns the time that the response was published.
     * 
     * @return the published time of the response
     */
    public String getPublishedTimestamp()
    {
        return publishedTimestamp;
    }

    /**
     * Returns the response ID.
     * 
     * @return the response id
     */
    public String getResponseId()
    {
        return responseId;
    }

    /**
     * Returns the UID.
     * 
     * @return the UID.
     */
    public String getUid()
    {
        // getId, getResponseId and getUid all return the same field, and their setters all write
        // it.
        return responseId;
    }

    /*
     * setId, setResponseId and setUid all set the same value.
     */

    public void setId(String responseId)
    {
        this.responseId = responseId;
    }

    public void setPayload(RemoteNotificationPayload payload)
    {
        this.payload = payload;
    }

    public void setPublishedTimestamp(String publishedTimestamp)
    {
        this.publishedTimestamp = publishedTimestamp;
    }

    public void setResponseId(String responseId)
    {
        this.responseId = responseId;
    }

    public void setUid(String uid)
    {
        this.responseId = uid;
    }

    /**
     * Uses the keys "responseId" and "publishedTimestamp", which updateWithJsonObjectFromTunnel
     * reads, not the "id" and "published" that fromJSON reads. The payload is stored as its JSON
     * object, which RemoteNotificationPayload.fromJSON reads back.
     */
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("responseId", this.responseId);
            json.put("publishedTimestamp", this.publishedTimestamp);
            if(this.payload != null)
            {
                json.put("payload", this.payload.toJson());
            }
        }
        catch (JSONException e)
        {
            Log.e("RemoteNotificationResponse", "Error creating json: ", e);
        }
        return json;
    }

    @Override
    public String toJsonStringForTunnel()
    {
        return TunnelJson.toTunnelCallFromJson("RemoteNotificationResponse", this.toJson());
    }

    @Override
    public void updateWithJsonObjectFromTunnel(JSONObject jsonObject)
    {
        try
        {
            // A missing id or timestamp is rethrown unchecked. The payload is restored only when
            // it arrives as a JSON object in the form toJson writes.
            this.responseId = jsonObject.getString("responseId");
            this.publishedTimestamp = jsonObject.getString("publishedTimestamp");

            JSONObject jsonPayload = jsonObject.optJSONObject("payload");

            if(jsonPayload != null)
            {
                this.payload = RemoteNotificationPayload.fromJSON(jsonPayload);
            }
            else
            {
                this.payload = null;
            }
        }
        catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
    }

}
