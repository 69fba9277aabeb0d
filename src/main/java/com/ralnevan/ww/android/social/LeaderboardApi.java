/*
 * Sends leaderboard and score requests, with every static call following the same sequence. It
 * creates an OAuth client from the factory, builds an HttpRequest with method, optional fields and
 * paging parameters, and points the client at a URL from RequestSigner. It then logs the request
 * line and executes with a JsonResponseHandler that turns the JSON reply into Score or
 * GameLeaderboard objects for the callback. Credential, JSON and encoding failures met while
 * preparing the request also go through the callback, and error results carry no data. addFields
 * and leaderboardsIn are shared, the latter by the two multi-leaderboard calls.
 */
package com.ralnevan.ww.android.social;

import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.Score;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Leaderboard;
import com.ralnevan.ww.android.network.HttpClientFactory;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.JsonResponseHandler;
import com.ralnevan.ww.android.network.OAuthHttpClient;
import com.ralnevan.ww.android.network.api.JsonEntity;
import com.ralnevan.ww.android.network.api.RequestSigner;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Leaderboard and score requests. Credential configuration errors are always reported through the
 * callback as RALNEVAN_NOT_INITIALIZED, never thrown.
 */
public final class LeaderboardApi {

  /**
   * The leaderboards of an "entry" array; elements that are not objects are skipped, and a null
   * array gives an empty list.
   */
  private static List<GameLeaderboard> leaderboardsIn(JSONArray list) {
    List<GameLeaderboard> leaderboards = new ArrayList<GameLeaderboard>();
    if (list != null) {
      for (int i=0; i<list.length(); i++) {
        JSONObject jsonLeaderboard = list.optJSONObject(i);
        if (jsonLeaderboard != null) {
          leaderboards.add(new GameLeaderboard(jsonLeaderboard));
        }
      }
    }
    return leaderboards;
  }

  /**
   * An empty list adds nothing, so no fields parameter is sent, and ["rank","value"] becomes
   * fields=rank,value. A null list fails at size(), so every caller must pass a list.
   */
  private static void addFields(HttpRequest http_request, List<String> field_names) {
    if (field_names.size() > 0) {
      http_request.addQueryParam("fields", android.text.TextUtils.join(",", field_names));
    }
  }

