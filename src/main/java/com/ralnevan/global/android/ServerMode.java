/*
 * Lists the server environments, each with four host values: social, bank, assets and web view, in
 * that order. RalnevanImpl.initialize copies the social and bank values into its AppConfig and
 * maps the mode to an analytics target. Only PRODUCTION, SANDBOX and the two staging modes have a
 * target there; any other mode makes that setup throw and skips analytics.
 */
package com.ralnevan.global.android;

import android.content.Context;

import com.ralnevan.annotations.proguard.PublicAPI;

@PublicAPI public enum ServerMode {
    PRODUCTION("app.gameplatform.example", "bank.gameplatform.example", "assets.gameplatform.example", "prod.web.gameplatform.example"),
    SANDBOX("app-sandbox.gameplatform.example", "bank-sandbox.gameplatform.example", "assets-sandbox.gameplatform.example", "sandbox.web.gameplatform.example"),
    PRODUCTION_STAGING("app.staging.gameplatform.example", "bank.staging.gameplatform.example", "assets.staging.gameplatform.example", "staging.web.gameplatform.example"),
    SANDBOX_STAGING("app-sandbox.staging.gameplatform.example", "bank-sandbox.staging.gameplatform.example", "assets-sandbox.staging.gameplatform.example", "staging.web.gameplatform.example"),
    TESTING("", "", "", ""),
    PRODUCTION_WITHOUT_SSL("", "", "", ""),
    SANDBOX_TESTING("", "", "", ""),
    SANDBOX_DEVELOPMENT("", "", "", "");

    private String socialServerUrl;
    private String bankServerUrl;
    private String assetsServerUrl;
    private String webviewUrl;
    
    /**
     * Values are fixed per constant, and the enum offers only getters, so they do not change after
     * the constants are built.
     */
    ServerMode(String socialServerUrl, String bankServerUrl, String assetsServerUrl, String webviewUrl){
        this.socialServerUrl = socialServerUrl;
        this.bankServerUrl = bankServerUrl;
        this.assetsServerUrl = assetsServerUrl;
        this.webviewUrl = webviewUrl;
    }
	
    public final String getSocialServerUrl() {
		return socialServerUrl;
	}

	public final String getBankServerUrl() {
		return bankServerUrl;
	}

	public final String getAssetsServerUrl() {
		return assetsServerUrl;
	}

	public final String getWebviewUrl(Context context) {
		return webviewUrl;
	}
}
