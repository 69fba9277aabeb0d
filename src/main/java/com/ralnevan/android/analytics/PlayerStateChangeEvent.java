/*
 * Analytics event for a change to player state. It holds the change object, an id and a
 * player-state object in final fields tagged with JSON keys. getEventId returns the fixed value
 * "PLSTCHANGE", which is also tagged under "evcl".
 */
package com.ralnevan.android.analytics;

import com.ralnevan.android.analytics.internal.AbstractPlayerStateEvent;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.models.ExposeAsObject;
import com.ralnevan.global.android.models.JsonKey;

import org.json.JSONObject;

@PublicAPI
@ExposeAsObject
public class PlayerStateChangeEvent extends AbstractPlayerStateEvent {
    @JsonKey(key = "change")
    public final JSONObject change;
    @JsonKey(key = "evid")
    public final String     evid;
    @JsonKey(key = "evpl.plst")
    public final JSONObject plst;

    public PlayerStateChangeEvent(String evid, JSONObject change, JSONObject plst) {
        this.change = change;
        this.evid = evid;
        this.plst = plst;
    }

    @Override
    @JsonKey(key = "evcl")
    public String getEventId() {
        return "PLSTCHANGE";
    }

    @Override
    public IAnalyticsEvent.EventPayload getEventPayload() {
        // Each call returns a new payload object with no members of its own.
        return new IAnalyticsEvent.EventPayload() {};
    }

}
