/*
 * Runs one Amazon in-app purchase for the item in the request map and reports the outcome to a web
 * callback as a status string plus a JSON object. startPurchase first looks in the "amazonBilling"
 * shared preferences for a receipt saved earlier. If one is there, it resends that receipt to the
 * bank server. Otherwise it starts a purchase, and the Amazon SDK answers later through
 * onPurchaseResponse. A successful purchase is saved before sendReceipt posts it, so the receipt
 * stays stored until the server accepts it or reports code 121; both of those outcomes clear the
 * preferences. In sandbox mode, onSdkAvailable also writes the bank's item list to external
 * storage as a JSON file.
 */
package com.ralnevan.ww.android.ui.mobageweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.RalnevanResource;
import com.ralnevan.global.android.bank.BankCreditItem;
import com.ralnevan.global.android.bank.InventoryImpl;
import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.http.BankHttpResponseHandler;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.ww.android.network.OAuthHttpClient;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.api.JsonEntity;
import com.ralnevan.ww.android.network.auth.RequestSigner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public final class AmazonBillingObserver extends BasePurchasingObserver {
	/**
	 * Used only to reach the application's "amazonBilling" shared preferences.
	 */
	private Activity activity;
	/**
	 * Receives every outcome, either onResult with a status string such as "200", "205", "400",
	 * "402", "404", "500" or "0", or onError for exceptions.
	 */
	private WebNativeActions.WebActionCallback callback;
	/**
	 * Built once in the constructor; its sku is used both to start the purchase and in the receipt
	 * payload sent to the bank.
	 */
	private BankCreditItem creditItem;

	/**
	 * Copies sku, price, value and currency out of reqData; a missing key passes null, as
	 * HashMap.get returns, to that setter.
	 */
	public AmazonBillingObserver(Activity activity, HashMap<String, String> reqData,
			WebNativeActions.WebActionCallback callback) {
		super(activity);
		this.activity = activity;
		this.callback = callback;
		creditItem = new BankCreditItem();
		creditItem.setSku(reqData.get("sku"));
		creditItem.setPrice(reqData.get("price"));
		creditItem.setValue(reqData.get("value"));
		creditItem.setCurrency(reqData.get("currency"));
		Logger.debug("AmazonIAPObserver", "sku for amazon billing : " + creditItem.getSku());
	}

	// isNewPurchase selects the "200" result code, a resent stored receipt gets "205"
	private void sendReceipt(JSONObject receipt, final boolean isNewPurchase)
			throws JSONException, UnsupportedEncodingException, InvalidCredentialsConfigurationException {
		// The request_id written into the receipt by onPurchaseResponse names the HTTP client and
		// also fills the storvisitid field.
		String requestId = receipt.getString("request_id");
		JSONObject item = new JSONObject();
		item.put("sku", creditItem.getSku());
		// Each receipt credits a single unit of the sku.
		item.put("quantity", 1);

		JSONObject jsonClientData = new JSONObject();
		// For example, sku "gold100", value "100" and currency "USD" give the comment "gold100 -
		// 100 USD".
		jsonClientData.put("comment", creditItem.getSku() + " - " +
				creditItem.getValue() + " " + creditItem.getCurrency());
		jsonClientData.put("item", item);
		jsonClientData.put("receipt", receipt);
		jsonClientData.put("os", "Android");
		jsonClientData.put("storvisitid", requestId);
		jsonClientData.put("retry", 0);

		JsonEntity requestEntity = new JsonEntity(jsonClientData.toString());

		OAuthHttpClient httpClient =
				RalnevanImpl.getInstance().newClientFactory(requestId).createClient(2);

		// The bank request is signed with the app config's consumer secret and the app key.
		httpClient.setRequestSigner(
				RequestSigner.create(RalnevanImpl.getInstance().getAppConfig().getConsumerSecret(),
						RalnevanImpl.getInstance().getAppKey()));

		HttpRequest request = new HttpRequest();
		request.setMethod("POST");
		request.setPath("bank/credit");
		request.setBody(requestEntity);

		BankHttpResponseHandler bankHttpRH =
				new BankHttpResponseHandler(httpClient, request) {
					@Override
					public void onFailure(Error error, JSONObject responseObj) {
						JSONObject result = new JSONObject();
						try {
							// Failure codes map as follows: 121 clears the stored receipt and
							// reports "404" with an empty JSON object, 122 reports "400", and any
							// other code reports "0".
							if (error.getCode() == 121) {
								SharedPreferences preference =
										activity.getApplicationContext()
												.getSharedPreferences("amazonBilling", 0);
								if (preference != null) {
									// Clearing the receipt means the next startPurchase starts a
									// new purchase instead of resending this one.
									preference.edit().clear().commit();
								}
								callback.onResult("404", result);
							} else if (error.getCode() == 122) {
								result.put("error", "Receipt verification is fail.");
								callback.onResult("400", result);
							} else {
								result.put("error", "Bank server error in receipt verification");
								callback.onResult("0", result);
							}
						} catch (JSONException e) {
							Logger.error("RalnevanJsonHttpResponseHandler", e.getMessage(), e);
							callback.onError(e);
						}
					}

					@Override
					public void onSuccess(JSONObject response) {
						Logger.debug("RalnevanJsonHttpResponseHandler", "sendReceipt onSuccess " + response.toString());
						JSONObject result = new JSONObject();
						try {
							if (response.getBoolean("success")) {
								// Posts a BalanceUpdate notification before the system
								// notification is built.
								NotificationCenter.__private.getInstance().postNotification(Notification.__private.create("BalanceUpdate"));
								Context context = RalnevanImpl.getInstance().getApplicationContext();
								NotificationManager ralnevanNotificationManager = (NotificationManager) context
										.getSystemService(Context.NOTIFICATION_SERVICE);
								int icon = context.getApplicationInfo().icon;
								CharSequence tickerText = context.getString(RalnevanResource.getResourceId("ralnevan_bank_notif_title"));
								CharSequence text = context.getString(RalnevanResource.getResourceId("ralnevan_bank_notif_message"));
								long when = System.currentTimeMillis();
								PackageManager pManager = context.getPackageManager();
								String packageName = context.getPackageName();
								// Tapping the notification opens the app's launch activity through
								// this intent.
								Intent packageIntent = pManager.getLaunchIntentForPackage(packageName);
								int requestCode = 0;
								PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode,
										packageIntent, 0);
								CharSequence contentTitle = context.getApplicationInfo().loadLabel(pManager);
								// The message text and the credited value are joined with no
								// separator between them.
								CharSequence contentText = text + creditItem.getValue();
								android.app.Notification packageNotification = new android.app.Notification.Builder(context)
										.setSmallIcon(icon).setTicker(tickerText).setWhen(when).setAutoCancel(true)
										.setContentTitle(contentTitle).setContentText(contentText)
										.setContentIntent(contentIntent).build();
								// The notification id comes from a string resource parsed as an
								// int, so each purchase notification reuses the same id and
								// replaces the previous one.
								int notificationId = Integer.parseInt(context
										.getString(RalnevanResource.getResourceId("ralnevan_notification_id_purchase_complete")));
								ralnevanNotificationManager.notify(notificationId, packageNotification);
								// The stored receipt is removed only after the server has reported
								// success.
								SharedPreferences preference = activity.getApplicationContext()
										.getSharedPreferences("amazonBilling", 0);
								if (preference != null) {
									preference.edit().clear().commit();
								}
								// A new purchase reports "200", and a resent stored receipt
								// reports "205".
								if (isNewPurchase) {
									callback.onResult("200", result);
								} else {
									callback.onResult("205", result);
								}
							} else {
								// getInt throws JSONException when "error" is missing; the catch
								// below then reports it through onError.
								int errorCode = response.getInt("error");
								// These codes map as in onFailure, except that an unknown code
								// reports "500" here instead of "0".
								if (errorCode == 121) {
									SharedPreferences preference = activity.getApplicationContext()
											.getSharedPreferences("amazonBilling", 0);
									if (preference != null) {
										preference.edit().clear().commit();
									}
									callback.onResult("404", result);
								} else if (errorCode == 122) {
									result.put("error", "Receipt verification is fail.");
									callback.onResult("400", result);
								} else {
									result.put("error", "System error of bank.");
									callback.onResult("500", result);
								}
							}
						} catch (JSONException e) {
							Logger.error("RalnevanJsonHttpResponseHandler", e.getMessage(), e);
							callback.onError(e);
						}
					}
				};
		httpClient.sendRequest(request, bankHttpRH);
	}

	/**
	 * A stored receipt takes priority over a new purchase. An empty string or an empty JSON object
	 * counts as no receipt.
	 */
	public final void startPurchase() {
		JSONObject receipt = null;
		try {
			SharedPreferences preference = activity.getApplicationContext()
					.getSharedPreferences("amazonBilling", 0);
			// Returns null when no receipt has been saved, which leads to a new purchase request.
			String receiptJsonString = preference.getString("receipt", null);
			if (receiptJsonString != null && receiptJsonString.length() > 0) {
				receipt = new JSONObject(receiptJsonString);
			}
			if (receipt != null && receipt.length() > 0) {
				sendReceipt(receipt, false);
			} else {
				// The result arrives later in onPurchaseResponse, not here.
				PurchasingManager.initiatePurchaseRequest(creditItem.getSku());
			}
		} catch (UnsupportedEncodingException e) {
			callback.onError(e);
		} catch (JSONException e) {
			callback.onError(e);
		} catch (InvalidCredentialsConfigurationException e) {
			callback.onError(e);
		}
	}

	/**
	 * The user-id, item-data and purchase-updates responses are not handled; they do nothing.
	 */
	@Override
	public final void onGetUserIdResponse(GetUserIdResponse response) {
	}

	@Override
	public final void onItemDataResponse(ItemDataResponse response) {
	}

	/**
	 * SUCCESSFUL builds a receipt from the user id, purchase token and request id and sends it as
	 * a new purchase. INVALID_SKU reports "402", and every other status reports "404".
	 */
	@Override
	public final void onPurchaseResponse(PurchaseResponse response) {
		String errorMessage = null;
		String errorCode = null;
		PurchaseResponse.PurchaseRequestStatus status = response.getPurchaseRequestStatus();
		Logger.debug("AmazonIAPObserver", "onPurchaseResponse : " + status);
		JSONObject json = new JSONObject();
		if (status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
			JSONObject receipt = new JSONObject();
			try {
				receipt.put("user_id", response.getUserId());
				receipt.put("purchase_token", response.getReceipt()
						.getPurchaseToken());
				receipt.put("request_id", response.getRequestId());
				// The receipt is committed before sendReceipt, so if the send throws or fails, the
				// receipt stays stored for startPurchase to resend.
				SharedPreferences preference = activity
						.getApplicationContext().getSharedPreferences(
								"amazonBilling", 0);
				SharedPreferences.Editor edit = preference.edit();
				edit.putString("receipt", receipt.toString());
				edit.commit();
				sendReceipt(receipt, true);
			} catch (JSONException e) {
				callback.onError(e);
			} catch (UnsupportedEncodingException e) {
				callback.onError(e);
			} catch (InvalidCredentialsConfigurationException e) {
				callback.onError(e);
			}
		} else if (status == PurchaseResponse.PurchaseRequestStatus.INVALID_SKU) {
			errorMessage = "Purchase item is not available.";
			errorCode = "402";
		} else {
			errorMessage = "PurchaseRequestStatus: FAILED";
			errorCode = "404";
		}
		// errorCode is set only in the two non-success branches; the success path reports through
		// sendReceipt's handler instead.
		if (errorCode != null) {
			Logger.debug("AmazonIAPObserver", errorMessage);
			try {
				callback.onResult(errorCode, json.put("error", errorMessage));
			} catch (JSONException e) {
				Logger.error("AmazonIAPObserver", e.getMessage(), e);
				callback.onError(e);
			}
		}
	}

	@Override
	public final void onPurchaseUpdatesResponse(
			PurchaseUpdatesResponse response) {
	}

	@Override
	public final void onSdkAvailable(boolean isSandboxMode) {
		Logger.info("AmazonIAPObserver", "AMAZON sandboxMode : " + isSandboxMode);

		// Outside sandbox mode this method only logs.
		if(isSandboxMode) {
			Logger.info("AmazonIAPObserver", "Getting ASCItem!");
			InventoryImpl.getASCItems(new Service.IGetASCItemsCallback() {

				@Override
				public void onComplete(SimpleAPIStatus statusCode, Error error, List<ItemData> itemList) {
					Logger.info("AmazonIAPObserver", "Status : " + statusCode);
					// A failed status, or a null or empty list, writes no file.
					if(statusCode == SimpleAPIStatus.success &&
							itemList != null &&
							itemList.size() > 0) {
						try {
							Logger.info("AmazonIAPObserver", "Try to create json file for SDKTester");

							JSONObject itemlistJsonObj = new JSONObject();
							for(int i = 0; i < itemList.size(); i++) {
								ItemData item = itemList.get(i);
								String itemId =  item.getId();
								// Every item is written as CONSUMABLE, whatever it is on the bank
								// side.
								String itemType = "CONSUMABLE";

								JSONObject itemDetails = new JSONObject();
								itemDetails.put("itemType", itemType);
								itemDetails.put("price", item.getOriginPrice());
								itemDetails.put("title", item.getName());
								itemDetails.put("description", item.getLongDescription());
								itemDetails.put("smallIconUrl", item.getImageUrl());

								// Items are keyed by id, so a repeated id overwrites the earlier
								// entry.
								itemlistJsonObj.put(itemId, itemDetails);
							}

							Logger.info("AmazonIAPObserver", "JSON data : " +
									itemlistJsonObj.toString());

							File sdcard = Environment.getExternalStorageDirectory();

							// Written to the root of external storage; the false flag on the next
							// line overwrites any previous file.
							File file = new File(sdcard, "amazon.sdktester.json");

							FileOutputStream fos = new FileOutputStream(file, false);

							OutputStreamWriter ow = new OutputStreamWriter(fos);
							ow.write(itemlistJsonObj.toString());
							ow.flush();
							ow.close();

						} catch (JSONException e) {
							// Errors here are only printed; the purchase callback is not told.
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}, true);
		}
	}
}
