/*
 * Implements the social service backend by turning each public call into one of a few kinds of
 * work: starting a web flow through the web manager with an action and a string map, reading
 * stored OAuth credentials, querying or crediting the bank balance, or showing and hiding floating
 * buttons. Web flows report a DismissableAPIStatus, and the methods that take a callback translate
 * it into the status type that callback expects, often turning dismiss into cancel or into an
 * error. The static initializer registers one instance with Service when the class loads, so
 * callers go through Service instead of building this class. Button changes are posted to the
 * activity's UI thread, while credential reads answer their callback before returning.
 */
package com.ralnevan.global.android.social.common;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.http.BankHttpResponseHandler;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.bank.Balance;
import com.ralnevan.global.android.bank.InventoryImpl;
import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.bank.ui.BalanceButton;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.ww.android.bank.widget.BalanceButtonWidget;
import com.ralnevan.ww.android.bank.widget.DefaultBalanceButton;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.OAuthHttpClient;
import com.ralnevan.ww.android.network.auth.OAuthCredentials;
import com.ralnevan.ww.android.network.auth.RequestSigner;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.social.community.CommunityButtonController;
import com.ralnevan.ww.android.ui.mobageweb.RalnevanWebManager;
import com.ralnevan.ww.android.ui.mobageweb.RalnevanWebManager.Action;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An implementation of the ServiceBackend interface.
 */
@PrivateAPI
public final class ServiceImpl extends SocialModuleBase implements ServiceBackend {
	/**
	 * Log tag taken from the class name, used when the client factory rejects the credentials in
	 * giftASC.
	 */
	private static final String TAG = ServiceImpl.class.getSimpleName();

	public static final int SERVICE_CODE = 11000;

	/**
	 * Sets the ServiceImpl as the implementation of the ServiceBackend interface.
	 */
	static {
		// Runs once, when the class is initialized, so the instance handed to Service exists as
		// soon as anything touches this class.
		Service.setImpl(new ServiceImpl());
	}

	@Override
	public void openBankDialog(Activity activity) {
		// Opens the bank page with no extra data; the callback body is empty, so the outcome,
		// including an error, is dropped.
		RalnevanWebManager.start(activity, Action.BANK, null, new RalnevanWebManager.Callback() {

			@Override
			public void onResult(DismissableAPIStatus status, Error error, HashMap<String, String> data) {
			}
		});
	}

	@Override
	public void showCommunityUI(Activity activity) {
		// Same pattern as the bank dialog, with the community action; the result is ignored.
		RalnevanWebManager.start(activity, Action.COMMUNITY, null, new RalnevanWebManager.Callback() {

			@Override
			public void onResult(DismissableAPIStatus status, Error error, HashMap<String, String> data) {
			}
		});
	}

	@Override
	public void openUserProfile(Activity activity, User user) {
		HashMap<String, String> data = new HashMap<String, String>();
		// A null user leaves the map empty, so the profile action is started without a "userId"
		// entry.
		if (user != null) {
			data.put("userId", user.getId());
		}
		RalnevanWebManager.start(activity, Action.PROFILE, data, new RalnevanWebManager.Callback() {

			@Override
			public void onResult(DismissableAPIStatus status, Error error, HashMap<String, String> data) {
			}
		});
	}

