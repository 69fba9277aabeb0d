package com.ralnevan.android.analytics.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Numbers the events of one session from 1, in the order they are decorated. The factory gives
 * each session its own instance.
 */
public final class SessionDecorator implements EventDecorator {
    private long sequence = 0;

    @Override
    public final synchronized void apply(JSONObject base) throws JSONException {
        base.put("seq", ++sequence);
    }
}
