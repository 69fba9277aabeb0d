package com.ralnevan.ww.android.ui.mobageweb;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.auth.OAuthCredentials;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's Facebook calls, through the Facebook SDK. getFacebookUser opens the active session
 * (asking the person when needed), reads the person's "me" entry, keeps its id and the session's
 * token with the player's credentials and answers both to the page.
 */
public final class FacebookHandler {
	private static final String TAG = FacebookHandler.class.getSimpleName();
	/** The session's status callback may fire more than once; the page is answered once. */
	private boolean answered = false;

	public void getFacebookUser(Activity activity, HashMap<String, String> params,
			final WebNativeActions.WebActionCallback callback) {
		Session active = Session.getActiveSession();
		if (active != null && active.isOpened()) {
			requestUser(active, callback);
			return;
		}
		Session.openActiveSession(activity, true, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (answered) {
					return;
				}
				if (session != null && session.isOpened()) {
					answered = true;
					Session.setActiveSession(session);
					requestUser(session, callback);
				} else if (exception != null) {
					answered = true;
					callback.onError(exception);
				}
			}
		});
	}

	private static void requestUser(final Session session, final WebNativeActions.WebActionCallback callback) {
		Request request = new Request(session, "me", new Bundle(), HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response.getError() != null || response.getGraphObject() == null
						|| response.getGraphObject().getInnerJSONObject() == null) {
					WebNativeActions.respondError(callback, "500",
							response.getError() == null ? "No user" : response.getError().toString());
					return;
				}
				JSONObject user = response.getGraphObject().getInnerJSONObject();
				Context context = RalnevanImpl.getInstance().getApplicationContext();
				OAuthCredentials credentials = OAuthCredentials.getInstance(context);
				credentials.setFacebookId(user.optString("id"));
				credentials.setFacebookAccessToken(session.getAccessToken());
				credentials.save(context);
				try {
					JSONObject data = new JSONObject();
					data.put("user", user);
					data.put("accessToken", session.getAccessToken());
					callback.onResult("200", data);
				} catch (JSONException e) {
					Logger.error(TAG, "Cannot build the answer", e);
					callback.onError(e);
				}
			}
		});
		new RequestAsyncTask(request).execute();
	}

	/**
	 * Closes the active session and forgets its token.
	 */
	public static void closeSession(WebNativeActions.WebActionCallback callback) {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
		callback.onResult("200", new JSONObject());
	}
}
