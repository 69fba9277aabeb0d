package com.ralnevan.ww.android.network.api;

/**
 * Builds the social API's request URLs. Each starts from the social server URL (AppConfig's) and
 * names the app as "@app" and the signed-in player as "@me"; the server knows both from the
 * request's OAuth signature, so the app key is not part of the path.
 */
public final class RequestSigner {
	private static final String API = "/social/api";

	private RequestSigner() {
	}

	public static String getCurrentUserUrl(String server, String appKey) {
		return server + API + "/people/@me/@self";
	}

	/**
	 * @param userIds the ids joined with commas
	 */
	public static String getUsersUrl(String server, String appKey, String userIds) {
		return server + API + "/people/" + userIds + "/@self";
	}

	/** The callers add "/@me/@self/@app" or "/@app/@all/<user id>". */
	public static String getRemoteNotificationUrl(String server, String appKey) {
		return server + API + "/remote_notification";
	}

	public static String allLeaderboardsUrl(String server, String appKey) {
		return server + API + "/leaderboards/@app";
	}

	public static String leaderboardUrl(String server, String appKey, String leaderboardId) {
		return server + API + "/leaderboards/@app/" + leaderboardId;
	}

	/**
	 * @param leaderboardIds the ids joined with commas
	 */
	public static String leaderboardsUrl(String server, String appKey, String leaderboardIds) {
		return server + API + "/leaderboards/@app/" + leaderboardIds;
	}

	public static String topScoresUrl(String server, String appKey, String leaderboardId) {
		return server + API + "/scores/@app/" + leaderboardId + "/@all";
	}

	public static String scoreUrl(String server, String appKey, String leaderboardId, String userId) {
		return server + API + "/scores/@app/" + leaderboardId + "/" + userId;
	}

	public static String updateScoreUrl(String server, String appKey, String leaderboardId) {
		return server + API + "/scores/@app/" + leaderboardId + "/@me";
	}

	public static String deleteScoreUrl(String server, String appKey, String leaderboardId) {
		return updateScoreUrl(server, appKey, leaderboardId);
	}

	public static String appdataUrl(String server, String appKey) {
		return server + API + "/appdata/@me/@self/@app";
	}

	public static String profanityUrl(String server, String appKey) {
		return server + API + "/profanity/@app";
	}

	public static String authorizeTokenUrl(String server, String appKey) {
		return server + API + "/oauth/authorize/@app";
	}
}
