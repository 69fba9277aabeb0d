package com.ralnevan.android.analytics.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds to or rewrites an event's JSON before it is sent.
 */
public interface EventDecorator {
    void apply(JSONObject base) throws JSONException;
}
