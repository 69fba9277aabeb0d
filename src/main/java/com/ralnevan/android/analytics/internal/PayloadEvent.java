package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.global.android.models.ExposeField;

import org.json.JSONObject;

/**
 * Always reported with evid "SHB". The JSON payload goes out under evpl.
 */
public final class PayloadEvent extends BaseEvent {
    @ExposeField(name = "evpl")
    public JSONObject payload;
    
    public PayloadEvent(JSONObject payload) {
        this.payload = payload;
    }

    @Override
    @ExposeField(name = "evid")
    public final String getEventId() {
        return "SHB";
    }

    @Override
    public final IAnalyticsEvent.Payload getEventPayload() {
        return new IAnalyticsEvent.Payload() {
        };
    }
}
