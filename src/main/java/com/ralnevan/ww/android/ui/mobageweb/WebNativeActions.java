/*
 * Static handlers, one for each page call, each answering through the WebActionCallback it is
 * given. Most of them answer synchronously. sendNotification answers from RemoteNotification's
 * callback. takePicture and openImagePicker register a RalnevanWebManager activity-result
 * listener, start an activity and answer when the matching request code comes back, clearing the
 * listener as they do so. saveAuthCredential reads the stored OAuthCredentials, merges the page's
 * values into them, saves them and compares old with new to decide which notification to post.
 * Some handlers throw instead of answering, which leaves the error answer to whoever calls them.
 */
package com.ralnevan.ww.android.ui.mobageweb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.data.RemoteNotificationPayload;
import com.ralnevan.global.android.data.RemoteNotificationResponse;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.social.common.RemoteNotification;
import com.ralnevan.global.android.util.Base64Encoder;
import com.ralnevan.global.android.util.Distribution;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.auth.OAuthCredentials;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The native calls a page makes through ngcore:// URLs (see RalnevanWebViewClient). Each answers
 * the page once through its callback: "200" with its data, or another status with an "error"
 * message ("400" cancelled, "404" nothing on the device can do it, "500" failed).
 */
public final class WebNativeActions {
	private static final String TAG = WebNativeActions.class.getSimpleName();
	/**
	 * The request codes differ from each other and from PlayStorePurchase's, because each listener
	 * filters results by code.
	 */
	static final int REQUEST_TAKE_PICTURE = 0x5201;
	static final int REQUEST_PICK_IMAGE = 0x5202;

	/** The methods RalnevanWebViewClient handles, reported by getCapabilities. */
	private static final String[] METHODS = { "closeWebView", "getCapabilities", "launchApp", "canLaunchApp",
			"sendNotification", "takePicture", "openImagePicker", "saveAuthCredential", "getFacebookUser",
			"closeFacebookSession", "getPlayGamePlayer", "disconnectPlayGame", "purchaseCoin" };

	/**
	 * onResult carries a status string and its data; onError carries an exception that was not
	 * turned into a status.
	 */
	public interface WebActionCallback {
		void onResult(String status, JSONObject data);

		void onError(Exception e);
	}

	/**
	 * Only static members, so there are no instances.
	 */
	private WebNativeActions() {
	}

	/**
	 * If the message cannot be put into the object, the page still gets the status, with an empty
	 * object.
	 */
	static void respondError(WebActionCallback callback, String status, String message) {
		JSONObject data = new JSONObject();
		try {
			data.put("error", message);
		} catch (JSONException e) {
			Logger.error(TAG, "Cannot build the error answer", e);
		}
		callback.onResult(status, data);
	}

	public static void getCapabilities(WebActionCallback callback) throws JSONException {
		JSONObject data = new JSONObject();
		// Reports the METHODS list as a JSON array together with the distribution name.
		data.put("methods", new JSONArray(Arrays.asList(METHODS)));
		data.put("distribution", Distribution.getDistributionName());
		callback.onResult("200", data);
	}

