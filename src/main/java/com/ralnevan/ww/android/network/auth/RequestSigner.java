package com.ralnevan.ww.android.network.auth;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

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
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((signingKey == null ? "" : signingKey).getBytes("UTF-8"), "HmacSHA1"));
			byte[] signature = mac.doFinal((request.getMethod() + "&" + request.getURI()).getBytes("UTF-8"));
			request.setHeader("X-Ralnevan-App", appKey == null ? "" : appKey);
			request.setHeader("X-Ralnevan-Signature", Base64.encodeToString(signature, Base64.NO_WRAP));
		}
		catch (Exception e) {
			throw new RuntimeException("Unable to sign request", e);
		}
	}
}
