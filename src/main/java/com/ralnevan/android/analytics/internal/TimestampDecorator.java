package com.ralnevan.android.analytics.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stamps every event with the time it is decorated, in milliseconds since the epoch.
 */
public final class TimestampDecorator implements EventDecorator {

    @Override
    public final void apply(JSONObject base) throws JSONException {
        base.put("ts", System.currentTimeMillis());
    }
}