  /**
   * The score travels as the JSON body {"value": score} with an explicit UTF-8 JSON content type,
   * fields=value is added to the query, and the reply is parsed as a Score.
   */
  public static void updateCurrentUserScore(HttpClientFactory client_factory, String server, String app_key, String leaderboard_id, double score, final Leaderboard.IUpdateCurrentUserScoreCallback callback) {
    try {
      OAuthHttpClient http_client = client_factory.createClient(1);

      final HttpRequest http_request = new HttpRequest();
      http_request.setMethod("PUT");
      String target_url = RequestSigner.updateScoreUrl(server, app_key, leaderboard_id);

      http_client.setUrl(target_url);

      http_request.addQueryParam("fields", "value");
      http_request.setHeader("Content-Type", "application/json; charset=utf-8");

      // getUriRequest is used here only to produce the request line for the debug log; its result
      // is not kept.
      Logger.debug("WWLeaderboard", "updateCurrentUserScore url:" + http_request.getUriRequest(target_url).getRequestLine());

      try {
        JSONObject jsonData = new JSONObject();
        // org.json rejects NaN and infinite doubles, so a score of Double.NaN ends in an
        // INVALID_DATA callback and the request is never executed.
        jsonData.put("value", score);
        http_request.setBody(new JsonEntity(jsonData.toString()));
      } catch (JSONException e) {
        callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.INVALID_DATA, e), null);
      	// The return stops control from reaching execute after the error callback, so the callback
      	// fires only once.
      	return;
      } catch (UnsupportedEncodingException e) {
        callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.INVALID_DATA, e), null);
      	return;
      }

      http_client.execute(http_request, new JsonResponseHandler() {
        @Override
        public void onSuccess(JSONObject jsonMsg) {
          callback.onComplete(SimpleAPIStatus.success, null, new Score(jsonMsg));
        }

        @Override
        public void onFailure(Error e, JSONObject jsonError) {
          callback.onComplete(SimpleAPIStatus.error, e, null);
        }
      });
    } catch (InvalidCredentialsConfigurationException e) {
      // The credential exception is reported through the callback with a null Score instead of
      // being thrown, whichever call in the try block raises it.
      callback.onComplete(SimpleAPIStatus.error, new com.ralnevan.global.android.lang.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e), null);
    }
  }

  /**
   * No body or query parameters are sent. The reply body is ignored, and success carries only the
   * status.
   */
  public static void deleteCurrentUserScore(HttpClientFactory client_factory, String server, String app_key, String leaderboard_id, final Leaderboard.IDeleteCurrentUserScoreCallback callback) {
    try {
      OAuthHttpClient http_client = client_factory.createClient(1);

      final HttpRequest http_request = new HttpRequest();
      http_request.setMethod("DELETE");
      String target_url = RequestSigner.deleteScoreUrl(server, app_key, leaderboard_id);

      http_client.setUrl(target_url);

      Logger.debug("WWLeaderboard", "deleteCurrentUserScore url:" + http_request.getUriRequest(target_url).getRequestLine());

      http_client.execute(http_request, new JsonResponseHandler() {
        @Override
        public void onSuccess(JSONObject jsonMsg) {
          callback.onComplete(SimpleAPIStatus.success, null);
        }

        @Override
        public void onFailure(Error e, JSONObject jsonError) {
          callback.onComplete(SimpleAPIStatus.error, e);
        }
      });
    } catch (InvalidCredentialsConfigurationException e) {
      callback.onComplete(SimpleAPIStatus.error, new com.ralnevan.global.android.lang.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
    }
  }

  /**
   * The leaderboard id and the user id go into the URL. field_names must be non-null.
   */
  public static void getScore(HttpClientFactory client_factory, String server, String app_key, String leaderboard_id, String user_id, final List<String> field_names, final Leaderboard.IGetScoreCallback callback) {
    try {
      OAuthHttpClient http_client = client_factory.createClient(1);

      HttpRequest http_request = new HttpRequest();
      http_request.setMethod("GET");
      addFields(http_request, field_names);

      String target_url = RequestSigner.scoreUrl(server, app_key, leaderboard_id, user_id);

      http_client.setUrl(target_url);

      Logger.debug("WWLeaderboard", "getScore url:" + http_request.getUriRequest(target_url).getRequestLine());

      http_client.execute(http_request, new JsonResponseHandler() {
        @Override
        public void onSuccess(JSONObject jsonMsg) {
          // The whole reply object is parsed as one Score, unlike getScores, which reads an entry
          // array.
          callback.onComplete(SimpleAPIStatus.success, null, new Score(jsonMsg));
        }

        @Override
        public void onFailure(Error e, JSONObject jsonError) {
          callback.onComplete(SimpleAPIStatus.error, e, null);
        }
      });
    } catch (InvalidCredentialsConfigurationException e) {
      Error error = new com.ralnevan.global.android.lang.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e);
      callback.onComplete(SimpleAPIStatus.error, error, null);
    }
  }

  /**
   * count and start_index are sent unchecked as decimal text, so count 10 with start_index 20 adds
   * count=10 and startIndex=20. field_names must be non-null because addFields reads its size.
   */
  public static void getScores(HttpClientFactory client_factory, String server, String app_key, String leaderboard_id, List<String> field_names, int count, int start_index, final Leaderboard.IGetScoresCallback callback) {
    try {
      OAuthHttpClient http_client = client_factory.createClient(1);

      final HttpRequest http_request = new HttpRequest();
      http_request.setMethod("GET");
      addFields(http_request, field_names);
      http_request.addQueryParam("count", "" + count);
      http_request.addQueryParam("startIndex", "" + start_index);
      String target_url = RequestSigner.topScoresUrl(server, app_key, leaderboard_id);

      http_client.setUrl(target_url);

      Logger.debug("WWLeaderboard", "getTopScoresList url:" + http_request.getUriRequest(target_url).getRequestLine());

      http_client.execute(http_request, new JsonResponseHandler() {
        @Override
        public void onSuccess(JSONObject jsonMsg) {
          List<Score> scores = new ArrayList<Score>();

          // A reply without an "entry" array still succeeds with an empty list, and array elements
          // that are not objects are skipped.
          JSONArray list = jsonMsg.optJSONArray("entry");
          if (list != null) {
            for (int i=0; i < list.length(); i++) {
              JSONObject scoreJson = list.optJSONObject(i);
              if (scoreJson != null) {
                scores.add(new Score(scoreJson));
              }
            }
          }
          callback.onComplete(SimpleAPIStatus.success, null, scores);
        }

        @Override
        public void onFailure(Error e, JSONObject jsonError) {
          callback.onComplete(SimpleAPIStatus.error, e, null);
        }
      });
    } catch (InvalidCredentialsConfigurationException e) {
      Error error = new com.ralnevan.global.android.lang.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e);
      callback.onComplete(SimpleAPIStatus.error, error, null);
    }
  }

  public static void getLeaderboard(HttpClientFactory client_factory, String server, String app_key, String leaderboard_id, List<String> field_names, final Leaderboard.IGetLeaderboardCallback callback) {
    try {
      OAuthHttpClient http_client = client_factory.createClient(1);

      final HttpRequest http_request = new HttpRequest();
      http_request.setMethod("GET");
      addFields(http_request, field_names);

      // Only the leaderboard id is URL-encoded here; the other values are passed as they are.
      // URLEncoder turns "a b" into "a+b".
      String target_url = RequestSigner.leaderboardUrl(server, app_key, URLEncoder.encode(leaderboard_id,"utf-8"));

      http_client.setUrl(target_url);

      Logger.debug("WWLeaderboard", "getLeaderboard url:" + http_request.getUriRequest(target_url).getRequestLine());

      http_client.execute(http_request, new JsonResponseHandler() {
        @Override
        public void onSuccess(JSONObject jsonMsg) {
          // The reply itself is the leaderboard object, so no entry array is read here.
          callback.onComplete(SimpleAPIStatus.success, null, new GameLeaderboard(jsonMsg));
        }

        @Override
        public void onFailure(Error e, JSONObject jsonError) {
          callback.onComplete(SimpleAPIStatus.error, e, null);
        }
      });
    } catch (InvalidCredentialsConfigurationException e) {
      callback.onComplete(SimpleAPIStatus.error, new com.ralnevan.global.android.lang.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e), null);
    } catch (UnsupportedEncodingException e) {
      // The checked encoding failure from URLEncoder is mapped to
      // COMMON_APIMETHOD_INVALID_ARGUMENT with a null leaderboard.
      callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, e), null);
    }
  }

  public static void getAllLeaderboards(HttpClientFactory client_factory, String server, String app_key, List<String> field_names, final Leaderboard.IGetAllLeaderboardsCallback callback) {
    try {
      OAuthHttpClient http_client = client_factory.createClient(1);

      final HttpRequest http_request = new HttpRequest();
      http_request.setMethod("GET");
      addFields(http_request, field_names);

      String target_url = RequestSigner.allLeaderboardsUrl(server, app_key);

      http_client.setUrl(target_url);

      Logger.debug("WWLeaderboard", "getAllLeaderboards url:" + http_request.getUriRequest(target_url).getRequestLine());

      http_client.execute(http_request, new JsonResponseHandler() {
        @Override
        public void onSuccess(JSONObject jsonMsg) {
          // A reply with no "entry" array gives an empty list with success status, not an error.
          callback.onComplete(SimpleAPIStatus.success, null, leaderboardsIn(jsonMsg.optJSONArray("entry")));
        }

        @Override
        public void onFailure(Error e, JSONObject jsonError) {
          callback.onComplete(SimpleAPIStatus.error, e, null);
        }
      });
    } catch (InvalidCredentialsConfigurationException e) {
      Error error = new com.ralnevan.global.android.lang.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e);
      callback.onComplete(SimpleAPIStatus.error, error, null);
    }
  }

  public static void getLeaderboards(HttpClientFactory client_factory, String server, String app_key, List<String> leaderboard_ids, List<String> field_names, final Leaderboard.IGetLeaderboardsCallback callback) {
    try {
      OAuthHttpClient http_client = client_factory.createClient(1);

      final HttpRequest http_request = new HttpRequest();
      http_request.setMethod("GET");
      addFields(http_request, field_names);

      // Each id is encoded on its own before joining, so a comma inside an id becomes %2C and
      // stays distinct from the separator. For example, ["a b","x,y"] becomes "a+b,x%2Cy", and an
      // empty list gives an empty string.
      String enc_ids = "";
      for (int i=0; i<leaderboard_ids.size(); i++){
        if (i > 0) {
          enc_ids += ",";
        }
        enc_ids += URLEncoder.encode(leaderboard_ids.get(i), "utf-8");
      }

      String target_url = RequestSigner.leaderboardsUrl(server, app_key, enc_ids);

      http_client.setUrl(target_url);

      Logger.debug("WWLeaderboard", "getLeaderboards url:" + http_request.getUriRequest(target_url).getRequestLine());

      http_client.execute(http_request, new JsonResponseHandler() {
        @Override
        public void onSuccess(JSONObject jsonMsg) {
          JSONArray list = jsonMsg.optJSONArray("entry");
          // leaderboardsIn runs before the null check. When entry is missing it returns an empty
          // list, which the single-object branch below then fills.
          List<GameLeaderboard> leaderboards = leaderboardsIn(list);

          if (list == null) {
              // a single leaderboard comes back as a plain object instead of an entry list
              GameLeaderboard leaderboard = new GameLeaderboard(jsonMsg);
              // Only a parsed leaderboard with a non-empty id is added. Otherwise the callback
              // receives an empty list with success status.
              if ((leaderboard.getId()).length() > 0) {
                leaderboards.add(leaderboard);
            }
          }

          callback.onComplete(SimpleAPIStatus.success, null, leaderboards);
        }

        @Override
        public void onFailure(Error e, JSONObject jsonError) {
          callback.onComplete(SimpleAPIStatus.error, e, null);
        }
      });
    } catch (InvalidCredentialsConfigurationException e) {
      callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e), null);
    } catch (UnsupportedEncodingException e) {
      callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, e), null);
    }
  }
}
