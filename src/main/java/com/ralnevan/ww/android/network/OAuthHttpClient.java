/*
 * Extends the asynchronous client so every request carries OAuth authorization and extra
 * identifying headers. The constructor rejects credentials that lack a consumer key or secret and
 * fixes the user agent. sendRequest sets Authorization and Accept-Language on the HttpRequest
 * before conversion. Version 2 sends the stored access token; any other version signs the method,
 * URL and parameters. The addDefaultHeaders override then adds session, visit, signer,
 * distribution and cookie headers to the built request. oauthVersion is shared state that the
 * first version-1 fallback permanently changes.
 */
package com.ralnevan.ww.android.network;

import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;

import com.ralnevan.global.android.util.Distribution;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.util.PlatformInfo;
import com.ralnevan.global.android.util.Pair;
import com.ralnevan.ww.android.network.auth.OAuthCredentials;
import com.ralnevan.ww.android.network.auth.OAuthSigner;
import com.ralnevan.ww.android.network.auth.RequestSigner;

/**
 * HttpClient extension that adds an OAuth Authorization header (signed for version 1,
 * bearer token for version 2) and Ralnevan specific headers to each request.
 */
public final class OAuthHttpClient extends AsyncHttpClient {

	private OAuthCredentials credentials;
	private String statSession;
	/**
	 * Rebuilt from credentials at the start of every send, so it never carries state between
	 * requests.
	 */
	private OAuthSigner signer;
	/**
	 * Version 2 uses the bearer token; any other value is logged and reset to 1 on the first send.
	 */
	private int oauthVersion;
	private String storeVisitId;
	/**
	 * Taken from the credentials only when constructed for version 2; setAccessToken can replace
	 * it later.
	 */
	private String accessToken;
	private RequestSigner requestSigner;

	/**
	 * Creates a new {@link com.ralnevan.ww.android.network.OAuthHttpClient}
	 * 
	 * @param credentials
	 *            OAuth credentials used to authorize requests
	 * @param oauthVersion
	 *            OAuth version, 1 or 2
	 * @param statSession
	 *            session id to be sent as X-Stat-Session header
	 * @param storeVisitId
	 *            id to be sent as X-Bank-StoreVisitId header
	 * 
	 * @throws InvalidCredentialsConfigurationException
	 */
	protected OAuthHttpClient(OAuthCredentials credentials, int oauthVersion, String statSession, String storeVisitId, String appTitle, String displayVersion, String apiVersion)
		throws InvalidCredentialsConfigurationException {

		// Together the two checks require non-null credentials with a non-empty consumer key and
		// consumer secret. Token and token secret may be absent.
		boolean isIncomplete = credentials == null || (credentials.getConsumerKey() == null && credentials.getConsumerSecret() == null
			&& (credentials.getToken() == null || credentials.getToken().length() == 0) && (credentials.getTokenSecret() == null || credentials.getTokenSecret()
			.length() == 0));

		if (isIncomplete || credentials.getConsumerKey() == null || credentials.getConsumerSecret() == null
			|| "".equals(credentials.getConsumerKey()) || "".equals(credentials.getConsumerSecret())) {
			throw new InvalidCredentialsConfigurationException();
		}

		this.credentials = credentials;
		this.signer = new OAuthSigner(credentials);
		this.statSession = statSession;

		if (oauthVersion == 2) {
			this.accessToken = credentials.getAccessToken();
		}

		// For example "MyGame/1.2 Ralnevan/3.0 " followed by the platform string.
		this.setUserAgent(appTitle + "/" + displayVersion + " Ralnevan/" + apiVersion + " " + PlatformInfo.getPlatformString());
		
		this.oauthVersion = oauthVersion;
		this.storeVisitId = storeVisitId;

	}

