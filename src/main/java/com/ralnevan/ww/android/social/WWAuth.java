/*
 * Exchanges an OAuth token for a verifier by POSTing authorize=1 and the token to the URL from
 * RequestSigner.authorizeTokenUrl, then maps the JSON reply onto the callback. A null token is
 * thrown back as InvalidParameterException before the request is built. Credential configuration
 * problems and every server outcome arrive through the callback, and an error code of 401 maps to
 * UNAUTHORIZED, whether it appears in a successful reply body or a failure body.
 */
package com.ralnevan.ww.android.social;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.ServerError;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Auth;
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
public class WWAuth {

  private static final String TAG = WWAuth.class.getSimpleName();

  public static void authorizeToken(final String token, HttpClientFactory client_factory, String server, String app_key, final Auth.IAuthorizeTokenCallback callback) throws InvalidParameterException {
    if (token == null) {
      throw new InvalidParameterException();
    }

    HttpRequest http_request = new HttpRequest();
    http_request.addQueryParam("authorize", "1");
    http_request.addQueryParam("oauth_token", token);
    http_request.setMethod("POST");

    try {
      OAuthHttpClient http_client = client_factory.createClient(1);
      http_client.setUrl(RequestSigner.authorizeTokenUrl(server, app_key));
      http_client.execute(http_request, new JsonResponseHandler() {
        @Override
        public void onSuccess(JSONObject jsonMsg) {
          // Logger.reset runs on every successful HTTP reply, before the body is examined and
          // whether or not authorization succeeded.
          Logger.reset();

          try {
            boolean success = jsonMsg.getBoolean("success");
            if (success) {
              // A true success flag with no oauth_verifier falls to the catch and is reported as
              // SERVER_UNEXPECTED_RESPONSE.
              String verifier = jsonMsg.getString("oauth_verifier");
              callback.onComplete(SimpleAPIStatus.success, null, verifier);
            } else {
              // When success is false, both error and error_msg must be present. For example,
              // {"success":false,"error":401} lacks error_msg, so getString throws and the caller
              // gets SERVER_UNEXPECTED_RESPONSE rather than UNAUTHORIZED.
              int error_code = jsonMsg.getInt("error");
              String error_message = jsonMsg.getString("error_msg");
              if (error_code == 401) {
                com.ralnevan.global.android.lang.Error error = new com.ralnevan.global.android.lang.Error(ErrorMap.UNAUTHORIZED);
                callback.onComplete(SimpleAPIStatus.error, error, null);
              } else {
                // Codes other than 401 keep the server's own code and message in a ServerError.
                com.ralnevan.global.android.lang.Error error = new ServerError(error_code, error_message);
                callback.onComplete(SimpleAPIStatus.error, error, null);
              }
            }
          } catch (JSONException e) {
            com.ralnevan.global.android.lang.Error error = new com.ralnevan.global.android.lang.Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e);
            callback.onComplete(SimpleAPIStatus.error, error, null);
          }
        }

        @Override
        public void onFailure(com.ralnevan.global.android.lang.Error error, JSONObject jsonError) {
          Logger.error(TAG, "authorizeToken request failure", error);
          try {
            // A failure body carrying "error": 401 swaps the transport error for UNAUTHORIZED. A
            // missing or non-integer code lands in the catch, which reports the original error.
            if (jsonError.getInt("error") == 401) {
              error = new com.ralnevan.global.android.lang.Error(ErrorMap.UNAUTHORIZED);
            }
            callback.onComplete(SimpleAPIStatus.error, error, null);
          } catch (JSONException e) {
            callback.onComplete(SimpleAPIStatus.error, error, null);
          }
        }
      });
    } catch (InvalidCredentialsConfigurationException e) {
      callback.onComplete(SimpleAPIStatus.error, new com.ralnevan.global.android.lang.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e), null);
    }
  }

}
