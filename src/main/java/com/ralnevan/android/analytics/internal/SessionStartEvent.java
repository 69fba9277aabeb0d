package com.ralnevan.android.analytics.internal;

import com.ralnevan.global.android.models.JsonKey;

/**
 * Queued by every new reporter session. The custom id goes out under evpl.cstid.
 */
public final class SessionStartEvent extends BaseEvent {
    @JsonKey(key = "evpl.cstid")
    public final String customId;

    public SessionStartEvent(String customId) {
        this.customId = customId;
    }

    @Override
    @JsonKey(key = "evid")
    public final String getEventId() {
        return "START";
    }
}
