/*
 * Analytics event for a social action. It carries an event id, a frid value and a payload object
 * in final fields tagged with JSON keys. The event class "SOCL" and source type "GC" are fixed
 * constants and are also tagged.
 */
package com.ralnevan.android.analytics;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.models.ExposeAsObject;
import com.ralnevan.global.android.models.JsonKey;

import org.json.JSONObject;

@PublicAPI
@ExposeAsObject
public class SocialEvent implements IAnalyticsEvent {

    @JsonKey(key = "evid")
    public final String     evid;

    @JsonKey(key = "frid")
    public final String     frid;

    @JsonKey(key = "evpl")
    public final JSONObject evpl;

    public SocialEvent(String evid, String frid, JSONObject evpl) {
        this.evid = evid;
        this.frid = frid;
        this.evpl = evpl;
    }

    @Override
    @JsonKey(key = "evcl")
    public String getEventClass() {
        return "SOCL";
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
