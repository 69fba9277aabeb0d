package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.global.android.models.ExposeAsObject;
import com.ralnevan.global.android.models.JsonKey;

import org.json.JSONObject;

/**
 * Serialised by JsonKey names: evcl "REV", evid the revenue type, srcty "PC", evpl the
 * payload. Being "PC", it gets the distribution name added to evpl when evpl is set.
 */
@ExposeAsObject
public class RevenueEvent implements IAnalyticsEvent {
    
    @JsonKey(key = "evcl")
    public final String eventClass = "REV";
    @JsonKey(key = "evid")
    public String eventId;
    @JsonKey(key = "srcty")
    public final String sourceType = "PC";
    @JsonKey(key = "evpl")
    public JSONObject payload;

    /**
     * Without a payload, evpl stays null.
     */
    public RevenueEvent(String revenueType) {
        this.eventId = revenueType;
    }
    
    public RevenueEvent (String revenueType, JSONObject payload) {
        this.eventId = revenueType;
        this.payload = payload;
    }
    
    @Override
    public String getEventClass() {
        return "REV";
    }

    @Override
    public String getEventId() {
        return eventId;
    }

    @Override
    public String getSourceType() {
        return "PC";
    }
    
    @Override
    public EventPayload getEventPayload() {
        return new EventPayload() {
        };
    }
}
