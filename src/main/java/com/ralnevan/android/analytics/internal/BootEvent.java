package com.ralnevan.android.analytics.internal;

import com.ralnevan.global.android.models.JsonKey;

/**
 * Reported once when the SDK's own session is created, with class "BOOT" and the given id.
 */
public final class BootEvent extends BaseEvent {
    @JsonKey(key = "evid")
    public final String bootId;

    public BootEvent(String bootId) {
        this.bootId = bootId;
    }

    @Override
    public final String getEventClass() {
        return "BOOT";
    }

    @Override
    public final String getEventId() {
        return bootId;
    }
}
