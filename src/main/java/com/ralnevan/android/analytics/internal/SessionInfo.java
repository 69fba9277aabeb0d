package com.ralnevan.android.analytics.internal;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stamps every event with its session's id, a random id made once per session, and the session
 * key it was created for ("Ralnevan", "Game", ...).
 */
public final class SessionInfo implements EventDecorator {
    private final String sessionId;
    private final String sessionKey;

    public SessionInfo(String sessionKey) {
        this.sessionKey = sessionKey;
        this.sessionId = UUID.randomUUID().toString();
    }

    public final String getSessionId() {
        return sessionId;
    }

    @Override
    public final void apply(JSONObject base) throws JSONException {
        base.put("sessid", sessionId);
        base.put("sesskey", sessionKey);
    }
}
