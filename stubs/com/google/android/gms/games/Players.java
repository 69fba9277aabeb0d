/*
 * Stand-in for Google Play services' Players service (a sign-in service): a connected client's
 * current player is one player made for this process; an unconnected client has none.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.UUID;

public class Players {
    private final Player mPlayer = new Player("g" + UUID.randomUUID().toString().replace("-", ""), "Player");

    public Player getCurrentPlayer(GoogleApiClient client) {
        return client != null && client.isConnected() ? mPlayer : null;
    }
}
