/*
 * Runs one purchase as a chain of callbacks on a single instance. purchase binds the billing
 * service. onServiceConnected asks that service for a buy intent, registers this object as the
 * activity-result listener and launches the purchase screen. onActivityResult hands the returned
 * purchase data to sendReceipt, and the bank's handler consumes the purchase and answers. The
 * service and bound fields are shared across these steps. Each status answer goes through finish,
 * which releases the binding first; the exception paths unbind themselves before calling onError.
 */
package com.ralnevan.ww.android.ui.mobageweb;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.http.BankHttpResponseHandler;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.OAuthHttpClient;
import com.ralnevan.ww.android.network.api.JsonEntity;
import com.ralnevan.ww.android.network.auth.RequestSigner;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Buys one coin item (the page's "sku", "value" and "currency", as for AmazonBillingObserver)
 * through Google Play's in-app billing service, then has the bank credit it: the purchase data and
 * signature go to POST bank/credit, and the purchase is consumed once the bank accepts it.
 * Answers: "200" credited, "402" item unavailable, "404" not paid (no billing service, refused or
 * cancelled), "500" the bank refused the receipt.
 */
public final class PlayStorePurchase implements ServiceConnection, RalnevanWebManager.ActivityResultListener {
	private static final String TAG = PlayStorePurchase.class.getSimpleName();
	/**
	 * Different from the request codes in WebNativeActions, so a listener can tell its own result
	 * apart from theirs.
	 */
	static final int REQUEST_PURCHASE = 0x5203;
	/**
	 * The same version is passed to getBuyIntent and consumePurchase.
	 */
	private static final int BILLING_API_VERSION = 3;
	private static final int RESULT_OK = 0;
	/**
	 * Billing response codes that are compared directly: 0 continues the purchase and 4 is
	 * answered as "402".
	 */
	private static final int RESULT_ITEM_UNAVAILABLE = 4;

	private final Activity activity;
	private final HashMap<String, String> params;
	private final WebNativeActions.WebActionCallback callback;
	/**
	 * Set on connection and cleared on disconnection; the bank callback uses it later to consume
	 * the purchase.
	 */
	private IInAppBillingService service;
	/**
	 * Tracks whether unbindService is still owed, so unbind runs it at most once.
	 */
	private boolean bound = false;

	public PlayStorePurchase(Activity activity, HashMap<String, String> params,
			WebNativeActions.WebActionCallback callback) {
		this.activity = activity;
		this.params = params;
		this.callback = callback;
	}

	public void purchase() {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// bindService returns false when nothing answers the intent; the page then gets "404"
		// right away instead of waiting for a connection.
		bound = activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
		if (!bound) {
			finish("404", "Billing service unavailable.");
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = IInAppBillingService.Stub.asInterface(binder);
		if (service == null) {
			finish("404", "Billing service unavailable.");
			return;
		}
		try {
			// Asks for an "inapp" buy intent for the page's sku, with a null developer payload.
			Bundle buy = service.getBuyIntent(BILLING_API_VERSION, activity.getPackageName(), params.get("sku"),
					"inapp", null);
			int response = buy.getInt("RESPONSE_CODE");
			if (response != RESULT_OK) {
				// For example, response 4 gives "402", while response 1 or 7 gives "404"; the code
				// itself goes into the message.
				finish(response == RESULT_ITEM_UNAVAILABLE ? "402" : "404", "Billing response " + response);
				return;
			}
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			// The listener is registered before the screen starts so that its result can reach
			// onActivityResult.
			RalnevanWebManager.setActivityResultListener(this);
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_PURCHASE, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			Logger.error(TAG, "Cannot start the purchase", e);
			unbind();
			callback.onError(e);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes are ignored and the listener stays registered.
		if (requestCode != REQUEST_PURCHASE) {
			return;
		}
		// Cleared first so that this purchase's result is handled only once.
		RalnevanWebManager.setActivityResultListener(null);
		// Both checks must pass. A missing RESPONSE_CODE extra defaults to 0 and counts as
		// success.
		if (resultCode != Activity.RESULT_OK || data == null || data.getIntExtra("RESPONSE_CODE", 0) != RESULT_OK) {
			finish("404", "Purchase not completed.");
			return;
		}
		try {
			sendReceipt(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
		} catch (Exception e) {
			Logger.error(TAG, "Cannot send the receipt", e);
			unbind();
			callback.onError(e);
		}
	}

	private void sendReceipt(String purchaseData, String signature) throws Exception {
		// The token is read first, so purchase data that is not JSON or has no purchaseToken
		// throws before any request is sent.
		final String purchaseToken = new JSONObject(purchaseData).getString("purchaseToken");
		JSONObject receipt = new JSONObject();
		receipt.put("purchase_data", purchaseData);
		receipt.put("signature", signature);
		JSONObject item = new JSONObject();
		item.put("sku", params.get("sku"));
		item.put("quantity", 1);
		JSONObject body = new JSONObject();
		// For example, sku "coin100", value "100" and currency "USD" make the comment "coin100 -
		// 100 USD".
		body.put("comment", params.get("sku") + " - " + params.get("value") + " " + params.get("currency"));
		body.put("item", item);
		body.put("receipt", receipt);
		body.put("os", "Android");

		OAuthHttpClient httpClient = RalnevanImpl.getInstance().newClientFactory().createClient(2);
		// The request is signed with the app config's consumer secret and the app key.
		httpClient.setRequestSigner(RequestSigner.create(RalnevanImpl.getInstance().getAppConfig().getConsumerSecret(),
				RalnevanImpl.getInstance().getAppKey()));
		HttpRequest request = new HttpRequest();
		request.setMethod("POST");
		request.setPath("bank/credit");
		request.setBody(new JsonEntity(body.toString()));
		httpClient.sendRequest(request, new BankHttpResponseHandler(httpClient, request) {
			@Override
			public void onSuccess(JSONObject response) {
				// A missing "success" field counts as false.
				if (!response.optBoolean("success")) {
					finish("500", "System error of bank.");
					return;
				}
				try {
					// The purchase is consumed only after the bank has credited it. A failure to
					// consume is only logged, and the page still gets "200".
					service.consumePurchase(BILLING_API_VERSION, activity.getPackageName(), purchaseToken);
				} catch (Exception e) {
					Logger.error(TAG, "Cannot consume the purchase", e);
				}
				// BalanceUpdate is posted before the page is answered.
				NotificationCenter.__private.getInstance().postNotification(Notification.__private.create("BalanceUpdate"));
				finish("200", null);
			}

			@Override
			public void onError(Error error, JSONObject response) {
				// The error and response are not passed on to the page.
				finish("500", "Bank server error in receipt verification");
			}
		});
	}

	private void unbind() {
		if (bound) {
			// The flag is cleared before unbinding, so a second call does nothing.
			bound = false;
			activity.unbindService(this);
		}
	}

	private void finish(String status, String message) {
		unbind();
		// A null message means success, answered with an empty object; any other message becomes
		// an "error" answer.
		if (message == null) {
			callback.onResult(status, new JSONObject());
		} else {
			WebNativeActions.respondError(callback, status, message);
		}
	}
}
