package com.ralnevan.android.analytics.internal;

import com.ralnevan.global.android.models.JsonKey;

/**
 * Queued by a reporter session when it is shut down.
 */
public final class SessionEndEvent extends BaseEvent {

    @Override
    @JsonKey(key = "evid")
    public final String getEventId() {
        return "END";
    }
}
