package com.ralnevan.android.analytics.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives an event without a payload an empty one, so every event carries evpl.
 */
public final class PayloadDecorator implements EventDecorator {

    @Override
    public final void apply(JSONObject base) throws JSONException {
        if (!base.has("evpl")) {
            base.put("evpl", new JSONObject());
        }
    }
}
