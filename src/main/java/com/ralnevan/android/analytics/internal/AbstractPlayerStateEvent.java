package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.global.android.models.ExposeAsObject;
import com.ralnevan.global.android.models.JsonKey;

/**
 * A player-state event from the game, source type "GC". Subclasses export their class under evcl
 * themselves, so getEventClass is not exported here.
 */
@ExposeAsObject
public abstract class AbstractPlayerStateEvent implements IAnalyticsEvent {

    @Override
    public String getEventClass() {
        return "PLST";
    }

    @Override
    @JsonKey(key = "srcty")
    public String getSourceType() {
        return "GC";
    }
}
