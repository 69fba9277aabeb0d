package com.ralnevan.android.analytics;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.models.ExposeAsObject;
import com.ralnevan.global.android.models.JsonKey;

/**
 * Error event with the fixed class "ERROR" and source type "GC". The game's error name is the
 * event id.
 */
@PublicAPI
@ExposeAsObject
public class ErrorEvent implements IAnalyticsEvent {
    @JsonKey(key = "evid")
    public final String evid;

    public ErrorEvent(String errorName) {
        this.evid = errorName;
    }

    @Override
    @JsonKey(key = "evcl")
    public String getEventClass() {
        return "ERROR";
    }

    @Override
    @JsonKey(key = "srcty")
    public String getSourceType() {
        return "GC";
    }

    @Override
    public String getEventId() {
        return evid;
    }

    @Override
    public IAnalyticsEvent.EventPayload getEventPayload() {
        return new IAnalyticsEvent.EventPayload() {};
    }
}
