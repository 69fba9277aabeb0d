package com.ralnevan.ww.android.network;

import com.ralnevan.ww.android.network.auth.OAuthCredentials;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;

/**
 * Makes OAuth clients that share one set of credentials, analytics session, visit id and user
 * agent. A new client starts with the base URL given here; callers may set another.
 */
public class HttpClientFactory {
	private final OAuthCredentials credentials;
	private final String statSession;
	private final String storeVisitId;
	private final String appTitle;
	private final String displayVersion;
	private final String apiVersion;
	private final String baseUrl;

	public HttpClientFactory(OAuthCredentials credentials, String statSession, String storeVisitId, String appTitle,
			String displayVersion, String apiVersion, String baseUrl) {
		this.credentials = credentials;
		this.statSession = statSession;
		this.storeVisitId = storeVisitId;
		this.appTitle = appTitle;
		this.displayVersion = displayVersion;
		this.apiVersion = apiVersion;
		this.baseUrl = baseUrl;
	}

	/**
	 * @param oauthVersion 1 signs each request with OAuth 1.0, 2 sends the bearer token.
	 */
	public OAuthHttpClient createClient(int oauthVersion) throws InvalidCredentialsConfigurationException {
		OAuthHttpClient client = new OAuthHttpClient(credentials, oauthVersion, statSession, storeVisitId, appTitle,
			displayVersion, apiVersion);
		if (baseUrl != null) {
			client.setBaseUrl(baseUrl);
		}
		return client;
	}

	public OAuthHttpClient getClient(int oauthVersion) throws InvalidCredentialsConfigurationException {
		return createClient(oauthVersion);
	}
}
