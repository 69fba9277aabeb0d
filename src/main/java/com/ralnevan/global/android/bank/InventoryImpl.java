/*
 * Fetches bank catalog and inventory items from a signed HTTP API and hands them to caller
 * callbacks as ItemData. Each request method builds its own OAuthHttpClient and attaches a
 * RequestSigner made from the app config's consumer secret and the app key. It then sends a GET
 * and parses the JSON reply in an anonymous BankHttpResponseHandler. Results arrive only through
 * callback.onComplete, with a SimpleAPIStatus, an Error or null, and a payload. Loading the class
 * registers a fresh instance as the Inventory delegate.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.http.BankHttpResponseHandler;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.OAuthHttpClient;
import com.ralnevan.ww.android.network.auth.RequestSigner;
import com.ralnevan.ww.android.network.auth.ListFormatter;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InventoryImpl implements InventoryApi
{
  /**
   * Runs once, when the class is initialized, so the delegate exists only after something has
   * loaded InventoryImpl.
   */
  static
  {
    Inventory.setDelegate(new InventoryImpl());
  }
  
  /**
   * Static and not part of InventoryApi, so it is called directly rather than through the
   * delegate. It lists items of type credit for Android, and when includeInAppCurrency is false,
   * any item in the in-app currency rejects the whole result.
   */
  public static void getASCItems(final Service.IGetASCItemsCallback callback, final boolean includeInAppCurrency)
  {
    OAuthHttpClient httpClient = null;
    // If the credentials are misconfigured, the callback is never invoked; a RuntimeException
    // reaches the caller before any request is sent.
    try {
      httpClient = RalnevanImpl.getInstance().newClientFactory().createClient(2);
    } catch (InvalidCredentialsConfigurationException e) {
      Logger.error("InventoryImpl", "getItemsForIds exception:", e);
      throw new RuntimeException("Credentials are invalid");
    }
    // Set before sendRequest so the outgoing GET is signed.
    httpClient.setRequestSigner(RequestSigner.create(RalnevanImpl.getInstance().getAppConfig().getConsumerSecret(), Ralnevan.getInstance().getAppKey()));
    
    HttpRequest request = new HttpRequest();
    request.setMethod("GET");
	request.setPath("bank/items");
    request.addQueryParam("os", "Android");
    request.addQueryParam("type", "credit");
    
    httpClient.sendRequest(request, new BankHttpResponseHandler(httpClient, request) {
      @Override
      public final void onSuccess(JSONObject response) {
        Logger.debug("RalnevanJsonHttpResponseHandler", "getASCItems onSuccess " + (response != null ? response.toString() : "with a null response value"));
        ArrayList<ItemData> objs = new ArrayList<ItemData>();
        try {
          // A missing items array, or any missing key read below other than the optional
          // image_url, throws JSONException and ends in the catch.
          JSONArray items = response.getJSONArray("items");
          for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // Items are checked in order, so anything parsed before the first in-app-currency item
            // is dropped and the callback gets a null list. For example, items [A in another
            // currency, B in the in-app currency] yield PERMISSION_DENIED with null.
            if("MobaCoin".equals(item.getString("currency")) && !includeInAppCurrency)
            {
            	Error error = new Error(ErrorMap.PERMISSION_DENIED);
            	callback.onComplete(SimpleAPIStatus.error, error, null);
                // Leaving onSuccess here keeps onComplete from also being called with success.
                return;
            }
            
            ItemData itemData = new ItemData();
            itemData.setId(item.getString("sku"));
            if(item.has("image_url")){
            	itemData.setImageUrl(item.getString("image_url"));
            }
            itemData.setPrice(item.getInt("value"));
            itemData.setCurrency(item.getString("currency"));
            itemData.setName(item.getString("display_name"));
            itemData.setOriginPrice(item.getDouble("origin_price"));
            itemData.setOriginCurrencyLabel(item.getString("origin_currency"));
            itemData.setOriginPriceLabel(item.getString("display_origin_price"));
            itemData.setLongDescription(item.getString("display_message"));
            objs.add(itemData);
          }

          callback.onComplete(SimpleAPIStatus.success, null, objs);
        } catch (JSONException e) {
          Logger.verbose("RalnevanJsonHttpResponseHandler", "getItemsForIds success response with parsing error ", e);
          Error error = new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e);
          // A parse failure still passes the items built so far; if the third item lacks
          // display_name, the list holds the first two.
          callback.onComplete(SimpleAPIStatus.error, error, objs);
        } 
      }
      
      @Override
      public final void onError(Error error, JSONObject errorResponse) {
        Logger.verbose("RalnevanJsonHttpResponseHandler", "onError " + error.getCode());
        // Transport or server errors pass an empty list, unlike the null list of the
        // in-app-currency rejection.
        callback.onComplete(SimpleAPIStatus.error, error, new ArrayList<ItemData>());
      }
    });
  }

  /**
   * Rejects a null or empty id locally, with no network call. Otherwise it fetches one inventory
   * item by its URL-encoded id and passes a single ItemData, or null on any error, to the
   * callback.
   */
  @Override
  public final void getItem(final String id, final Inventory.IGetItemForIdCallback callback)
  {
    if(id == null || "".equals(id)){
        Error error = new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
        callback.onComplete(SimpleAPIStatus.error, error, null);
    	return;
    }
    
    String encodedString = null;
    try {
      // Encoding keeps the id inside one path segment; "a b/c" becomes "a+b%2Fc". UTF-8 is a
      // charset every Java platform must support, so this catch is not expected to run.
      encodedString = URLEncoder.encode(id, "utf-8");
    } catch (UnsupportedEncodingException e) {
      Error error = new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
      callback.onComplete(SimpleAPIStatus.error, error, null);
      return;
    }
    
    OAuthHttpClient httpClient = null;
    try {
      httpClient = RalnevanImpl.getInstance().newClientFactory().createClient(2);
    } catch (InvalidCredentialsConfigurationException e) {
      Logger.verbose("InventoryImpl", "getItem exception:", e);
      throw new RuntimeException("Credentials are invalid");
    }
    httpClient.setRequestSigner(RequestSigner.create(RalnevanImpl.getInstance().getAppConfig().getConsumerSecret(), Ralnevan.getInstance().getAppKey()));
    
    HttpRequest request = new HttpRequest();
    request.setMethod("GET");
	request.setPath("bank/inventory/@app/" + encodedString);
    // Limits the reply to these six fields, which setFromJson then reads.
    request.addQueryParam("fields", ListFormatter.format(Arrays.asList(new String[] { "id", "name", "value", "description", "imageUrl", "iapEnabled" })));
    
    httpClient.sendRequest(request, new BankHttpResponseHandler(httpClient, request) {
      @Override
      public final void onError(Error error, JSONObject errorResponse) {
        Logger.verbose("RalnevanJsonHttpResponseHandler", "onError " + error.getCode());
        callback.onComplete(SimpleAPIStatus.error, error, null);
      }
      
      @Override
      public final void onSuccess(JSONObject response) {
        Logger.debug("RalnevanJsonHttpResponseHandler", "getItem onSuccess " + (response != null ? response.toString() : "with a null response value"));
        try {
          // Only the first entry is used. An empty entry array makes getJSONObject(0) throw, which
          // reports SERVER_UNEXPECTED_RESPONSE with a null item.
          JSONObject itemJSON = response.getJSONArray("entry").getJSONObject(0);
          ItemData item = new ItemData();
          item.setFromJson(itemJSON);
          callback.onComplete(SimpleAPIStatus.success, null, item);
        } catch (JSONException e) {
          Logger.error("RalnevanJsonHttpResponseHandler", "getItem onSuccess with exception:", e);
          Error error = new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e);
          callback.onComplete(SimpleAPIStatus.error, error, null);
        } 
      }
    });
  }
  
  /**
   * Batch form of getItem: a null or empty list fails locally with an empty result. Otherwise all
   * ids go in one request, and each returned entry becomes an ItemData in response order.
   */
  @Override
  public final void getItemsForIds(List<String> ids, final Inventory.IGetItemsForIdsCallback callback)
  {
	  if(ids == null || ids.isEmpty()){
          Error error = new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, null);
          callback.onComplete(SimpleAPIStatus.error, error, new ArrayList<ItemData>());
	      return;
	  }
	    
      OAuthHttpClient httpClient = null;
      try {
        httpClient = RalnevanImpl.getInstance().newClientFactory().createClient(2);
      } catch (InvalidCredentialsConfigurationException e) {
        Logger.error("InventoryImpl", "getItemsForIds exception:", e);
        throw new RuntimeException("Credentials are invalid");
      }
      StringBuilder sb = new StringBuilder(); 
      // Ids are URL-encoded as in getItem and joined with commas; ["a","b"] gives the path
      // "bank/inventory/@app/a,b".
      try {
        for (String itemId : ids) {
    	  sb.append(URLEncoder.encode(itemId, "utf-8") + ",");
        }
      } catch (UnsupportedEncodingException e) {
        callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT), new ArrayList<ItemData>());
        return;
      }
      
      // Drops the trailing comma. sb cannot be empty here, because the list was checked non-empty
      // and every id appends at least a comma.
      String uri = "bank/inventory/@app/" + sb.substring(0, sb.length() - 1);
      httpClient.setRequestSigner(RequestSigner.create(RalnevanImpl.getInstance().getAppConfig().getConsumerSecret(), Ralnevan.getInstance().getAppKey()));
      
      HttpRequest request = new HttpRequest();
      request.setMethod("GET");
	  request.setPath(uri);
      request.addQueryParam("fields", ListFormatter.format(Arrays.asList(new String[] { "id", "name", "value", "description", "imageUrl", "iapEnabled" })));
      
      httpClient.sendRequest(request, new BankHttpResponseHandler(httpClient, request) {
        @Override
        public final void onError(Error error, JSONObject errorResponse) {
          Logger.verbose("RalnevanJsonHttpResponseHandler", "onError " + error.getCode());
          callback.onComplete(SimpleAPIStatus.error, error, new ArrayList<ItemData>());
        }
        
        @Override
        public final void onSuccess(JSONObject response) {
          Logger.debug("RalnevanJsonHttpResponseHandler", "getItemsForIds onSuccess " + (response != null ? response.toString() : "with a null response value"));
          ArrayList<ItemData> items = new ArrayList<ItemData>();
          try {
            JSONArray itemsJSON = response.getJSONArray("entry");
            for (int i = 0; i < itemsJSON.length(); i++) {
              JSONObject itemJSON = itemsJSON.getJSONObject(i);
              ItemData item = new ItemData();
              item.setFromJson(itemJSON);
              items.add(item);
            }

            callback.onComplete(SimpleAPIStatus.success, null, items);
          } catch (JSONException e) {
            Logger.verbose("RalnevanJsonHttpResponseHandler", "getItemsForIds success response with parsing error ", e);
            Error error = new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e);
            // As in getASCItems, the entries converted before the failure are passed on. Entries
            // are not matched back to the requested ids, so duplicates or absent ids are not
            // reported.
            callback.onComplete(SimpleAPIStatus.error, error, items);
          } 
        }
      });
  }
}
