package com.ralnevan.ww.android.network;

import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.ww.android.network.auth.OAuthCredentials;

/**
 * The SDK's client factories: their clients start at the bank server of the app's configuration,
 * where the bank and session paths are relative to.
 */
public class RalnevanClientFactoryBuilder implements ClientFactoryBuilder {
	@Override
	public HttpClientFactory build(OAuthCredentials credentials, String statSession, String storeVisitId,
			String appTitle, String displayVersion, String apiVersion) {
		return new HttpClientFactory(credentials, statSession, storeVisitId, appTitle, displayVersion, apiVersion,
			RalnevanImpl.getInstance().getAppConfig().getBankServerUrl() + "/");
	}
}
