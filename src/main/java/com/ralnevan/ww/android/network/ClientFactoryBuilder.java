package com.ralnevan.ww.android.network;

import com.ralnevan.ww.android.network.auth.OAuthCredentials;

/**
 * Builds the client factory for one request or group of requests.
 */
public interface ClientFactoryBuilder {
	HttpClientFactory build(OAuthCredentials credentials, String statSession, String storeVisitId, String appTitle,
			String displayVersion, String apiVersion);
}