	/**
	 * Starts the installed app named by "packageName"; an app that is not there throws.
	 */
	public static void launchApp(Activity activity, HashMap<String, String> params, WebActionCallback callback)
			throws PackageManager.NameNotFoundException {
		String packageName = params.get("packageName");
		// A null packageName and a package without a launch intent both end in
		// NameNotFoundException, carrying the name, which may be null.
		Intent intent = packageName == null ? null : activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			throw new PackageManager.NameNotFoundException(packageName);
		}
		activity.startActivity(intent);
		// "200" means the activity was started, not that the other app has finished opening.
		callback.onResult("200", new JSONObject());
	}

	public static void canLaunchApp(Activity activity, HashMap<String, String> params, WebActionCallback callback)
			throws JSONException {
		String packageName = params.get("packageName");
		JSONObject data = new JSONObject();
		// A missing packageName gives false instead of throwing.
		data.put("canLaunch", packageName != null
				&& activity.getPackageManager().getLaunchIntentForPackage(packageName) != null);
		callback.onResult("200", data);
	}

	/**
	 * Sends a remote notification to the user "userId"; "message", "style", "iconUrl" and
	 * "collapseKey" make the payload.
	 */
	public static void sendNotification(HashMap<String, String> params, final WebActionCallback callback) {
		// The whole params map, userId included, is turned into JSON and handed to the payload
		// parser.
		RemoteNotificationPayload payload = RemoteNotificationPayload.fromJSON(new JSONObject(params));
		RemoteNotification.send(params.get("userId"), payload, new RemoteNotification.ISendCallback() {
			@Override
			public void onComplete(SimpleAPIStatus status, Error error, RemoteNotificationResponse response) {
				if (status != SimpleAPIStatus.success) {
					// A failure with no error object is answered with an empty message.
					respondError(callback, "500", error == null ? "" : error.getMessage());
					return;
				}
				try {
					JSONObject data = new JSONObject();
					// With org.json, putting a null value removes the key, so a missing response
					// leaves "id" out of the answer.
					data.put("id", response == null ? null : response.getId());
					callback.onResult("200", data);
				} catch (JSONException e) {
					callback.onError(e);
				}
			}
		});
	}

	public static void takePicture(Activity activity, WebActionCallback callback) {
		startForImage(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PICTURE, callback);
	}

	public static void openImagePicker(Activity activity, WebActionCallback callback) {
		// The picker accepts any image type.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startForImage(activity, intent, REQUEST_PICK_IMAGE, callback);
	}

	/**
	 * The image comes back through Ralnevan.handleActivityResult while the dialog shows, and is
	 * answered as a data URL under "image".
	 */
	private static void startForImage(final Activity activity, Intent intent, final int requestCode,
			final WebActionCallback callback) {
		// When no activity can handle the intent, the page gets "404" and no listener is
		// registered.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			respondError(callback, "404", "No application can take this request.");
			return;
		}
		RalnevanWebManager.setActivityResultListener(new RalnevanWebManager.ActivityResultListener() {
			@Override
			public void onActivityResult(int code, int resultCode, Intent data) {
				// Results for other request codes are ignored and the listener stays in place.
				if (code != requestCode) {
					return;
				}
				// Cleared first so that this request is answered only once.
				RalnevanWebManager.setActivityResultListener(null);
				// Both a cancelled activity and an empty result are answered "400".
				if (resultCode != Activity.RESULT_OK || data == null) {
					respondError(callback, "400", "Cancelled.");
					return;
				}
				try {
					JSONObject result = new JSONObject();
					// Any failure while reading the image goes to onError.
					result.put("image", imageDataUrl(activity, data));
					callback.onResult("200", result);
				} catch (Exception e) {
					callback.onError(e);
				}
			}
		});
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * The camera hands a thumbnail bitmap in "data"; the picker hands the address of the image.
	 */
	private static String imageDataUrl(Activity activity, Intent data) throws IOException {
		// A Bitmap under the "data" extra is checked first; extras may be null, and in that case
		// the returned address is read instead.
		Object thumbnail = data.getExtras() == null ? null : data.getExtras().get("data");
		if (thumbnail instanceof Bitmap) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			((Bitmap) thumbnail).compress(Bitmap.CompressFormat.PNG, 100, out);
			return "data:image/png;base64," + Base64Encoder.encode(out.toByteArray());
		}
		Uri uri = data.getData();
		if (uri == null) {
			throw new IOException("No image was returned");
		}
		InputStream in = activity.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("Cannot read " + uri);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			// read returns -1 at end of stream; the loop also stops when a read returns 0.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			// The stream is closed even when a read throws.
			in.close();
		}
		String type = activity.getContentResolver().getType(uri);
		return "data:" + (type == null ? "image/*" : type) + ";base64," + Base64Encoder.encode(out.toByteArray());
	}

	/**
	 * The login and upgrade pages hand the player's credentials here ("authToken", "oauthToken",
	 * "oauthSecret", "oauth2Token", "userId", "grade", "nickname"; a missing key keeps its value).
	 * Saving them for a user posts UserGradeUpgrade when the same user's grade rose, else UserLogin
	 * when the user or the auth token changed.
	 */
	public static void saveAuthCredential(HashMap<String, String> params, WebActionCallback callback)
			throws JSONException {
		Context context = RalnevanImpl.getInstance().getApplicationContext();
		OAuthCredentials credentials = OAuthCredentials.getInstance(context);
		// The old values are captured before any setter runs, so they can be compared with the new
		// ones after saving.
		String previousUserId = credentials.getUserId();
		String previousAuthToken = credentials.getAuthToken();
		String previousNickname = credentials.getNickname();
		int previousGrade = parseGrade(credentials.getUserGrade());

		String value;
		// Only keys that are present overwrite a value; an empty string is still present and does
		// overwrite.
		if ((value = params.get("authToken")) != null) credentials.setAuthToken(value);
		if ((value = params.get("oauthToken")) != null) credentials.setOAuthToken(value);
		if ((value = params.get("oauthSecret")) != null) credentials.setOAuthSecret(value);
		if ((value = params.get("oauth2Token")) != null) credentials.setOAuth2Token(value);
		if ((value = params.get("userId")) != null) credentials.setUserId(value);
		if ((value = params.get("grade")) != null) credentials.setUserGrade(value);
		if ((value = params.get("nickname")) != null) credentials.setNickname(value);
		// The credentials are saved before any notification is posted.
		credentials.save(context);

		String userId = credentials.getUserId();
		// When the stored user id is null or empty, nothing is posted, but the page still gets
		// "200".
		if (userId != null && userId.length() > 0) {
			int grade = parseGrade(credentials.getUserGrade());
			// For example, the same user going from grade "1" to "2" posts UserGradeUpgrade with
			// grades 1 and 2. A rise in grade posts only this notification, even if the auth token
			// changed too.
			if (userId.equals(previousUserId) && grade > previousGrade) {
				JSONObject upgrade = new JSONObject();
				upgrade.put("previousNickname", previousNickname == null ? "" : previousNickname);
				upgrade.put("previousGrade", previousGrade);
				upgrade.put("currentNickname", credentials.getNickname() == null ? "" : credentials.getNickname());
				upgrade.put("currentGrade", grade);
				Notification notification = Notification.__private.create("UserGradeUpgrade");
				notification.initWithJson(upgrade);
				NotificationCenter.__private.getInstance().postNotification(notification);
			} else if (!userId.equals(previousUserId)
					|| !String.valueOf(credentials.getAuthToken()).equals(String.valueOf(previousAuthToken))) {
				NotificationCenter.__private.getInstance().postNotification(Notification.__private.create("UserLogin"));
			}
		}
		callback.onResult("200", new JSONObject());
	}

	private static int parseGrade(String grade) {
		try {
			// Both a null grade and a grade that is not a number count as 0.
			return grade == null ? 0 : Integer.parseInt(grade);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
