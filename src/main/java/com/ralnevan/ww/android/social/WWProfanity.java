/*
 * Asks the server whether text is acceptable by sending it as the data query parameter of a GET to
 * the URL from RequestSigner.profanityUrl. It reports the inverse of the reply's valid flag as the
 * profane result, and credential failures reach the callback the same way server errors do.
 */
package com.ralnevan.ww.android.social;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Profanity;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.ww.android.network.HttpClientFactory;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.JsonResponseHandler;
import com.ralnevan.ww.android.network.OAuthHttpClient;
import com.ralnevan.ww.android.network.api.RequestSigner;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;

@PrivateAPI
public class WWProfanity {
  
  /**
   * Null or empty text throws before any request is made. Every later failure arrives through the
   * callback with profane set to false, so callers must check the status, not only the flag.
   */
  public static void checkProfanity(String text, HttpClientFactory client_factory, String server, String app_key, final Profanity.ICheckProfanityCallback callback) throws InvalidParameterException {
    if (text == null || text.length() == 0) {
      throw new InvalidParameterException();
    }

    HttpRequest http_request = new HttpRequest();

    http_request.setMethod("GET");
    // The text goes in the query string rather than a body, so the whole string becomes part of
    // the request URL.
    http_request.addQueryParam("data", text);

    try {
      OAuthHttpClient http_client = client_factory.createClient(1);
      http_client.setUrl(RequestSigner.profanityUrl(server, app_key));

      http_client.execute(http_request, new JsonResponseHandler() {
        @Override
        public void onSuccess(JSONObject jsonMsg) {
          Logger.debug("RalnevanJsonHttpResponseHandler", "checkProfanity response from server:" + jsonMsg);
          try {
            boolean valid = jsonMsg.getBoolean("valid");
            // The server reports validity, so the flag is inverted: {"valid":true} gives profane
            // false and {"valid":false} gives profane true.
            callback.onComplete(SimpleAPIStatus.success, null, !valid);
          } catch (JSONException e) {
            com.ralnevan.global.android.lang.Error error = new com.ralnevan.global.android.lang.Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e);
            // A reply without a boolean valid field is reported as SERVER_UNEXPECTED_RESPONSE
            // rather than as text that passed.
            callback.onComplete(SimpleAPIStatus.error, error, false);
          }
        }

        @Override
        public void onFailure(com.ralnevan.global.android.lang.Error error, JSONObject jsonError) {
          Logger.error("RalnevanJsonHttpResponseHandler", "checkProfanity request failure", error);
          callback.onComplete(SimpleAPIStatus.error, error, false);
        }
      });
    } catch (InvalidCredentialsConfigurationException e) {
      // Credential errors from client creation or URL building reach the callback here. Of the
      // declared exceptions, only the empty-text InvalidParameterException is thrown to the
      // caller.
      callback.onComplete(SimpleAPIStatus.error, new com.ralnevan.global.android.lang.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e), false);
    }
  }

}
