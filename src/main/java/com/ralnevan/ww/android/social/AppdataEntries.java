/*
 * Reads, deletes and writes a user's app-data fields on the server. All three static calls share
 * one shape. Each creates an OAuth client from the factory, points it at the URL from
 * RequestSigner.appdataUrl, builds an HttpRequest with a method and a comma-joined fields query
 * parameter, and executes it with a JsonResponseHandler. Null arguments to deleteEntries and
 * updateEntries are thrown to the caller, and credential configuration exceptions propagate
 * uncaught. Server and parse outcomes reach the callback as a success or error status. getEntries
 * flattens the reply into parallel name and value lists, while the other two report back the names
 * they sent.
 */
package com.ralnevan.ww.android.social;

import android.text.TextUtils;

import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Appdata;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.ww.android.network.HttpClientFactory;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.JsonResponseHandler;
import com.ralnevan.ww.android.network.OAuthHttpClient;
import com.ralnevan.ww.android.network.api.JsonEntity;
import com.ralnevan.ww.android.network.api.RequestSigner;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppdataEntries {
  /**
   * A null or empty field_names omits the fields parameter, while a list such as ["level",
   * "coins"] is sent as fields=level,coins.
   */
  public static void getEntries(final String user_id, List<String> field_names, HttpClientFactory client_factory, String server, String app_key, final Appdata.IGetEntriesCallback callback) throws InvalidParameterException, InvalidCredentialsConfigurationException {
    OAuthHttpClient http_client = client_factory.createClient(1);
    http_client.setUrl(RequestSigner.appdataUrl(server, app_key));

    HttpRequest http_request = new HttpRequest();

    http_request.setMethod("GET");
    if (field_names != null && field_names.size() > 0) {
      http_request.addQueryParam("fields", TextUtils.join(",", field_names));
    }

    http_client.execute(http_request, new JsonResponseHandler() {
      @Override
      public void onSuccess(JSONObject jsonMsg) {
        try {
          Logger.debug("RalnevanJsonHttpResponseHandler", "getEntries - response from server:" + jsonMsg);
          // getJSONObject makes the "entry" object mandatory, so a reply without it goes to the
          // catch and reports INVALID_DATA. optJSONObject tolerates an absent user, so
          // {"entry":{}} succeeds with two empty lists.
          JSONObject entries = jsonMsg.getJSONObject("entry").optJSONObject(user_id);

          // These new lists shadow the field_names parameter. Position i in one matches position i
          // in the other, in the order the keys iterator yields them.
          ArrayList<String> field_names = new ArrayList<String>();
          ArrayList<String> field_values = new ArrayList<String>();

          if (entries == null) {
            Logger.debug("RalnevanJsonHttpResponseHandler", "getEntries - data not found for user id: " + user_id);
            callback.onComplete(SimpleAPIStatus.success, null, field_names, field_values);
          } else {
             Iterator<String> i = entries.keys();
             while (i.hasNext()) {
               String name = i.next();
               // getString returns each value as text, so a stored number 5 comes back as "5".
               String value =  entries.getString(name);
               field_names.add(name);
               field_values.add(value);
             }

             callback.onComplete(SimpleAPIStatus.success, null, field_names, field_values);
          }
        } catch (JSONException e) {
          Logger.error("RalnevanJsonHttpResponseHandler", "getEntries - response from server had invalid data: " + jsonMsg, e);
          com.ralnevan.global.android.lang.Error error = new com.ralnevan.global.android.lang.Error(ErrorMap.INVALID_DATA, e);
          callback.onComplete(SimpleAPIStatus.error, error, null, null);
        }
      }

      @Override
      public void onFailure(com.ralnevan.global.android.lang.Error error, JSONObject jsonError) {
        Logger.error("RalnevanJsonHttpResponseHandler", "getEntries - request failure", error);
        // A transport or server failure passes the handler's error through unchanged, with both
        // lists null rather than empty.
        callback.onComplete(SimpleAPIStatus.error, error, null, null);
      }
    });
  }

  /**
   * Only null is rejected here. An empty list still sends the DELETE, with nothing joined into
   * fields.
   */
  public static void deleteEntries(final List<String> field_names, HttpClientFactory client_factory, String server, String app_key, final Appdata.IDeleteEntriesCallback callback) throws InvalidParameterException, InvalidCredentialsConfigurationException {
    if (field_names == null) {
      throw new InvalidParameterException();
    }

    OAuthHttpClient http_client = client_factory.createClient(1);
    http_client.setUrl(RequestSigner.appdataUrl(server, app_key));

    HttpRequest http_request = new HttpRequest();

    http_request.setMethod("DELETE");
    http_request.addQueryParam("fields", TextUtils.join(",", field_names));

    http_client.execute(http_request, new JsonResponseHandler() {
      @Override
      public void onSuccess(JSONObject jsonMsg) {
        Logger.debug("RalnevanJsonHttpResponseHandler", "updateEntries response from server:" + jsonMsg);
        // The reply body is not inspected. The names reported as deleted are a copy of the
        // caller's list, taken when the reply arrives.
        ArrayList<String> field_names_deleted = new ArrayList<String>(field_names);

        callback.onComplete(SimpleAPIStatus.success, null, field_names_deleted);
      }

      @Override
      public void onFailure(com.ralnevan.global.android.lang.Error error, JSONObject jsonError) {
        Logger.error("RalnevanJsonHttpResponseHandler", "updateEntries request failure", error);
        callback.onComplete(SimpleAPIStatus.error, error, null);
      }
      });
  }

  /**
   * Only a null map is rejected before any request. Keys become the fields parameter and pairs
   * become the JSON body, so {level=3} sends fields=level with body {"level":"3"}.
   */
  public static void updateEntries(final Map<String, String> entries, HttpClientFactory client_factory, String server, String app_key, final Appdata.IUpdateEntriesCallback callback) throws InvalidParameterException, InvalidCredentialsConfigurationException {
    if (entries == null) {
      throw new InvalidParameterException();
    }

    OAuthHttpClient http_client = client_factory.createClient(1);
    http_client.setUrl(RequestSigner.appdataUrl(server, app_key));

    HttpRequest http_request = new HttpRequest();

    http_request.setMethod("POST");
    http_request.addQueryParam("fields", TextUtils.join(",", entries.keySet()));

    JSONObject data = new JSONObject();

    for (String key : entries.keySet()) {
      try {
        data.put(key, entries.get(key));
      } catch (JSONException e) {
        // A JSONException from put is rethrown unchecked, so it escapes to the caller and the
        // request is never executed.
        throw new RuntimeException(e);
      }
    }

    try {
      http_request.setBody(new JsonEntity(data.toString()));
    } catch (UnsupportedEncodingException e) {
      // The encoding failure is also rethrown unchecked, without its cause, and no request is
      // sent.
      throw new RuntimeException("Unsupported encoding exception");
    }

    http_client.execute(http_request, new JsonResponseHandler(){

      @Override
      public void onSuccess(JSONObject jsonMsg) {
        Logger.debug("RalnevanJsonHttpResponseHandler", "updateEntries response from server:" + jsonMsg);
        // The reported names are read from the caller's map when the reply arrives. Keys the
        // caller adds or removes in the meantime are reflected in this list.
        ArrayList<String> field_names_updated = new ArrayList<String>(entries.keySet());

        callback.onComplete(SimpleAPIStatus.success, null, field_names_updated);
      }

      @Override
      public void onFailure(com.ralnevan.global.android.lang.Error error, JSONObject jsonError) {
        Logger.error("RalnevanJsonHttpResponseHandler", "updateEntries request failure", error);
        callback.onComplete(SimpleAPIStatus.error, error, null);
      }
      });
  }
}
