package com.ralnevan.android.analytics.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stamps every event of a logged-in session with the user. RalnevanImpl's auth observers hand on
 * the user id and the user grade.
 */
public final class LoginSession implements EventDecorator {
    private final long userId;
    private final String userGrade;

    public LoginSession(long userId, String userGrade) {
        this.userId = userId;
        this.userGrade = userGrade;
    }

    @Override
    public final void apply(JSONObject base) throws JSONException {
        base.put("usrid", userId);
        base.put("usrgrd", userGrade);
    }
}
