package com.obtarel.west.lcd.sdk.user;

import android.app.Activity;

import com.obtarel.west.lcd.sdk.LCDError;
import com.obtarel.west.lcd.sdk.internal.core.SessionUpdater;
import com.obtarel.west.lcd.sdk.internal.error.ErrorInfo;
import com.obtarel.west.lcd.sdk.internal.logging.Logger;
import com.obtarel.west.lcd.sdk.internal.web.RequestManager;
import com.obtarel.west.lcd.sdk.internal.web.WebClient;

import java.security.InvalidParameterException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User data structure.
 * Can be get current user by using LCDSDK.getCurrentUser method.
 * <p>
 * Contains utility methods for user management.
 * </p>
 *
 */
public class User {

	/**
	 * Interface to be called back on finished to delink store user.
	 *
	 * @see User.delinkAccount
	 * @see User.unDelinkAccount
	 */
	public interface DelinkAccountCallback {
		/**
		 * Callback on finish
		 *
		 * @param newUserId
		 *            a new user's id if account delinked
		 * @param oldUserId
		 *            a old user's id if account delinked
		 * @param error
		 *            request error information if error occurs.<br>
		 *            <code>null</code> if no error
		 */
		void onComplete(long newUserId, long oldUserId, LCDError error);
	}

	/**
	 * Interface to be called back on finished to link store user with current
	 * device.
	 *
	 * @see User.linkAccount
	 */
	public interface LinkAccountCallback {
		/**
		 * Callback on finish
		 *
		 * @param error
		 *            request error information if error occurs.<br>
		 *            <code>null</code> if no error
		 */
		void onComplete(LCDError error);
	}

	/**
	 * Interface to be called back on finished to load store user with current
	 * device.
	 *
	 * @see User.loadAccount
	 */
	public interface LoadAccountCallback {
		/**
		 * Callback on finish
		 *
		 * @param newUserId
		 *            if account found, a new user's id
		 * @param oldUserId
		 *            if account found, a old user's id
		 * @param error
		 *            request error information if error occurs.<br>
		 *            <code>null</code> if no error
		 */
		void onComplete(long newUserId, long oldUserId, LCDError error);
	}

	/**
	 * Interface to be called back on finished to open invitation UI.
	 */
	public interface OpenInvitationUICallback {
		/**
		 * Callback on finish
		 *
		 * @param error
		 *            request error information if error occurs.<br>
		 *            <code>null</code> if no error
		 */
		void onComplete(LCDError error);
	}

	/**
	 * Handles the invitation request. The first failure triggers one session update with
	 * InvitationRetryCallback; a later failure goes to callback.
	 */
	private final class OpenInvitationHandler implements RequestManager.ResponseListener {
		OpenInvitationUICallback callback;
		boolean updateTried = false;
		Activity activity;

		OpenInvitationHandler(Activity activity, OpenInvitationUICallback callback) {
			this.activity = activity;
			this.callback = callback;
		}

		@Override
		public final void onFailure(LCDError error) {
			Logger.warn(TAG, "Can't get content, and try to update session!");
			// updateTried allows one session refresh per handler, so repeated failures cannot
			// loop.
			if (updateTried == false) {
				updateTried = true;
				SessionUpdater.updateSession(activity, SessionUpdater.UpdateMode.UPDATE, new InvitationRetryCallback(this));
			} else {
				// callback must be non-null here, since this handler dereferences it without a
				// check.
				callback.onComplete(error);
			}
		}

		@Override
		public final void onSuccess(JSONObject success) {
			callback.onComplete(null);
		}
	}

	private static final String TAG = User.class.getSimpleName();

	/**
	 * userid that assigned by LCDSDK
	 */
	protected long userId;
	/**
	 * Represent user currently registered as a developer.
	 */
	protected boolean developer;
	/**
	 * User store account.
	 */
	protected StoreAccount storeAccount;
	/** The City of s user. */
	protected String city;
	/** The Country of s user. */
	protected String country;
	/** The Region of s user. */
	protected String region;
	/**
	 * Shared by delinkAccount and unDelinkAccount.
	 */
	private final class DelinkAccountHandler implements RequestManager.ResponseListener {
		private DelinkAccountCallback callback;

		DelinkAccountHandler(DelinkAccountCallback callback) {
			this.callback = callback;
		}

		@Override
		public final void onFailure(LCDError error) {
			if (callback != null) {
				// Both ids are -1 on failure, together with the error.
				callback.onComplete(-1, -1, error);
			}
		}

