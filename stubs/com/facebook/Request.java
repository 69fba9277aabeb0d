/*
 * Stand-in for the Facebook SDK 3.x Request (a Graph API call of a sign-in service). No server is
 * reached: the graph is kept in memory for this process. A POST stores its parameters as a new
 * object under the path and answers {"id": n}; a GET answers {"data": [...]} with the objects
 * posted to the path; a GET of "me" answers the person signed in, one person made for this process.
 * A session that is not open gets an error.
 */
package com.facebook;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    private static final Map<String, JSONArray> sGraph = new HashMap<String, JSONArray>();
    private static int sLastId = 0;
    private static final String sMe = String.valueOf(100000000L + new Random().nextInt(900000000));

    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session mSession;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mMethod;
    private final Callback mCallback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mSession = session;
        mGraphPath = graphPath;
        mParameters = parameters == null ? new Bundle() : parameters;
        mMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        mCallback = callback;
    }

    Callback getCallback() {
        return mCallback;
    }

    Response executeAndWait() {
        if (mSession == null || !mSession.isOpened()) {
            return new Response(null, new FacebookException("the session is not open"));
        }
        try {
            if ("me".equals(mGraphPath) && mMethod == HttpMethod.GET) {
                return new Response(new JSONObject().put("id", sMe).put("name", "Player"), null);
            }
            synchronized (sGraph) {
                JSONArray objects = sGraph.get(mGraphPath);
                if (objects == null) {
                    objects = new JSONArray();
                    sGraph.put(mGraphPath, objects);
                }
                if (mMethod == HttpMethod.GET) {
                    return new Response(new JSONObject().put("data", new JSONArray(objects.toString())), null);
                }
                JSONObject object = new JSONObject();
                for (String key : mParameters.keySet()) {
                    object.put(key, mParameters.get(key));
                }
                object.put("id", ++sLastId);
                objects.put(object);
                return new Response(new JSONObject().put("id", sLastId), null);
            }
        } catch (JSONException e) {
            return new Response(null, new FacebookException(e.toString()));
        }
    }

    @Override
    public String toString() {
        return "{Request: " + mMethod + " " + mGraphPath + " " + mParameters + "}";
    }
}
