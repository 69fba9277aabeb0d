/*
 * Entry points Unity calls to run SDK work and get the result back through UnityOpenSDKWeb, which
 * messages the named Unity object. Each method reads a requestId, wraps the callback object name
 * and hands off to an SDK call: the inventory path goes to VCBundle, other HTTP paths go to
 * WebClient, token requests go to SocialAccount, and web view actions go to the invitation UI or
 * RequestManager. Malformed request data or web view parameters are reported as LCD_ERROR with
 * code 500.
 */
package com.obtarel.west.lcd.sdk.internal.unity;

import android.app.Activity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.LCDSDK;
import com.obtarel.west.lcd.sdk.bank.VCBundle;
import com.obtarel.west.lcd.sdk.internal.error.ErrorInfo;
import com.obtarel.west.lcd.sdk.internal.logging.Logger;
import com.obtarel.west.lcd.sdk.internal.web.RequestManager;
import com.obtarel.west.lcd.sdk.internal.web.WebClient;
import com.obtarel.west.lcd.sdk.user.SocialAccount;
import com.obtarel.west.lcd.sdk.user.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityWrapper {
	static final String TAG = UnityWrapper.class.getSimpleName();

	/**
	 * Executes an SDK http request on behalf of Unity.
	 * @param context current activity
	 * @param method http method 'GET','POST', etc.
	 * @param url api path
	 * @param params request parameters as JSON, may contain "requestId"
	 * @param data request data as JSON
	 * @param callbackObjectName callback object name
	 */
	public static void executeSDKHttpRequest(Activity context, String method, String url, String params, String data, String callbackObjectName) {
		Logger.debug(TAG, "method : " + method);
		Logger.debug(TAG, "path : " + url);
		Logger.debug(TAG, "parameters : " + params);
		Logger.debug(TAG, "data : " + data);
		Logger.debug(TAG, "callbackClass : " + callbackObjectName);
		// Look for requestId
		JSONObject paramObj = null;
		String requestId = null;
		// A params string that is not JSON, or has no requestId, is only logged. If the JSON
		// parsed but lacked requestId, paramObj is still kept and sent, while requestId stays
		// null.
		try {
			if (params != null && params.length() > 0) {
				paramObj = new JSONObject(params);
				requestId = paramObj.getString("requestId");
			}
		} catch (Exception e) {
			Logger.debug(TAG, e.getMessage(), e);
		}

		UnityOpenSDKWeb callback = null;
		// Without a callback object name the request still runs, but no result is sent back to
		// Unity.
		if (callbackObjectName != null && callbackObjectName.length() > 0) {
			callback = new UnityOpenSDKWeb(callbackObjectName, requestId);
		}
		// This path is handled by VCBundle.getAsList instead of WebClient, and method, params and
		// data are not used for it.
		if(url.equals("/bank/inventory")) {
			VCBundle.getAsList(context, new InventoryCallback(callback));
		} else {
			try {				
				JSONObject jsonData = null;
				if(data!= null && data.length() > 0) {
					jsonData = new JSONObject(data);
				}
				// The method string must exactly match a WebClient.HttpMethod constant name, for
				// example "GET".
				WebClient.request(context, WebClient.HttpMethod.valueOf(method), url, paramObj, jsonData, callback);
				
			} catch (JSONException e) {
				Logger.debug(TAG, e.getMessage(), e);
				if (callback != null) {
					// Malformed data is reported with the parser's message, but only when a
					// callback exists.
					callback.onFailure(new ErrorInfo(LCDError.ErrorType.LCD_ERROR, 500, e.getLocalizedMessage()));
				}
			}
		}		
	}

	public static void getFacebookToken(Activity context, String permissions, String requestId, String callbackObjectName) {
		// The token result reaches Unity through a FacebookTokenCallback that wraps this
		// UnityOpenSDKWeb.
		UnityOpenSDKWeb callback = new UnityOpenSDKWeb(callbackObjectName, requestId);
		SocialAccount.getFacebookToken(context, permissions, new FacebookTokenCallback(callback));
	}
	public static void getGoogleAccount(Activity context, String requestId, String callbackObjectName) {
		UnityOpenSDKWeb callback = new UnityOpenSDKWeb(callbackObjectName, requestId);
		SocialAccount.getGoogleAccount(context, new UnityGoogleAccountCallback(callback));
	}
	
	public static void openSDKWebView(Activity context, String methodId, String params, String callbackObjectName) {
		Logger.debug(TAG, "action : " + methodId);
		Logger.debug(TAG, "requestParameters : " + params);
		Logger.debug(TAG, "callbackClass : " + callbackObjectName);
		// The default here is an empty string, not null, so results carry "requestId":"" when
		// params has none.
		String requestId = "";
		try {
			requestId = (new JSONObject(params)).getString("requestId");
		} catch (Exception e) {
			Logger.debug(TAG, e.getMessage(), e);
		}
		UnityOpenSDKWeb callback = new UnityOpenSDKWeb(callbackObjectName, requestId);
		// The invitation action does not use params; it opens the current user's invitation UI.
		if(methodId.equals("invitation")) {
			User user = LCDSDK.getCurrentUser();
			user.openInvitationUI(context, new InvitationCallback(callback));
		} else {
			// Map the action to a request type
			RequestManager.RequestType type = RequestManager.RequestType.CREATE_SESSION;
			if ("createSession".equals(methodId)) {
				type = RequestManager.RequestType.CREATE_SESSION;
			} else if ("purchase".equals(methodId)) {
				type = RequestManager.RequestType.PURCHASE;
			} else if ("linkAccount".equals(methodId)) {
				type = RequestManager.RequestType.LINK_ACCOUNT;
			} else if ("loadAccount".equals(methodId)) {
				type = RequestManager.RequestType.LOAD_ACCOUNT;
			}
			try {				
				// params is parsed again, so a non-JSON value ends in the failure callback below.
				JSONObject requestParameters = new JSONObject(params);
				RequestManager.getInstance().startRequest(context, type, requestParameters, callback);
			} catch (JSONException e) {
				Logger.debug(TAG, e.getMessage(), e);
				callback.onFailure(new ErrorInfo(LCDError.ErrorType.LCD_ERROR, 500, e.getLocalizedMessage()));
			}
		}
	}
}
