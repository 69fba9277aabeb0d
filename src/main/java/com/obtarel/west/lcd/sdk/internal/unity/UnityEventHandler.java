/*
 * Relays SDK events to Unity: each handler logs the event, turns its payload into a string and
 * passes it through UnityPlayer.UnitySendMessage to the game object named LCDUnityEventHandler,
 * under a method name that matches the event. JSON payloads are forwarded in their toString form,
 * while remote messages and session errors are first packed into a new JSONObject. One shared
 * instance is handed out by getInstance, and the private constructor keeps any other class from
 * making more.
 */
package com.obtarel.west.lcd.sdk.internal.unity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.LCDSDK;
import com.obtarel.west.lcd.sdk.internal.logging.Logger;
import com.obtarel.west.lcd.sdk.user.User;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Treat event from LCD SDK.
 * Forwards the events with UnityPlayer.UnitySendMessage
 */
public class UnityEventHandler implements LCDSDK.EventHandler {
	private static final String TAG = UnityEventHandler.class.getSimpleName();

	private static UnityEventHandler instance = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static UnityEventHandler getInstance() {
		if(instance == null) {
			instance = new UnityEventHandler();
		}
		return instance;
	}

	private UnityEventHandler() {
	}
	
	/**
	 * When capabilities are updated.
	 */
	public void onCapabilitiesUpdate(JSONObject data) {
		Logger.debug(TAG, "onCapabilitiesUpdate : " + data);
		UnityPlayer.UnitySendMessage("LCDUnityEventHandler", "OnCapabilitiesUpdate", data.toString());
	}

	/**
	 * When access token are updated.
	 */
	public void onGetSocialAccessToken(JSONObject data) {
		Logger.debug(TAG, "onGetSocialAccessToken : " + data);
		UnityPlayer.UnitySendMessage("LCDUnityEventHandler", "OnGetSocialAccessToken", data.toString());
	}

	@Override
	public void onRemoteMessage(String extras, String message) {
		Logger.debug(TAG, "onRemoteMessage : " + extras + "\n" + message);
		// If a put throws, the stack trace is printed and the fields put so far are still sent.
		JSONObject json = new JSONObject();
		try {
			json.put("message", message);
			json.put("extras", extras);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage("LCDUnityEventHandler", "OnRemoteMessage", json.toString());
	}

	@Override
	public void onSessionError(LCDError error) {
		Logger.debug(TAG, "onSessionUpdate : " + error.getErrorType() + " : " + error.getErrorCode() + " : " + error.getErrorMessage());
		JSONObject errorData = new JSONObject();
		try {
			// The type, code and message keys are the same ones UnityOpenSDKWeb.onFailure sends,
			// with the error type sent as its string name.
			errorData.put("type", error.getErrorType().toString());
			errorData.put("code", error.getErrorCode());
			errorData.put("message", error.getErrorMessage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage("LCDUnityEventHandler", "OnSessionError", errorData.toString());
	}

	/**
	 * When session data are updated.
	 */
	public void onSessionUpdate(JSONObject data) {
		Logger.debug(TAG, "onSessionUpdate : " + data);
		UnityPlayer.UnitySendMessage("LCDUnityEventHandler", "OnSessionUpdate", data.toString());
	}

	/**
	 * Left empty, so only the JSONObject overload above forwards session updates to Unity.
	 */
	@Override
	public void onSessionUpdate(String extras, User user) {
	}

	@Override
	public void onSDKWebViewProcess(LCDSDK.SDKWebViewProcess process) {
		Logger.debug(TAG, "onSDKWebViewProcess : " + process);
		UnityPlayer.UnitySendMessage("LCDUnityEventHandler", "OnSDKWebViewProcess", process.toString());
	}
	
}