	@Override
	public void openCustomerRelationPage(Activity activity, String entrypoint) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("name", entrypoint);
		// The entrypoint is sent under the key "name", and a null entrypoint is stored as a null
		// value. No callback is passed, so nothing is reported back.
		RalnevanWebManager.start(activity, Action.CUSTOMER_RELATION, data, null);
	}

	@Override
	public void showPromotions(final Activity activity, List<String> keys, List<String> values,
			final Service.IShowPromotionsCallback callback) {
		// Reports RALNEVAN_NOT_INITIALIZED through the callback and starts no flow; callback must
		// be non-null for this path.
		if (!Ralnevan.isInitialized()) {
			callback.onComplete(DismissableAPIStatus.error, new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
			return;
		}
		HashMap<String, String> data = new HashMap<String, String>();
		// keys and values are parallel lists. Both must be non-null, and values must be
		// at least as long as keys. A repeated key keeps the value at its last index.
		for (int i = 0; i < keys.size(); i++) {
			data.put(keys.get(i), values.get(i));
		}
		RalnevanWebManager.start(activity, Action.PROMOTIONS, data, new RalnevanWebManager.Callback() {

			@Override
			public void onResult(DismissableAPIStatus status, Error error, HashMap<String, String> data) {
				// Only an error carries its Error object through; success and dismiss are both
				// passed on unchanged with a null error.
				if (status == DismissableAPIStatus.error) {
					callback.onComplete(status, error);
				}
				else {
					callback.onComplete(status, null);
				}
			}
		});
	}

	@Override
	public void executeLogin(final Activity activity, final Service.IExecuteLoginCallback callback) {
		// Same not-initialized guard as showPromotions, reported with CancelableAPIStatus.error.
		if (!Ralnevan.isInitialized()) {
			callback.onComplete(CancelableAPIStatus.error, new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
			return;
		}

		RalnevanWebManager.start(activity, Action.LOGIN, null, new RalnevanWebManager.Callback() {

			@Override
			public void onResult(DismissableAPIStatus status, Error error, HashMap<String, String> data) {
				// Dismiss becomes cancel. A status matching none of the three branches produces no
				// callback at all.
				if (status == DismissableAPIStatus.dismiss) {
					callback.onComplete(CancelableAPIStatus.cancel, null);
				}
				else if (status == DismissableAPIStatus.error) {
					callback.onComplete(CancelableAPIStatus.error, error);
				}
				else if (status == DismissableAPIStatus.success) {
					callback.onComplete(CancelableAPIStatus.success, null);
				}
			}
		});
	}

	@Override
	public void executeLoginWithParams(final Activity activity, List<String> keys, List<String> values, final Service.IExecuteLoginWithParamsCallback callback) {
		if (!Ralnevan.isInitialized()) {
			callback.onComplete(CancelableAPIStatus.error, new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
			return;
		}

		HashMap<String, String> data = new HashMap<String, String>();
		// Unlike syncSocialAccountWithParams, keys is not null-checked here, so both lists must be
		// non-null and values at least as long as keys.
		for (int i = 0; i < keys.size(); i++) {
			data.put(keys.get(i), values.get(i));
		}

		RalnevanWebManager.start(activity, Action.LOGIN, data, new RalnevanWebManager.Callback() {

			@Override
			public void onResult(DismissableAPIStatus status, Error error, HashMap<String, String> data) {
				// Same status translation as executeLogin: dismiss to cancel, error to error,
				// success to success.
				if (status == DismissableAPIStatus.dismiss) {
					callback.onComplete(CancelableAPIStatus.cancel, null);
				}
				else if (status == DismissableAPIStatus.error) {
					callback.onComplete(CancelableAPIStatus.error, error);
				}
				else if (status == DismissableAPIStatus.success) {
					callback.onComplete(CancelableAPIStatus.success, null);
				}
			}
		});
	}

	@Override
	public void syncSocialAccountWithParams(final Activity activity, List<String> keys, List<String> values, final Service.ISyncSocialAccountWithParamsCallback callback) {
		HashMap<String, String> data = new HashMap<String, String>();
		// keys may be null here and yields an empty map. When it is given, values must
		// be at least as long, and a repeated key keeps its last value.
		if (keys != null) {
			for (int i = 0; i < keys.size(); i++) {
				data.put(keys.get(i), values.get(i));
			}
		}
		RalnevanWebManager.start(activity, Action.SYNC_SOCIAL_ACCOUNT, data, new RalnevanWebManager.Callback() {

			@Override
			public void onResult(DismissableAPIStatus status, Error error, HashMap<String, String> data) {
				if (status == DismissableAPIStatus.error) {
					callback.onComplete(SimpleAPIStatus.error, error, null, null);
				}
				else if (status == DismissableAPIStatus.dismiss) {
					// A dismissed sync is reported as a failure, with a fresh SERVER_ERROR instead
					// of the flow's own error.
					callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.SERVER_ERROR), null, null);
				}
				else {
					// These locals shadow the keys and values parameters; they hold the flow's
					// result, not the request.
					ArrayList<String> keys = new ArrayList<String>();
					ArrayList<String> values = new ArrayList<String>();
					// Copies every returned entry except "status" into two parallel lists, in the
					// map's iteration order, which is not fixed. For example, {status, userId=42}
					// gives keys [userId] and values [42].
					for(String key: data.keySet()) {
						if (!"status".equals(key)) {
							keys.add(key);
							values.add(data.get(key));
						}
					}
					callback.onComplete(SimpleAPIStatus.success, null, keys, values);
				}
			}
		});
	}

	@Override
	public void executeLogout(final Activity activity, final Service.IExecuteLogoutCallback callback) {
		// Same not-initialized guard, reported with SimpleAPIStatus.error.
		if (!Ralnevan.isInitialized()) {
			callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
			return;
		}

		RalnevanWebManager.start(activity, Action.LOGOUT, null, new RalnevanWebManager.Callback() {

			@Override
			public void onResult(DismissableAPIStatus status, Error error, HashMap<String, String> data) {
				if (status == DismissableAPIStatus.error) {
					callback.onComplete(SimpleAPIStatus.error, error);
				}
				else if (status == DismissableAPIStatus.success) {
					// The "UserLogout" notification is posted before the callback runs, so
					// observers see the logout first. A dismissed logout reaches neither branch
					// and gets no callback.
					NotificationCenter.__private.getInstance().postNotification(Notification.__private.create("UserLogout"));
					callback.onComplete(SimpleAPIStatus.success, null);
				}
			}
		});
	}

	@Override
	public void showCommunityButton(final Activity activity, final Service.Gravity gravity, final String keygroup) {
		// Work is posted to the UI thread, so this returns before the button is created or shown.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Creates the controller once; later calls reuse the same instance and only call
				// show again.
				if (!CommunityButtonController.isCreated()) {
					CommunityButtonController.create(activity);
				}
				CommunityButtonController.getInstance().show(activity, gravity, keygroup);
			}
		});
	}
	
	@Override
	public void getCurrentBalance(final Service.IGetCurrentBalanceCallback callback) {
		Balance.getBalance(new Balance.BalanceListener() {

			@Override
			public void onBalance(int balance, String currency, String currencyIcon) {
				// A balance in the currency named by this fixed label is refused as
				// PERMISSION_DENIED, with null currency fields and a zero balance.
				if (currency.equals("MobaCoin")) {
					Error error = new Error(ErrorMap.PERMISSION_DENIED);
					callback.onComplete(SimpleAPIStatus.error, error, null, null, 0);
					return;
				}
				callback.onComplete(SimpleAPIStatus.success, null, currency, currencyIcon, balance);
			}

			@Override
			public void onError(Error error) {
				callback.onComplete(SimpleAPIStatus.error, error, null, null, 0);
			}
		});
	}
	
	@Override
	public void getCurrentBalanceDetails(int textSize, final Service.IGetCurrentBalanceDetailsCallback callback) {
		// Forwards the bank result field by field into the service callback, with no translation
		// of status.
		Balance.getBalanceDetails(textSize, new Balance.IGetCurrentBalanceDetailsCallback() {

			@Override
			public void onBalanceDetails(SimpleAPIStatus status, Error error, int balance, String currency,
					String currencyIcon, String balanceImage) {
				callback.onComplete(status, error, balance, currency, currencyIcon, balanceImage);
			}
		});
	}
	
	@Override
	public void getASCItems(Service.IGetASCItemsCallback callback) {
		// Delegates entirely to InventoryImpl with the callback and a false flag.
		InventoryImpl.getASCItems(callback, false);
	}
	
	@Override
	public void purchaseASCItem(final Activity activity, ItemData itemData, final Service.IPurchaseASCItemCallback callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The item id is sent as "sku", getPrice() as "value", and the origin price and origin
		// currency label as "price" and "currency".
		params.put("sku", itemData.getId());
		params.put("value", String.valueOf(itemData.getPrice()));
		params.put("price", String.valueOf(itemData.getOriginPrice()));
		params.put("currency", itemData.getOriginCurrencyLabel());
		RalnevanWebManager.start(activity, Action.PURCHASE, params, new RalnevanWebManager.Callback() {

			@Override
			public void onResult(DismissableAPIStatus status, Error error, HashMap<String, String> data) {
				// Dismiss becomes cancel, error keeps its Error, and any other status is treated
				// as a successful purchase.
				if (status == DismissableAPIStatus.error) {
					callback.onComplete(CancelableAPIStatus.error, error);
				}
				else if (status == DismissableAPIStatus.dismiss) {
					callback.onComplete(CancelableAPIStatus.cancel, null);
				}
				else {
					callback.onComplete(CancelableAPIStatus.success, null);
				}
			}
		});
	}
	
	@Override
	public void getFacebookId(Service.IGetFacebookIdCallback callback) {
		Context context = RalnevanImpl.getInstance().getApplicationContext();
		// Credentials are read from local storage through the application context; no network call
		// is made and the callback fires before this returns.
		OAuthCredentials credential = OAuthCredentials.getInstance(context);
		String userId = credential.getUserId();
		// A null or empty user id means no signed-in user, so NO_AUTH_TOKEN is reported and no
		// Facebook id is read.
		if (userId == null || "".equals(userId)) {
			callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.NO_AUTH_TOKEN), null, null);
			return;
		}
		String facebookId = credential.getFacebookId();
		// An empty Facebook id is turned into null so callers only need one check; a null id stays
		// null.
		if ("".equals(facebookId)) {
			facebookId = null;
		}
		callback.onComplete(SimpleAPIStatus.success, null, userId, facebookId);
	}
	
	@Override
	public void getSocialAccount(Service.IGetSocialAccountCallback callback) {
		Context context = RalnevanImpl.getInstance().getApplicationContext();
		OAuthCredentials credential = OAuthCredentials.getInstance(context);
		String userId = credential.getUserId();
		if (userId == null || "".equals(userId)) {
			callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.NO_AUTH_TOKEN), null, null);
			return;
		}
		// Builds two parallel lists with "userId" always first, then Facebook id, Facebook access
		// token and Play Games player id in that fixed order, each added only when non-null and
		// non-empty. For example, an empty Facebook id with a token "t" gives keys [userId,
		// facebookAccessToken].
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		keys.add("userId");
		values.add(userId);
		String facebookId = credential.getFacebookId();
		if (facebookId != null && !"".equals(facebookId)) {
			keys.add("facebookId");
			values.add(facebookId);
		}
		String facebookAccessToken = credential.getFacebookAccessToken();
		if (facebookAccessToken != null && !"".equals(facebookAccessToken)) {
			keys.add("facebookAccessToken");
			values.add(facebookAccessToken);
		}
		String playGamePlayerId = credential.getPlayGamePlayerId();
		if (playGamePlayerId != null && !"".equals(playGamePlayerId)) {
			keys.add("playGamePlayerId");
			values.add(playGamePlayerId);
		}
		
		callback.onComplete(SimpleAPIStatus.success, null, keys, values);
	}
	
	@Override
	public void getBalanceButton(Activity activity, int width, int height,
			Service.IGetBalanceButtonCallback callback) {
		
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Screen size in pixels bounds the requested button size.
		int maxWidth = metrics.widthPixels;
		int maxHeight = metrics.heightPixels;
		
		// Clamps each dimension into 0 to the screen size: a width of -5 becomes 0, and 5000 on a
		// 1080-pixel-wide screen becomes 1080.
		int buttonWidth = Math.min(maxWidth, Math.max(0, width));
		int buttonHeight = Math.min(maxHeight, Math.max(0, height));
		
		Context context = RalnevanImpl.getInstance().getApplicationContext();
		OAuthCredentials credential = OAuthCredentials.getInstance(context);
		String authToken = credential.getAuthToken();
		// Without an auth token the callback gets UNAUTHORIZED and a null button; the clamping
		// above still runs first but its result is unused.
		if (authToken == null || "".equals(authToken)) {
			callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.UNAUTHORIZED), null);
			return;
		}
		
		// The button is built and sized on the calling thread and handed to the callback; this
		// method does not display it.
		DefaultBalanceButton balanceButton = new DefaultBalanceButton(activity);
		balanceButton.initialize(buttonWidth, buttonHeight);
		
		callback.onComplete(SimpleAPIStatus.success, null, balanceButton);
	}
	
	@Override
	public void showBalanceButton(final Activity activity, final int x,
			final int y, int width, int height,
			final Service.IShowBalanceButtonCallback callback) {
		// getBalanceButton answers synchronously, so this inner callback runs before
		// showBalanceButton returns.
		getBalanceButton(activity, width, height, new Service.IGetBalanceButtonCallback() {

			@Override
			public void onComplete(SimpleAPIStatus status, Error error,
					final BalanceButton balanceButton) {
				if (status == SimpleAPIStatus.success) {
					// Only the display step is posted to the UI thread; the widget is created once
					// and reused, and placed at x, y.
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (!BalanceButtonWidget.isCreated()) {
								BalanceButtonWidget.create(activity);
							}
							BalanceButtonWidget.getInstance().show(activity, x, y, balanceButton);
						}
					});
				}
				// The caller's callback gets the status on every path, right away, so success
				// means the show was scheduled, not that the button is already visible.
				callback.onComplete(status, error);
			}
		});
	}
	
	@Override
	public void hideBalanceButton(final Activity activity) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Does nothing if the widget was never created, so hiding before showing is
				// harmless.
				if (BalanceButtonWidget.isCreated()) {
					BalanceButtonWidget.getInstance().hide();
				}				
			}
		});
	}
	
	@Override
	public void giftASC(String id, final Service.IGiftASCCallback callback) {
		// A null or empty id is rejected with BAD_REQUEST and an amount of 0, before any client is
		// created.
		if (id == null || id.length() == 0) {
			callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.BAD_REQUEST), 0);
			return;
		}
		
		OAuthHttpClient client = null;
		try {
			// A credentials configuration failure is logged and turned into an unchecked
			// RuntimeException thrown straight to the caller, not passed to the callback.
			client = RalnevanImpl.getInstance().newClientFactory().createClient(2);
		} catch (InvalidCredentialsConfigurationException e) {
			Logger.verbose(TAG, "closeTrasaction exception:" + e);
			e.printStackTrace();
			throw new RuntimeException("Credentials are invalid");
		}
		
		// Requests are signed with the app config's consumer secret and the app key.
		client.setRequestSigner(RequestSigner.create(RalnevanImpl.getInstance().getAppConfig().getConsumerSecret(), Ralnevan.getInstance().getAppKey()));
		HttpRequest request = new HttpRequest();
		request.setMethod("PUT");
		// The gift is a PUT whose path ends with the id as given, with no encoding.
		request.setPath("bank/gift/@app/" + id);
		client.sendRequest(request, new BankHttpResponseHandler(client, request) {
			
			@Override
			public void onFailure(Error error, JSONObject response) {
				// A failure with no body is reported as BANK_ERROR_CREDIT_FAIL wrapping an
				// IllegalStateException, with -1 as the amount.
				if (response == null) {
					Logger.error("RalnevanJsonHttpResponseHandler", "Service.giftASC onError : null");
					callback.onComplete(SimpleAPIStatus.error, 
							new Error(ErrorMap.BANK_ERROR_CREDIT_FAIL,new IllegalStateException("response body is null")), -1);
				}
				else {
					Logger.error("RalnevanJsonHttpResponseHandler", "Service.giftASC onError : " + response.toString());
					String errorCode = null;
					String errorDesc = null;
					try {
						// The server's "error" string is parsed as an integer code and "error_msg"
						// fills both descriptions, all written into the Error object passed to
						// onFailure before it is returned.
						errorCode = response.getString("error");
						errorDesc = response.getString("error_msg");
						error.setCode(Integer.parseInt(errorCode));
						error.setDescription(errorDesc);
						error.setLocalizedDescription(errorDesc);
						callback.onComplete(SimpleAPIStatus.error, 
							error, -1);
					} catch (JSONException e) {
						e.printStackTrace();
						callback.onComplete(SimpleAPIStatus.error, 
								new Error(ErrorMap.BANK_ERROR_CREDIT_FAIL, e), -1);
					}
				}
			}
			
			@Override
			public void onSuccess(JSONObject result) {
				Logger.reset();
				try {
					// The credited amount comes from the "amount" field; "BalanceUpdate" is posted
					// before the callback so balance views can refresh first.
					int amount = result.getInt("amount");
					NotificationCenter.__private.getInstance().postNotification(
							Notification.__private.create("BalanceUpdate"));
					callback.onComplete(SimpleAPIStatus.success, null, amount);
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onComplete(SimpleAPIStatus.error, 
							new Error(ErrorMap.BANK_ERROR_CREDIT_FAIL, e), -1);
				}
			}
		});
	}
	
	@Override
	public void hideCommunityButton(final Activity activity) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Mirrors hideBalanceButton: a no-op when the controller was never created.
				if (CommunityButtonController.isCreated()) {
					CommunityButtonController.getInstance().hide();
				}
			}
		});
	}
	
	@Override
	public void checkFacebookStatus(final Activity activity,
			final Service.ICheckFacebookStatusCallback callback) {
		// Asks the sync flow for a Facebook account by sending SOCIAL_ACCOUNT_TYPE=facebook as a
		// one-entry parallel list.
		ArrayList<String> keys = new ArrayList<String>();
		keys.add("SOCIAL_ACCOUNT_TYPE");
		ArrayList<String> params = new ArrayList<String>();
		params.add("facebook");
		syncSocialAccountWithParams(activity, keys, params, new Service.ISyncSocialAccountWithParamsCallback() {

			@Override
			public void onComplete(SimpleAPIStatus status, Error error, List<String> keys, List<String> params) {
				String userId = null;
				String facebookId = null;
				String facebookAccessToken = null;
				// Errors pass through unchanged; since the sync maps dismiss to SERVER_ERROR, a
				// dismissed flow also arrives here as an error.
				if (status == SimpleAPIStatus.error) {
					callback.onComplete(SimpleAPIStatus.error, error, null, null, null);
				}
				else {
					// Scans the returned parallel lists for three known keys; any other key is
					// ignored and any absent key leaves its value null.
					for (int i = 0; i < keys.size(); i++) {
						if (keys.get(i).equals("userId")) {
							userId = params.get(i);
						}
						else if (keys.get(i).equals("facebookId")) {
							facebookId = params.get(i);
						}
						else if (keys.get(i).equals("facebookAccessToken")) {
							facebookAccessToken = params.get(i);
						}
					}
					callback.onComplete(SimpleAPIStatus.success, null, userId, facebookId, facebookAccessToken);
				}
			}
		});
	}
	
	/**
	 * Pause all WebViews in a game.
	 */
	@Override
	public void pauseWebViewCoreThread(final Activity activity) {
	    activity.runOnUiThread(new Runnable() {
		
		public void run() {
		    // A temporary WebView is created only to reach pauseTimers(), which pauses timers for
		    // every WebView in the process, not just this one.
		    WebView view = new WebView(activity);
		    // onPause() is looked up by reflection
		    try {
			Method method_onPause = WebView.class.getMethod("onPause");
			method_onPause.invoke(view);
			// Skipped when the reflective lookup or call throws, because the exception jumps
			// straight to the catch.
			view.pauseTimers();
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		    // Destroyed whether or not the pause succeeded, so no temporary view is left behind.
		    view.destroy();
		} // end of run
	    }); // end of runOnUiThread
	}

	/**
	 * Resume all WebViews in a game.
	 */
	@Override
	public void resumeWebViewCoreThread(final Activity activity) {
	    activity.runOnUiThread(new Runnable() {
		
		// This mirrors pauseWebViewCoreThread: resumeTimers() restarts timers for every WebView in the
		// process, and it is skipped if the onResume lookup or call throws. The temporary view is
		// destroyed in either case.
		public void run() {
		    WebView view = new WebView(activity);
		    // onResume() is looked up by reflection
		    try {
			// The reflective call and resumeTimers() share one try block, so a failed lookup also
			// skips the resume.
			Method method_onResume = WebView.class.getMethod("onResume");
			method_onResume.invoke(view);
			view.resumeTimers();
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		    view.destroy();
		} // end of run
	    }); // end of runOnUiThread
	}
	
}
