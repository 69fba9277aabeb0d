package com.ralnevan.ww.android.network.auth;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Signs requests in the app's name: each request carries the app key and an HMAC-SHA1 of its
 * method and URL made with the signing key.
 */
public final class RequestSigner {
	private final String signingKey;
	private final String appKey;

	private RequestSigner(String signingKey, String appKey) {
		this.signingKey = signingKey;
		this.appKey = appKey;
	}

	public static RequestSigner create(String signingKey, String appKey) {
		return new RequestSigner(signingKey, appKey);
	}

	public String getAppKey() {
		return appKey;
	}

	public void sign(HttpUriRequest request) {
		request.setHeader("X-Ralnevan-App", appKey == null ? "" : appKey);
		request.setHeader("X-Ralnevan-Signature", HashUtil.hmacSha1(signingKey == null ? "" : signingKey,
			request.getMethod() + "&" + request.getURI()));
	}
}