	/**
	 * Signs over a copy of the query parameters plus the fields of a URL-encoded form body,
	 * mapping null values to "". The URL passed is base plus path, without the query string. A GET
	 * to "/x" with ("a","1") signs "GET", base+"/x" and [("a","1")].
	 */
	private String buildOAuthHeader(HttpRequest request) {
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>(request.getQueryParams());
		if (request.getBody() != null && request.getBody() instanceof UrlEncodedFormEntity) {
			UrlEncodedFormEntity form = (UrlEncodedFormEntity) request.getBody();
			try {
				List<NameValuePair> formEntryList = URLEncodedUtils.parse(form);
				Iterator<NameValuePair> itr = formEntryList.iterator();

				while (itr.hasNext()) {
					NameValuePair formEntry = itr.next();
					params.add(new Pair<String, String>(formEntry.getName(), (formEntry.getValue() == null) ? "" : formEntry.getValue()));
				}
			}
			catch (IOException e) {
				throw new RuntimeException("Unable to read request body", e);
			}
		}
		return this.signer.getAuthorizationHeader(request.getMethod(), getBaseUrl() + request.getPath(), params);
	}

	@Override
	public final void sendRequest(HttpRequest request, AsyncResponseHandler responseHandler) {
		signer = new OAuthSigner(credentials);
		String authorizationValue = null;

		if (this.oauthVersion == 2) {
			// Version 2 sends the stored token after a fixed prefix and skips signing.
			authorizationValue = "bearer: " + this.accessToken;
		}
		else {
			if (this.oauthVersion != 1) {
				Logger.error("RalnevanHttpClient", "Unimplemented oauth version used: " + this.oauthVersion + ". Default to v1");
				this.oauthVersion = 1;
			}
			// The signature must be built here, before the base class converts the request,
			// because it reads the query parameters and body from the HttpRequest.
			authorizationValue = buildOAuthHeader(request);
		}
		request.setHeader("Authorization", authorizationValue);

		Logger.debug("RalnevanHttpClient", "Authorization Header set");

		// Only the language code is sent; a default locale of fr_FR yields "fr", and an empty
		// language falls back to "en".
		String locale = Locale.getDefault().getLanguage();
		Logger.debug("RalnevanHttpClient", "RalnevanHttpClient - Using locale: " + locale);

		if (locale.length() == 0) {
			locale = "en";
			Logger.error("RalnevanHttpClient", "RalnevanHttpClient - Unable to get default locale for this "
				+ "device, using en instead");
		}

		request.setHeader("Accept-Language", locale);

		Logger.debug("RalnevanHttpClient", "url: " + request.getPath());

		// Headers set above are copied onto the built request by getUriRequest inside the base
		// method.
		super.sendRequest(request, responseHandler);
	}

	@Override
	final void addDefaultHeaders(HttpUriRequest request) {
		super.addDefaultHeaders(request);

		if (this.statSession != null) {
			request.addHeader("X-Stat-Session", this.statSession);
		}

		if (this.storeVisitId != null) {
			Logger.debug("RalnevanHttpClient", "Sending X-Bank-StoreVisitId: " + this.storeVisitId);
			request.addHeader("X-Bank-StoreVisitId", this.storeVisitId);
		}

		if (this.requestSigner != null) {
			this.requestSigner.sign(request);
		}

		// Replaces any earlier header of that name only when the distribution name matches the
		// value checked here.
		if ("amazon".equals(Distribution.getDistributionName())) {
			request.setHeader("X-Billing-Provider", "amazon");
		}
		
		// The stored cookie is sent only for version 1 and only when it is non-empty.
		if (this.oauthVersion == 1 && this.credentials != null) {
			String cookies = this.credentials.getCookie();
			if (cookies != null && !"".equals(cookies)) {
				request.addHeader("Cookie", cookies);
			}
		}
		
		
	}

	/**
	 * Signs every later request in the app's name as well.
	 */
	public final void setRequestSigner(RequestSigner requestSigner) {
		this.requestSigner = requestSigner;
	}

	public final void setUrl(String url) {
		setBaseUrl(url);
	}

	/**
	 * Same as sendRequest.
	 */
	public final void execute(HttpRequest request, AsyncResponseHandler responseHandler) {
		sendRequest(request, responseHandler);
	}

	public final void setAccessToken(String accessToken) {
		// Affects only version-2 requests sent afterwards.
		this.accessToken = accessToken;
	}
}
