package com.obtarel.west.lcd.sdk.user;

import android.app.Activity;

import com.obtarel.west.lcd.sdk.internal.task.FacebookTokenTask;
import com.obtarel.west.lcd.sdk.internal.task.SocialAccountTask;

import org.json.JSONException;

/**
 * 
 *  Social Account related class.
 *
 */
public class SocialAccount {
	static String TAG = SocialAccount.class.getSimpleName();
	
	/** 
	 *  <p>
	 *  Interface of callback.
	 *  </p>
	 */
	public interface ISocialTokenCallback {
		/**
		 * Callback
		 * @param token token obtained for the social account
		 */
		void onComplete(String token);
	}

	/**
	 * The Facebook task runs synchronously on the calling thread. A JSONException from run() is
	 * printed and the callback gets a null token.
	 */
	static public void getFacebookToken(Activity activity, String facebookAppId, ISocialTokenCallback callback) {
		FacebookCallback facebookCallback = new FacebookCallback(callback);
		FacebookTokenTask task = new FacebookTokenTask(activity, facebookAppId, facebookCallback);
		try {
			task.run();
		} catch (JSONException e) {
			e.printStackTrace();
			callback.onComplete(null);
		}
	}

	/**
	 * Unlike the Facebook path, this starts its task with execute() rather than run().
	 */
	static public void getGoogleAccount(Activity activity, ISocialTokenCallback callback) {
		GoogleAccountCallback googleCallback = new GoogleAccountCallback(callback, activity);
		SocialAccountTask task = new SocialAccountTask(activity, googleCallback);
		task.execute();
	}
}
