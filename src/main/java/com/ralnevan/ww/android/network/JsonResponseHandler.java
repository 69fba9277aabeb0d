package com.ralnevan.ww.android.network;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.ServerError;
import com.ralnevan.global.android.util.Logger;

/**
 * Parses a response body as a JSON object. Success reaches onSuccess(JSONObject, visitId), which
 * by default calls onSuccess(JSONObject). A failure reaches onError(Error, JSONObject), which by
 * default calls onFailure(Error, JSONObject), so a caller may override either.
 */
public class JsonResponseHandler extends AsyncResponseHandler {
	private static final String TAG = "JsonResponseHandler";

	public JsonResponseHandler() {
	}

	@Override
	public void handleSuccess(String response, String cookies) {
		JSONObject json;
		try {
			json = new JSONObject(response);
		}
		catch (JSONException e) {
			Logger.error(TAG, "Response is not a JSON object: " + response, e);
			onError(new Error(ErrorMap.PARSE_ERROR, e), null);
			return;
		}
		onSuccess(json, cookies);
	}

	/**
	 * The body goes along with the error as a JSON object, empty when the body is not JSON. An HTTP
	 * status becomes a ServerError with that code and the body; no response at all is
	 * NETWORK_UNAVAILABLE.
	 */
	@Override
	public void onFailure(Throwable throwable, String responseBody) {
		JSONObject json = new JSONObject();
		if (responseBody != null) {
			try {
				json = new JSONObject(responseBody);
			}
			catch (JSONException e) {
				Logger.debug(TAG, "Error body is not JSON");
			}
		}
		Error error;
		if (throwable instanceof HttpResponseException) {
			error = new ServerError(((HttpResponseException) throwable).getStatusCode(),
				responseBody != null ? responseBody : throwable.getMessage(), throwable);
		}
		else {
			error = new Error(ErrorMap.NETWORK_UNAVAILABLE, throwable);
		}
		onError(error, json);
	}

	public void onSuccess(JSONObject response, String visitId) {
		onSuccess(response);
	}

	public void onSuccess(JSONObject response) {
	}

	public void onError(Error error, JSONObject response) {
		onFailure(error, response);
	}

	public void onFailure(Error error, JSONObject response) {
		Logger.error(TAG, "Request failed: " + error, error);
	}
}
