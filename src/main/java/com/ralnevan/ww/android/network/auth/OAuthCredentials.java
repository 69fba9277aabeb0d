/*
 * Holds one process-wide set of OAuth and account values. The first getInstance loads the player
 * fields from a private SharedPreferences file, and save writes them all back at once. The
 * consumer key and secret are kept only in memory, so they have to be set again in every process
 * before requests are signed.
 */
package com.ralnevan.ww.android.network.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The credentials every request is made with: the app's consumer key and secret, and the player's
 * tokens, user id, grade and nickname once a login has stored them, and the linked Facebook and
 * Play Games accounts. One instance per process;
 * save writes the player's part to private preferences and getInstance reads it back.
 */
public final class OAuthCredentials {
	/**
	 * Renaming this file makes getInstance find nothing saved earlier, so every player field
	 * starts as null.
	 */
	private static final String PREFS = "RalnevanCredentials";
	/**
	 * Created on the first getInstance call and never replaced, so the Context given to later
	 * calls is not used.
	 */
	private static OAuthCredentials instance;

	/**
	 * Neither consumer field has a preferences key; both are null until their setters run.
	 */
	private String consumerKey;
	private String consumerSecret;
	private String authToken;
	private String token;
	private String tokenSecret;
	private String accessToken;
	private String cookie;
	private String userId;
	private String userGrade;
	private String nickname;
	private String facebookId;
	private String facebookAccessToken;
	private String playGamePlayerId;

	private OAuthCredentials() {
	}

	public static synchronized OAuthCredentials getInstance(Context context) {
		if (instance == null) {
			instance = new OAuthCredentials();
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			// A missing key reads as null. Some keys differ from the field names (oauth_secret,
			// oauth2_token, visit_id) and must stay equal to the keys used in save.
			instance.authToken = prefs.getString("auth_token", null);
			instance.token = prefs.getString("oauth_token", null);
			instance.tokenSecret = prefs.getString("oauth_secret", null);
			instance.accessToken = prefs.getString("oauth2_token", null);
			instance.cookie = prefs.getString("visit_id", null);
			instance.userId = prefs.getString("user_id", null);
			instance.userGrade = prefs.getString("user_grade", null);
			instance.nickname = prefs.getString("nickname", null);
			instance.facebookId = prefs.getString("facebook_id", null);
			instance.facebookAccessToken = prefs.getString("facebook_access_token", null);
			instance.playGamePlayerId = prefs.getString("play_game_player_id", null);
		}
		return instance;
	}

	/**
	 * commit writes on the calling thread before returning. Android treats putString with a null
	 * value as remove, so clearing a field and saving deletes its key.
	 */
	public synchronized void save(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
			.putString("auth_token", authToken)
			.putString("oauth_token", token)
			.putString("oauth_secret", tokenSecret)
			.putString("oauth2_token", accessToken)
			.putString("visit_id", cookie)
			.putString("user_id", userId)
			.putString("user_grade", userGrade)
			.putString("nickname", nickname)
			.putString("facebook_id", facebookId)
			.putString("facebook_access_token", facebookAccessToken)
			.putString("play_game_player_id", playGamePlayerId)
			.commit();
	}

	public String getConsumerKey() {
		return consumerKey;
	}

	public void setConsumerKey(String consumerKey) {
		this.consumerKey = consumerKey;
	}

	public String getConsumerSecret() {
		return consumerSecret;
	}

	public void setConsumerSecret(String consumerSecret) {
		this.consumerSecret = consumerSecret;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	/** The OAuth 1 token. */
	public String getToken() {
		return token;
	}

	/**
	 * Sets the value getToken returns; OAuthSigner adds it as oauth_token only when it is
	 * non-empty.
	 */
	public void setOAuthToken(String token) {
		this.token = token;
	}

	/** The OAuth 1 token secret. */
	public String getTokenSecret() {
		return tokenSecret;
	}

	/**
	 * Second half of OAuthSigner's signing key; null signs as an empty secret.
	 */
	public void setOAuthSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}

	/** The OAuth 2 bearer token. */
	public String getAccessToken() {
		return accessToken;
	}

	public void setOAuth2Token(String accessToken) {
		this.accessToken = accessToken;
	}

	/** The visit id, sent back as the session cookie. */
	public String getCookie() {
		return cookie;
	}

	/**
	 * Stored in the cookie field and saved under visit_id.
	 */
	public void setVisitId(String visitId) {
		this.cookie = visitId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserGrade() {
		return userGrade;
	}

	public void setUserGrade(String userGrade) {
		this.userGrade = userGrade;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public String getFacebookAccessToken() {
		return facebookAccessToken;
	}

	public void setFacebookAccessToken(String facebookAccessToken) {
		this.facebookAccessToken = facebookAccessToken;
	}

	public String getPlayGamePlayerId() {
		return playGamePlayerId;
	}

	public void setPlayGamePlayerId(String playGamePlayerId) {
		this.playGamePlayerId = playGamePlayerId;
	}
}
