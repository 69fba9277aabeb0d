/*
 * Connects a Google Play Games client and answers through the WebActionCallback given at
 * construction. getPlayer only starts the connection; the page is answered later from onConnected
 * with the player's id and display name, or from onConnectionFailed with a "500". The client is
 * kept in a static field, so disconnect can run on a helper created for a later page call and
 * still end the connection that an earlier helper opened. The player id saved with the credentials
 * is written on connect and cleared on disconnect.
 */
package com.ralnevan.ww.android.ui.mobageweb;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.ww.android.network.auth.OAuthCredentials;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's Google Play Games calls. getPlayer connects a games client and answers the signed-in
 * player, whose id is kept with the player's credentials; disconnect ends that connection and
 * forgets the id.
 */
public final class PlayGameHelper implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	/** Shared so that disconnect, made from a later page call, reaches the connected client. */
	private static GoogleApiClient client;
	private final Activity activity;
	private final WebNativeActions.WebActionCallback callback;

	public PlayGameHelper(Activity activity, WebNativeActions.WebActionCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void getPlayer() {
		// Each call builds a new client and overwrites the static field, replacing whatever client
		// an earlier call left there. The helper itself receives both the connection callbacks and
		// the failure callbacks.
		client = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
		// connect returns at once; the answer comes later from onConnected or onConnectionFailed,
		// not from here.
		client.connect();
	}

	public void disconnect() {
		if (client != null) {
			client.disconnect();
			client = null;
		}
		// The id is cleared and "200" answered even when no client was connected.
		savePlayerId("");
		callback.onResult("200", new JSONObject());
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Reads from the static client that getPlayer has just connected.
		Player player = Games.Players.getCurrentPlayer(client);
		if (player == null) {
			WebNativeActions.respondError(callback, "404", "No signed-in player.");
			return;
		}
		// The id is stored before the answer is built, so a JSON failure below still leaves it
		// saved.
		savePlayerId(player.getPlayerId());
		try {
			JSONObject data = new JSONObject();
			data.put("playerId", player.getPlayerId());
			data.put("displayName", player.getDisplayName());
			callback.onResult("200", data);
		} catch (JSONException e) {
			callback.onError(e);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// The details in result are not passed on; the page only gets this fixed message.
		WebNativeActions.respondError(callback, "500", "Google Play Games connection failed.");
	}

	/**
	 * An empty id, as sent by disconnect, overwrites any stored one.
	 */
	private static void savePlayerId(String playerId) {
		Context context = RalnevanImpl.getInstance().getApplicationContext();
		OAuthCredentials credentials = OAuthCredentials.getInstance(context);
		credentials.setPlayGamePlayerId(playerId);
		credentials.save(context);
	}
}
