package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.global.android.models.ExposeAsObject;
import com.ralnevan.global.android.models.JsonKey;

/**
 * The SDK's own session events: class "SESS" and source type "PC" unless a subclass says
 * otherwise. Subclasses give the event id and carry their data in JsonKey members.
 */
@ExposeAsObject
public abstract class BaseEvent implements IAnalyticsEvent {

    @Override
    @JsonKey(key = "evcl")
    public String getEventClass() {
        return "SESS";
    }

    @Override
    @JsonKey(key = "srcty")
    public String getSourceType() {
        return "PC";
    }

    @Override
    public IAnalyticsEvent.EventPayload getEventPayload() {
        return new IAnalyticsEvent.EventPayload() {
        };
    }
}
