package com.ralnevan.android.analytics;

import com.ralnevan.annotations.proguard.PublicAPI;

/**
 * An analytics event: its class, source type, id and payload.
 */
@PublicAPI
public interface IAnalyticsEvent {
    String getEventClass();

    String getSourceType();

    String getEventId();

    EventPayload getEventPayload();

    /**
     * The payload of an event.
     */
    @PublicAPI
    public interface EventPayload {
    }
}
