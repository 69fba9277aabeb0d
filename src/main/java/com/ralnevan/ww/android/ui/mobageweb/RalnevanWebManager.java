/*
 * Coordinates the Ralnevan web dialog through static state. start opens a RalnevanWebDialog on the
 * UI thread. handleResponse turns the page's response map into a status and an Error, may show an
 * error alert first, and then calls finish. finish hides the user-info bar notification and
 * reports to the caller's callback. onActivityResult forwards activity results to a listener only
 * while a dialog is running.
 */
package com.ralnevan.ww.android.ui.mobageweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralnevan.global.android.RalnevanResource;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.notification.PushNotificationTypes.RalnevanUIVisibleNotification;

import java.util.HashMap;

/**
 * Static state for the one Ralnevan web dialog that may run at a time. start() fills it and finish()
 * clears it and reports to the stored callback.
 */
public class RalnevanWebManager {
	private static final String logTag = RalnevanWebManager.class.getSimpleName();
	/**
	 * Volatile because isRunning and onActivityResult read it without taking the class lock.
	 */
	private static volatile boolean running = false;
	/**
	 * Set by the first handleResponse of a session so that later responses are ignored; finish
	 * resets it.
	 */
	private static boolean statusHandled = false;
	/**
	 * Set only once the dialog is really shown and cleared by finish; handleResponse shows its
	 * alert only while this is non-null.
	 */
	private static Activity activity = null;
    private static ActivityResultListener activityResultListener;

    /**
     * Cleared after its single report, so each started session reports at most once.
     */
    private static Callback callback = null;
    
    public static enum Action {
        TEST,
        PROMOTIONS,
        LOGIN,
        LOGOUT,
        USER_UPGRADE,
        BANK,
        DEBIT,
        PROFILE,
        COMMUNITY,
        PURCHASE,
        CHECK_FACEBOOK,
        SYNC_SOCIAL_ACCOUNT,
        CUSTOMER_RELATION;

        /**
         * TEST maps to "nativeTest"; every other constant maps to a camel-case form of its own
         * name.
         */
        static String getValue(Action action) {
        	if (action.equals(TEST)) {
            	return "nativeTest";
            } else if (action.equals(PROMOTIONS)) {
                return "promotions";
            } else if (action.equals(LOGOUT)) {
            	return "logout";
            } else if (action.equals(LOGIN)) {
            	return "login";
            } else if (action.equals(DEBIT)) {
            	return "debit";
            } else if (action.equals(USER_UPGRADE)) {
            	return "userUpgrade";
            } else if (action.equals(BANK)) {
            	return "bank";
            } else if (action.equals(PROFILE)) {
            	return "profile";
            } else if (action.equals(COMMUNITY)) {
            	return "community";
            } else if (action.equals(PURCHASE)) {
            	return "purchase";
            } else if (action.equals(CHECK_FACEBOOK)) {
            	return "checkFacebook";
            } else if (action.equals(SYNC_SOCIAL_ACCOUNT)) {
            	return "syncSocialAccount";
            } else if (action.equals(CUSTOMER_RELATION)) {
            	return "customerRelation";
            }
            return "login";
        }		
	}
	
	public interface Callback {
		void onResult(DismissableAPIStatus status, Error error, HashMap<String, String> info);
	}
	
