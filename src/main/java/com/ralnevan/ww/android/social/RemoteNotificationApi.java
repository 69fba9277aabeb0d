/*
 * Static helpers for the remote notification service: send a notification to one user, read
 * whether notifications are enabled, and turn them on or off. Each method takes an OAuth client
 * from the supplied factory and points it at the URL that RequestSigner builds from server and app
 * key. It then fills an HttpRequest and sends it with an anonymous JsonResponseHandler. Results
 * reach the caller only through the callback, with SimpleAPIStatus.error and an ErrorMap error on
 * each failure path. A method that fails before sending returns right after reporting, and no
 * state is kept between calls.
 */
package com.ralnevan.ww.android.social;

import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.data.RemoteNotificationPayload;
import com.ralnevan.global.android.data.RemoteNotificationResponse;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.RemoteNotification;
import com.ralnevan.ww.android.network.HttpClientFactory;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.JsonResponseHandler;
import com.ralnevan.ww.android.network.OAuthHttpClient;
import com.ralnevan.ww.android.network.auth.FormBody;
import com.ralnevan.ww.android.network.api.RequestSigner;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteNotificationApi {
	static private final String TAG = RemoteNotificationApi.class.getSimpleName();

	/**
	 * A null or empty message completes with INVALID_DATA before any client is built. A
	 * credentials configuration failure is reported as RALNEVAN_NOT_INITIALIZED.
	 */
	public static void sendNotification(String userId,
										RemoteNotificationPayload payload,
										String server,
										String appKey,
										HttpClientFactory clientFactory, 
										final RemoteNotification.ISendCallback callback) {
	    
		// Only the message is checked, and the check runs before the factory is touched, so an
		// empty message is rejected even when credentials are not configured.
		if (payload.getMessage() == null || payload.getMessage().length() == 0) {
			callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.INVALID_DATA), null);
			return;
		}
		
		OAuthHttpClient client;
        try {
            // A factory that cannot build a client from the configured credentials throws; that is
            // reported as RALNEVAN_NOT_INITIALIZED and nothing is sent.
            client = clientFactory.getClient(1);
        } catch (InvalidCredentialsConfigurationException e) {
            Logger.error(TAG, "Received InvalidCredentialsConfigurationException", e);
            callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e), null);
            return;
        }
		
		// The base URL has to be on the client before sendRequest, since the request below carries
		// only a path under it.
		String baseUrl = RequestSigner.getRemoteNotificationUrl(server, appKey);
		client.setBaseUrl(baseUrl);
		
		HttpRequest request = new HttpRequest();
		request.setMethod("POST");
		try {
			// The user id is form-encoded as UTF-8 so it stays one path segment; for example "a
			// b/c" becomes "a+b%2Fc".
			request.setPath("/@app/@all/" + URLEncoder.encode(userId, "utf-8"));
		} catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "Encoding exception", e);
            callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, e), null);
            return;
		}
		
		// The whole payload travels as one form field named payload whose value is the JSON text,
		// not as a JSON request body.
		JSONObject payloadJSON = payload.toJson(); 
		FormBody body = new FormBody();
		body.addParam("payload", payloadJSON.toString());	
		request.setBody(body);
		
        client.sendRequest(request, new JsonResponseHandler(){

			@Override
			public void onFailure(Error error, JSONObject response) {
				Logger.error("RalnevanJsonHttpResponseHandler", "Received error", error);
				callback.onComplete(SimpleAPIStatus.error, error, null);
			}

			@Override
			public void onSuccess(JSONObject response) {
				Logger.debug("RalnevanJsonHttpResponseHandler", "Successfully sent notification: " + response.toString());
				try {
					// The reply is parsed into a RemoteNotificationResponse; if fromJSON throws,
					// the call is reported as INVALID_DATA instead of success.
					callback.onComplete(SimpleAPIStatus.success, null, RemoteNotificationResponse.fromJSON(response));
				} catch (JSONException e) {
					Logger.error("RalnevanJsonHttpResponseHandler", "Received JSONException", e);
					callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.INVALID_DATA, e), null);
				}
			}
		});
	
	}

	public static void getNotificationsEnabled(String server,
											   String appKey,
											   HttpClientFactory clientFactory,
											   final RemoteNotification.IGetRemoteNotificationsEnabledCallback callback) {
        OAuthHttpClient client;
        try {
            client = clientFactory.getClient(1);
        } catch (InvalidCredentialsConfigurationException e) {
            Logger.error(TAG, "Received InvalidCredentialsConfigurationException", e);
            callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e), false);
            return;
        }
        
        String baseUrl = RequestSigner.getRemoteNotificationUrl(server, appKey);
        client.setBaseUrl(baseUrl);	
		
        HttpRequest request = new HttpRequest();
        request.setPath("/@me/@self/@app");
        request.setMethod("GET");
        
        client.sendRequest(request, new JsonResponseHandler() { 

			@Override
			public void onFailure(Error error, JSONObject response) {
				Logger.error(TAG, "Received error while setting remote notifications", error);
				callback.onComplete(SimpleAPIStatus.error, error, false);
			}

			@Override
			public void onSuccess(JSONObject response) {
			    // A missing body or one without an enabled key is INVALID_DATA, while an enabled
			    // value that org.json cannot read as a boolean gives UNKNOWN_ERROR.
			    if (response != null && response.has("enabled")) {
			        try {
			            callback.onComplete(SimpleAPIStatus.success, null, response.getBoolean("enabled"));
			        } catch (JSONException e) {
                        Logger.error(TAG, "JSONException occured", e);
                        callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.UNKNOWN_ERROR, e), false);
                    }
			    } else {
			        callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.INVALID_DATA), false);
			    }
			}
        });
		
	}

    /**
     * Enables with PUT and disables with DELETE on the same path that getNotificationsEnabled
     * reads; no body is set on the request.
     */
    public static void setNotificationsEnabled(boolean enabled,
											   String server,
											   String appKey,
											   HttpClientFactory clientFactory,
											   final RemoteNotification.ISetRemoteNotificationsEnabledCallback callback) {
        OAuthHttpClient client;
        try {
            client = clientFactory.getClient(1);
        } catch (InvalidCredentialsConfigurationException e) {
            Logger.error(TAG, "Received InvalidCredentialsConfigurationException", e);
            callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
            return;
        }
        
        String baseUrl = RequestSigner.getRemoteNotificationUrl(server, appKey);
        client.setBaseUrl(baseUrl);	
        
        HttpRequest request = new HttpRequest();
        request.setPath("/@me/@self/@app");
        request.setMethod(enabled ? "PUT" : "DELETE");
        
        client.sendRequest(request, new JsonResponseHandler() { 

            @Override
            public void onFailure(Error error, JSONObject response) {
                Logger.error(TAG, "Received error while setting remote notifications", error);
                callback.onComplete(SimpleAPIStatus.error, error);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Any reply body is ignored; reaching onSuccess alone counts as success.
                callback.onComplete(SimpleAPIStatus.success, null);
            }
        });
    }

}
