package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.global.android.models.ExposeAsObject;
import com.ralnevan.global.android.models.JsonKey;

/**
 * A funnel event from the game: class "FUNL", source type "GC". Subclasses give the id and the
 * stage data.
 */
@ExposeAsObject
public abstract class AbstractFunnelEvent implements IAnalyticsEvent {

    @Override
    @JsonKey(key = "evcl")
    public String getEventClass() {
        return "FUNL";
    }

    @Override
    @JsonKey(key = "srcty")
    public String getSourceType() {
        return "GC";
    }
}