	/**
	 * A call while running fails at once with UI_ACTIVITY_ALREADY_SHOWING. Note that running
	 * becomes true at once, before the posted runnable runs on the UI thread.
	 */
	public static synchronized void start(final Activity activity, final Action action, final HashMap<String, String> params, final Callback callback) {
		if (running) {
			Logger.debug(logTag, "Already RalnevanWeb instance is running.");
			// With a null callback, a rejected call leaves only log lines behind.
			if (callback != null) {
				Logger.error(logTag, "Arealdy running Ralnevan UI.");
				Error error = new Error(ErrorMap.UI_ACTIVITY_ALREADY_SHOWING);
				callback.onResult(DismissableAPIStatus.error, error, null);
			}
		} else {
			running = true;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// A finishing activity gets UNKNOWN_ERROR, running is cleared again and no
					// dialog is shown.
					if (activity.isFinishing() == false) {
						// The activity and callback are stored only on this path, where the dialog
						// is really shown.
						RalnevanWebManager.activity = activity;
						RalnevanUIVisibleNotification userInfoBarNotification = (RalnevanUIVisibleNotification) Notification.__private.create("RalnevanUIVisible");
						userInfoBarNotification.setVisible(true);
						NotificationCenter.__private.getInstance().postNotification(userInfoBarNotification);
						RalnevanWebManager.callback = callback;
						new RalnevanWebDialog(activity, action, params).show();
					} else {
						running = false;
						if (callback != null) {
							Error error = new Error(ErrorMap.UNKNOWN_ERROR);
							callback.onResult(DismissableAPIStatus.error, error, null);
						}
					}
				}
			});			
		}
	}
	
	public static synchronized void finish(DismissableAPIStatus status, Error error, HashMap<String, String> info) {
		// running and statusHandled are both reset here, so the next start is accepted and its
		// first response is processed.
		running = false;
		activity = null;
		// Posts a "RalnevanUIVisible" notification set to invisible, undoing the one posted when
		// the dialog was shown.
		RalnevanUIVisibleNotification userInfoBarNotification = (RalnevanUIVisibleNotification) Notification.__private.create("RalnevanUIVisible");
		userInfoBarNotification.setVisible(false);
		NotificationCenter.__private.getInstance().postNotification(userInfoBarNotification);
		if (callback != null) {
			callback.onResult(status, error, info);
		}
		callback = null;
		statusHandled = false;
	}

    static void setActivityResultListener(ActivityResultListener listener) {
        activityResultListener = listener;
    }

	public static synchronized void handleResponse(HashMap<String, String> responseMap, boolean displayErrorDialog) {
		// For example, if a load timeout and a page response both arrive, only the first one
		// reaches finish.
		if (statusHandled == false) {
			statusHandled = true;
			
			final String RALNEVAN_ERROR_MESSAGE_HEAD = "ralnevan_error_";
			Error error = null;
			String errorCodeMsg = null;
			String responseMessageName = null;
			DismissableAPIStatus status = null;
			if (responseMap != null) {
				String statusMsg = responseMap.get("status");
				// "success", "dismiss" and "error" set the matching status. A missing status gives
				// INVALID_URL_RESPONSE. Any other value leaves status null unless an error code
				// follows.
				if (statusMsg != null) {
					if (statusMsg.equals("success")) {
						status = DismissableAPIStatus.success;
					} else if (statusMsg.equals("dismiss")) {
						status = DismissableAPIStatus.dismiss;
					} else if (statusMsg.equals("error")) {
						status = DismissableAPIStatus.error;
					}
				} else {
					status = DismissableAPIStatus.error;
					error = new Error(ErrorMap.INVALID_URL_RESPONSE);
				}
				
				// A non-empty error code forces the error status, so
				// {"status":"success","error":"10002"} ends as an error.
				errorCodeMsg = responseMap.get("error");
				// The raw code becomes the string resource key, e.g. "10002" looks up
				// ralnevan_error_10002.
				if (displayErrorDialog == true) {
					responseMessageName = errorCodeMsg;
				}
				
				if (errorCodeMsg != null && !"".equals(errorCodeMsg)) {
					int errorCode = Integer.parseInt(errorCodeMsg);
					ErrorMap[] errorList = ErrorMap.values();
					// The loop has no break, so if several ErrorMap entries share the code, the
					// last one wins; no match gives UNKNOWN_ERROR.
					for (int idx = 0; idx < errorList.length; idx++) {
						if (errorList[idx].getCode() == errorCode) {
							error = new Error(errorList[idx]);
						}
					}
					if (error == null) {
						error = new Error(ErrorMap.UNKNOWN_ERROR);
					}
					status = DismissableAPIStatus.error;
				}
			} else {
				error = new Error(ErrorMap.UNKNOWN_ERROR);
				status = DismissableAPIStatus.error;
			}
			
			final String message = responseMessageName;
			final DismissableAPIStatus capturedStatus = status;
			final Error capturedError = error;
			
			// The alert needs displayErrorDialog, a non-empty code and a live activity; otherwise
			// finish runs at once.
			if (message != null && message.length() > 0 && activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						String messageKey = RALNEVAN_ERROR_MESSAGE_HEAD + message;
						final int messageId = RalnevanResource.getResourceId(messageKey);
						builder.setMessage(messageId);
						builder.setTitle("Error");
						// Both cancelling and pressing OK call finish with the values captured
						// above, so the callback runs once the alert is closed.
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								finish(capturedStatus, capturedError, responseMap);
							}
						});
						builder.setNeutralButton(RalnevanResource.getResourceId("ralnevan_ok"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish(capturedStatus, capturedError, responseMap);
							}
						});
						builder.show();
					}
				});
			} else {
				finish(status, error, responseMap);				
			}
		}
	}
	
	public static boolean isRunning() {
		return running;
	}

    /**
     * Returns true while a dialog is running, even with no listener, which tells the caller the
     * result was taken.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean ret = false;
        if (running) {
            if (activityResultListener != null) {
                activityResultListener.onActivityResult(requestCode, resultCode, data);
            }
            ret = true;
        }
        return ret;
    }

    interface ActivityResultListener {
        public void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
