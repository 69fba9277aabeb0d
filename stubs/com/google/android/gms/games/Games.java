/*
 * Stand-in for Google Play services' Games entry point: the Games API and scope, and the
 * achievements service, which keeps the ids unlocked in this process so that a run can see them,
 * and the players service, which answers one player made for this process to a connected client.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Achievements Achievements = new Achievements();
    public static final Players Players = new Players();

    public static class Achievements {
        public final Set<String> unlocked = Collections.synchronizedSet(new LinkedHashSet<String>());

        public void unlock(GoogleApiClient client, String id) {
            unlocked.add(id);
        }
    }
}
