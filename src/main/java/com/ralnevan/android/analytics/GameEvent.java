/*
 * Analytics event for a game action, carrying an id, a payload object and a player-state object in
 * final fields tagged with JSON keys. The event class "GAME" and source type "GC" are fixed
 * constants and are also tagged.
 */
package com.ralnevan.android.analytics;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.models.ExposeAsObject;
import com.ralnevan.global.android.models.JsonKey;

import org.json.JSONObject;

@PublicAPI
@ExposeAsObject
public class GameEvent implements IAnalyticsEvent {
    @JsonKey(key = "evid")
    public final String     evid;
    @JsonKey(key = "evpl")
    public final JSONObject evpl;
    @JsonKey(key = "evpl.plst")
    public final JSONObject plst;

    public GameEvent(String evid, JSONObject evpl, JSONObject plst) {
        this.evid = evid;
        this.evpl = evpl;
        this.plst = plst;
    }

    @Override
    @JsonKey(key = "evcl")
    public String getEventClass() {
        return "GAME";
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
        // Each call returns a new payload object with no members of its own; the event's data is
        // held in the tagged fields.
        return new IAnalyticsEvent.EventPayload() {};
    }

}
