/*
 * Analytics event for one stage of a funnel. It holds the event id, stage number and stage name in
 * public final fields tagged with JSON keys, and reports the given id as its event id. Its payload
 * object has no members.
 */
package com.ralnevan.android.analytics;

import com.ralnevan.android.analytics.internal.AbstractFunnelEvent;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.models.ExposeAsObject;
import com.ralnevan.global.android.models.JsonKey;

@PublicAPI
@ExposeAsObject
public class FunnelStageEvent extends AbstractFunnelEvent {
    @JsonKey(key = "evpl.stage")
    public final int    stage;
    @JsonKey(key = "evpl.stageName")
    public final String stageName;
    @JsonKey(key = "evid")
    public final String evid;

    public FunnelStageEvent(String eventId, int stage, String stageName) {
        this.evid = eventId;
        this.stage = stage;
        this.stageName = stageName;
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