		@Override
		public final void onSuccess(JSONObject success) {
			if (callback != null) {
				// -1 stays when an id is missing or not a long. The callback still receives a null
				// error in that case.
				long newUserId = -1;
				long oldUserId = -1;
				if (success.has("newUserId")) {
					try {
						newUserId = success.getLong("newUserId");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (success.has("oldUserId")) {
					try {
						oldUserId = success.getLong("oldUserId");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				callback.onComplete(newUserId, oldUserId, null);
			}
			// The session is updated from the same response after the callback, and also when
			// callback is null.
			try {
				SessionUpdater.updateSession(success);
			} catch (JSONException e) {
				e.printStackTrace();
			} // Use the result for session
		}
	}
	private final class LinkAccountHandler implements RequestManager.ResponseListener {
		private LinkAccountCallback callback;

		LinkAccountHandler(LinkAccountCallback callback) {
			this.callback = callback;
		}

		@Override
		public final void onFailure(LCDError error) {
			if (callback != null) {
				callback.onComplete(error);
			}
		}

		@Override
		public final void onSuccess(JSONObject success) {
			if (callback != null) {
				callback.onComplete(null);
			}
		}
	}
	private final class LoadAccountHandler implements RequestManager.ResponseListener {
		private LoadAccountCallback callback;

		LoadAccountHandler(LoadAccountCallback callback) {
			this.callback = callback;
		}

		@Override
		public final void onFailure(LCDError error) {
			if (callback != null) {
				callback.onComplete(-1, -1, error);
			}
		}

		@Override
		public final void onSuccess(JSONObject success) {
			if (callback != null) {
				try {
					// Both ids are required here. A missing or non-numeric id turns the success
					// into LCD_ERROR 500 with ids -1.
					long newUserId = success.getLong("newUserId");
					long oldUserId = success.getLong("oldUserId");
					callback.onComplete(newUserId, oldUserId, null);
				} catch (JSONException e) {
					ErrorInfo errorInfo = new ErrorInfo(LCDError.ErrorType.LCD_ERROR, 500, e.getMessage());
					callback.onComplete(-1, -1, errorInfo);
				}
			}
		}
	}
	/**
	 * Default Constructor
	 */
	protected User() {
	}
	/**
	 * Delink store user.
	 * @param context
	 * @param callback
	 */
	public void delinkAccount(Activity context, DelinkAccountCallback callback) {
		String storeUserId = null;
		if (this.storeAccount != null) {
			storeUserId = storeAccount.getStoreUserId();
		}
		// With no store account the path ends in "null", e.g. "/user/delink/42/null".
		String path = "/user/delink/" + userId + "/" + storeUserId;
		WebClient.request(context, WebClient.HttpMethod.GET, path, null, null, new DelinkAccountHandler(callback));
	}

	/**
	 * get the City of a user.
	 * @return
	 */
	public String getCity() {
		return city;
	}

	/**
	 * get the Country of a user.
	 * @return
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * get the Region of s user.
	 * @return
	 */
	public String getRegion() {
		return region;
	}

	/**
	 * Gets storeAccount
	 * @return StoreAccount
	 */
	public StoreAccount getStoreAccount() {
		return storeAccount;
	}

	/**
	 * Gets the userId
	 * @return long id of user
	 */
	public long getUserId() {
		return userId;
	}

	/**
	 * Returns whether the user is a developer or not.
	 *
	 * @return boolean Developper's user
	 */
	public boolean isDeveloper() {
		return developer;
	}

	/**
	 * Link this user to store user.
	 * @param context
	 * @param callback
	 */
	public void linkAccount(Activity context, LinkAccountCallback callback) {
		// A null or finishing activity throws InvalidParameterException at once instead of
		// reaching callback.
		if (context == null || context.isFinishing()) {
			throw new InvalidParameterException();
		}
		// LINK_ACCOUNT starts with no request parameters.
		RequestManager.getInstance().startRequest(context, RequestManager.RequestType.LINK_ACCOUNT, null, new LinkAccountHandler(callback));
	}

	/**
	 * Load the account of the store user.
	 * @param context
	 * @param callback
	 */
	public void loadAccount(Activity context, LoadAccountCallback callback) {
		if (context == null || context.isFinishing()) {
			throw new InvalidParameterException();
		}
		RequestManager.getInstance().startRequest(context, RequestManager.RequestType.LOAD_ACCOUNT, null, new LoadAccountHandler(callback));
	}
	
	/**
	 * Opens invitation UI for the user.
	 * @param context
	 * @param callback
	 */
	public void openInvitationUI(Activity context, OpenInvitationUICallback callback) {
        // Unlike linkAccount and loadAccount, context is not checked. It is kept by the handler
        // for the session-update retry.
        RequestManager.getInstance().startRequest(context, RequestManager.RequestType.INVITATION, null, new OpenInvitationHandler(context, callback));
	}

	/**
	 * Force Delink a store user.
	 * @param context current activity context
	 * @param callback callback that be called on finish.
	 */
	public void unDelinkAccount(Activity context, DelinkAccountCallback callback) {
		String storeUserId = null;
		if (this.storeAccount != null) {
			storeUserId = storeAccount.getStoreUserId();
		}
		// Same path shape as delinkAccount, under "undelink". The result also goes through
		// DelinkAccountHandler, which updates the session.
		String path = "/user/undelink/" + userId + "/" + storeUserId;
		WebClient.request(context, WebClient.HttpMethod.GET, path, null, null, new DelinkAccountHandler(callback));
	}

}
