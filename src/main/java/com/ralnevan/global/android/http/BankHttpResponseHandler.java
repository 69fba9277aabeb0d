/*
 * Handles JSON responses for bank requests, which subclasses complete with onSuccess and onError.
 * A failure with no body is reported as a network error. A body whose "error" field is 401
 * triggers one session re-establishment, and the same request is then resent on the same client.
 * The retry uses an inner handler that forwards every outcome back to this instance. Because the
 * retried flag lives on this instance, a second 401 is reported instead of retried again.
 */
package com.ralnevan.global.android.http;

import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.ServerError;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.JsonResponseHandler;
import com.ralnevan.ww.android.network.OAuthHttpClient;
import com.ralnevan.ww.android.network.auth.OAuthCredentials;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BankHttpResponseHandler extends JsonResponseHandler {
	/**
	 * The client and request are kept so the retry can resend the exact same request with a
	 * refreshed token.
	 */
	private OAuthHttpClient client;
	private HttpRequest request;
	private boolean retried;

	public BankHttpResponseHandler(OAuthHttpClient client, HttpRequest request) {
		this.client = client;
		this.request = request;
	}

	@Override
	public final void onFailure(Throwable throwable, String statusData) {
		// A null body means no server reply was read, so the throwable is reported as
		// NETWORK_UNAVAILABLE.
		if (statusData == null) {
			throwable.printStackTrace();
			this.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, throwable), null);
		} else {
			try {
				// The body must be JSON with an integer "error" field. Otherwise a JSONException
				// leads to SERVER_UNEXPECTED_RESPONSE.
				JSONObject msg = new JSONObject(statusData);
				final int errorNumber = msg.getInt("error");
				if (errorNumber == 401 && !retried) {
					// Session expired: re-establish it and retry the same request once. A second
					// 401 goes to onError as any other error body does.
					retried = true;
					RalnevanImpl.getInstance().tryReestablishSession(
							new RalnevanImpl.SessionCallback() {

								@Override
								public void onSessionFailed() {
									// If the session cannot be re-established, the request is not
									// resent and NO_AUTH_TOKEN is reported.
									onError(new Error(ErrorMap.NO_AUTH_TOKEN), null);
								}

								@Override
								public void onSessionEstablished(
										OAuthCredentials credentials) {
									// The fresh token is stored on the shared client before
									// resending, so the retried request carries it.
									client.setAccessToken(credentials.getAccessToken());
									client.sendRequest(
											request,
											new JsonResponseHandler() {
												@Override
												public final void onError(Error error,
														JSONObject body) {
													BankHttpResponseHandler.this
															.onError(error, body);
												}

												@Override
												public final void onFailure(
														Throwable throwable,
														String content) {
													BankHttpResponseHandler.this
															.onFailure(throwable, content);
												}

												@Override
												public final void onSuccess(
														JSONObject body) {
													BankHttpResponseHandler.this
															.onSuccess(body);
												}
											});
								}

							});
				} else {
					// Any other error code is wrapped with code 0 and the raw body text. The
					// parsed JSON is passed along as well.
					ServerError se = new ServerError(0, statusData, throwable);
					this.onError(se, msg);
				}

			} catch (JSONException e) {
				Logger.error("BankHttpResponseHandler",
						e.getLocalizedMessage(), e);
				this.onError(new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e),
						null);
			} catch (InvalidCredentialsConfigurationException e) {
				Logger.error("BankHttpResponseHandler",
						e.getLocalizedMessage(), e);
				// A credentials configuration failure during the retry setup is reported the same
				// way as an unreadable body.
				this.onError(new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e),
						null);
			}
		}
	}
}
