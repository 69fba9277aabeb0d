/*
 * Models one purchasable credit item as four strings (sku, display price, value, currency) and
 * converts it to and from JSON. A boolean picks either full key names or one-letter keys ("s",
 * "d", "v", "c"), so the constructor and toJSON must keep the same key pairs. The static getItems
 * builds an OAuth client for the analytics visit id and signs it with the consumer secret and app
 * key. It then requests the item list and parses each entry of the response's "items" array with
 * the full-key constructor.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.http.BankHttpResponseHandler;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.OAuthHttpClient;
import com.ralnevan.ww.android.network.auth.RequestSigner;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCreditItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String sku;
	private String price;
	private String value;
	private String currency;

	public BankCreditItem() {
		
	}
	
	/**
	 * Sku, value and currency are read with getString, so a missing key throws JSONException. The
	 * price uses optString, so a missing price becomes an empty string instead of failing.
	 */
	public BankCreditItem(JSONObject json, boolean shorthandJson) throws JSONException {
		this.setSku(json.getString(shorthandJson ? "s" : "sku"));
		this.setPrice(json.optString(shorthandJson ? "d" : "display_origin_price"));
		this.setValue(json.getString(shorthandJson ? "v" : "value"));
		this.setCurrency(json.getString(shorthandJson ? "c" : "currency"));
	}
	
	public JSONObject toJSON(boolean shorthandJson, int maxSkuLength) throws JSONException {
		JSONObject json = new JSONObject();
		String sku = getSku();
		// Long skus are shortened to head + "..." + tail. With maxSkuLength 11 and a 16-character
		// sku, maxLength is 8, keeping 4 leading and 4 trailing characters for 11 in total. With
		// maxSkuLength 12, maxLength is 9 and integer division still keeps 4 + 4, so the result is
		// 11 characters, one under the limit.
		if (getSku().length() > maxSkuLength){
			int maxLength = maxSkuLength - 3;
			sku = sku.substring(0, maxLength/2) + "..." + sku.substring(sku.length() - maxLength/2, sku.length());
		}
		json.put(shorthandJson ? "s" : "sku", sku);
		json.put(shorthandJson ? "d" : "display_origin_price", getPrice());
		json.put(shorthandJson ? "v" : "value", getValue());
		json.put(shorthandJson ? "c" : "currency", getCurrency());
		
		return json;
	}
	
	public String getCurrency() {
		return currency;
	}
	public String getPrice() {
		return price;
	}
	public String getSku() {
		return sku;
	}
	public String getValue() {
		return value;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setSku(String sku) {
		this.sku = sku;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	public interface ItemsCallback {
	}

	// The callback declares no methods, so the parsed items are not passed on.
	public static void getItems(final IBankAnalyticsManager reportingManager,
			final ItemsCallback callback) {

		OAuthHttpClient httpClient;
		try {
			// A credentials failure is logged and rethrown as an unchecked exception on the
			// calling thread, before any request is sent.
			httpClient = RalnevanImpl.getInstance().newClientFactory(reportingManager.getStorVisitId()).createClient(2);
		} catch (InvalidCredentialsConfigurationException e) {
			Logger.verbose("BankCreditItem", "getItems exception:" + e);
			e.printStackTrace();
			throw new RuntimeException("Credentials are invalid");
		}
		// The signer has to be installed before sendRequest so that the outgoing request is signed
		// with the consumer secret and app key.
		httpClient.setRequestSigner(RequestSigner.create(RalnevanImpl.getInstance().getAppConfig().getConsumerSecret(),
				Ralnevan.getInstance().getAppKey()));

		HttpRequest request = new HttpRequest();
		request.setMethod("GET");
		request.setPath("bank/items?product_id=0&os=Android");

		httpClient.sendRequest(request,
				new BankHttpResponseHandler(httpClient, request) {

					@Override
					public final void onSuccess(JSONObject response) {
						String message = "BankCreditItem.getItems onSuccess " + response.toString();
						Logger.reset();
						try {
							JSONArray itemsJsonArray = response
									.getJSONArray("items");
							ArrayList<BankCreditItem> items = new ArrayList<BankCreditItem>();
							// A malformed entry throws JSONException out of the loop, so parsing
							// stops at the first bad item.
							for (int i = 0; i < itemsJsonArray.length(); i++) {
								JSONObject itemJson = itemsJsonArray
										.getJSONObject(i);
								BankCreditItem item = new BankCreditItem(itemJson, false);
								items.add(item);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							new Error(ErrorMap.INVALID_DATA, e);
						}
					}

					@Override
					public final void onFailure(Error error, JSONObject response) {
					}

				});

	}
}
