/*
 * Passes a request's result back to a Unity object. It is built with the name of the object to
 * message and an optional requestId. When the request finishes, onSuccess or onFailure sends a
 * JSON string to the Unity method of the same name on that object. A non-null requestId is added
 * to either result so replies can be matched to requests.
 */
package com.obtarel.west.lcd.sdk.internal.unity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.internal.logging.Logger;
import com.obtarel.west.lcd.sdk.internal.web.RequestManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityOpenSDKWeb implements RequestManager.ResponseListener {

	private static final String TAG = UnityOpenSDKWeb.class.getSimpleName();
	private String className = null;
	private String requestId = null;
	
	public UnityOpenSDKWeb(String className, String requestId) {
		this.className = className;
		this.requestId = requestId;
	}
	
	@Override
	public void onFailure(LCDError error) {
		Logger.debug(TAG, "onFailure : " + error.getErrorType() + " : " + error.getErrorCode() + " : " + error.getErrorMessage());
		Logger.debug(TAG, "class name : " + className);
		
		JSONObject result = new JSONObject();
		try {
			// An error becomes an object such as {"type":"LCD_ERROR","code":500,"message":...},
			// with requestId added only when one was given.
			result.put("type", error.getErrorType().toString());
			result.put("code" , error.getErrorCode());
			result.put("message", error.getErrorMessage());
			if(requestId != null) {
				result.put("requestId", requestId);
			}
		} catch (JSONException je ) {
			je.printStackTrace();
		}
		UnityPlayer.UnitySendMessage(className, "onFailure", result.toString());
	}

	@Override
	public void onSuccess(JSONObject success) {
		Logger.debug(TAG, "onSuccess : " + success);
		Logger.debug(TAG, "class name : " + className);

		if(requestId != null) {
			// A null success result is replaced by an empty object only when there is a requestId
			// to add to it.
			if(success == null) success = new JSONObject(); 
			try {
				// The requestId is put into the caller's success object itself, and that object is
				// then sent.
				success.put("requestId", requestId);
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}

		UnityPlayer.UnitySendMessage(className, "onSuccess", success.toString());
	}
}
