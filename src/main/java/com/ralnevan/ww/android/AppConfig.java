package com.ralnevan.ww.android;

/**
 * What initialize was given: the app key and version, the social and bank servers, and the OAuth
 * consumer key and secret. Servers are held as hosts and read as URLs; the system property
 * {@value #SERVER_PROPERTY}, when set (e.g. http://127.0.0.1:8123), replaces every server.
 */
public class AppConfig {
	public static final String SERVER_PROPERTY = "ralnevan.server";

	private String appKey;
	private String appVersion;
	private String socialServerUrl;
	private String bankServerUrl;
	private String consumerKey;
	private String consumerSecret;

	/**
	 * The URL of a server host: the {@value #SERVER_PROPERTY} setting when set, else https://host.
	 */
	public static String serverUrl(String host) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server != null && server.length() > 0) {
			return server;
		}
		return "https://" + host;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getSocialServerUrl() {
		return serverUrl(socialServerUrl);
	}

	public void setSocialServerUrl(String socialServerUrl) {
		this.socialServerUrl = socialServerUrl;
	}

	public String getBankServerUrl() {
		return serverUrl(bankServerUrl);
	}

	public void setBankServerUrl(String bankServerUrl) {
		this.bankServerUrl = bankServerUrl;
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

	/** The social server, which the social URL builders start from. */
	public String getApiConfig() {
		return getSocialServerUrl();
	}

	/** The social server, which the remote notification URLs start from. */
	public String getServerEnvironment() {
		return getSocialServerUrl();
	}

	/** The app's id: its key. */
	public String getAppId() {
		return appKey;
	}
}
