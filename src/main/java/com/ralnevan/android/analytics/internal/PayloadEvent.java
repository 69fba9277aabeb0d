/*
 * Wraps a caller-supplied JSON object as an event: the object is serialised under evpl, the event
 * id is always "SHB", and getEventPayload returns an empty anonymous payload.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.global.android.models.JsonKey;

import org.json.JSONObject;

public final class PayloadEvent extends BaseEvent {
    @JsonKey(key = "evpl")
    public JSONObject payload;
    
    public PayloadEvent(JSONObject payload) {
        this.payload = payload;
    }

    @Override
    @JsonKey(key = "evid")
    public final String getEventId() {
        return "SHB";
    }

    @Override
    public final IAnalyticsEvent.EventPayload getEventPayload() {
        return new IAnalyticsEvent.EventPayload() {
        };
    }
}
