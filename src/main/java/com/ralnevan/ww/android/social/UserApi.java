/*
 * Loads user profiles: the current user, or a list of users by id. Both requests ask for the same
 * field set, built by getDefaultFields and turned into a comma-separated fields query by
 * joinFieldKeys. The request goes through an OAuth client from the factory to a URL built by
 * RequestSigner. Each JSON user object becomes a User through User.createFromJson before the
 * callback gets it. getCurrentUser lets a credentials failure escape to its caller, while getUsers
 * reports it through the callback as INVALID_CONFIGURATION.
 */
package com.ralnevan.ww.android.social;

import android.text.TextUtils;

import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.People;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.us.android.data.MBUUser;
import com.ralnevan.ww.android.network.HttpClientFactory;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.JsonResponseHandler;
import com.ralnevan.ww.android.network.OAuthHttpClient;
import com.ralnevan.ww.android.network.api.RequestSigner;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {

	private static final String TAG = UserApi.class.getSimpleName();

	/**
	 * Joins the keys with commas in array order, sending any key equal to user_id in any case as
	 * id. Each key gets a trailing comma and the last one is cut off: keys a and user_id give
	 * "a,user_id," and then "a,id". An empty array yields an empty string.
	 */
	private static String joinFieldKeys(MBUUser.Field[] fields)
	{
	    String result = "";
	    for(int i = 0; i < fields.length; i++)
	    {
	        MBUUser.Field f = fields[i];
	        String key = f.getKey();
	        if (key.equalsIgnoreCase("user_id"))
	                key = "id";
	        result += key + ",";
	    }
	    
	    if(!result.equals(""))
	    {
	        result = result.substring(0, result.lastIndexOf(","));
	    }
	    
	    return result;
	}
	
	
	/**
	 * An InvalidCredentialsConfigurationException from the factory is not caught here, so it
	 * reaches the caller and no callback runs. On success, whatever User.createFromJson returns
	 * for the response object is passed on with success status.
	 */
	public static void getCurrentUser(HttpClientFactory httpClientFactory, String server, String appKey, final People.IGetCurrentUserCallback callback) throws InvalidCredentialsConfigurationException {
	    
		OAuthHttpClient client = httpClientFactory.getClient(1);
		HttpRequest request = new HttpRequest();
		request.setMethod("GET");
		
		MBUUser.Field fields[] = getDefaultFields();
		
        if(fields != null)
        {
            request.addQueryParam("fields", joinFieldKeys(fields));
        }
        
        String baseUrl = RequestSigner.getCurrentUserUrl(server, appKey);
        client.setBaseUrl(baseUrl);
        
        Logger.debug(TAG, "getCurrentUser url:" + baseUrl);
        
        client.sendRequest(request, new JsonResponseHandler() {

				@Override
				public void onFailure(Error error, JSONObject response)
				{
				    Logger.error(TAG, "getCurrentUser request failure", error);
					callback.onComplete(SimpleAPIStatus.error, error, null);
				}

				@Override
				public void onSuccess(JSONObject response)
				{
				    Logger.debug(TAG, "getCurrentUser response from server:" + response);
				    User user = User.createFromJson(response);
					callback.onComplete(SimpleAPIStatus.success, null, user);
				}
			});
	}
	
	/**
	 * A null list throws InvalidParameterException at once, while an empty list completes with
	 * success and an empty list without any request.
	 */
	public static void getUsers(List<String> userIds,
	                            HttpClientFactory httpClientFactory, 
	                            String server, 
	                            String appKey, 
	                            final People.IGetUsersCallback callback) throws InvalidParameterException {
	    
	    if (userIds == null) {
	        throw new InvalidParameterException();
	    }
	    
	    if (userIds.isEmpty()) {
	        callback.onComplete(SimpleAPIStatus.success, null, new ArrayList<User>());
	        return;
	    }
	    
		HttpRequest request = new HttpRequest();
		
		MBUUser.Field fields[] = getDefaultFields();
		
        if(fields != null) {
            request.addQueryParam("fields", joinFieldKeys(fields));
        }
        
		OAuthHttpClient client;
        try {
            // Unlike getCurrentUser, a credentials failure here is reported through the callback
            // as INVALID_CONFIGURATION.
            client = httpClientFactory.getClient(1);
        } catch (InvalidCredentialsConfigurationException e) {
            callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.INVALID_CONFIGURATION, e), null);
            return;
        }
        
        // Check for null keys
        int i;
        // Every id is checked before the URL is built, so a single null id fails the whole call
        // with COMMON_APIMETHOD_INVALID_ARGUMENT and nothing is sent.
        for (i = 0; i < userIds.size(); ++i) {
            final String currUserId = userIds.get(i);
            if (currUserId == null) {
                Error e = new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
                Logger.error(TAG, e.getDescription(), e);
                callback.onComplete(SimpleAPIStatus.error, e, null);
                return;
            }
        }
        
        // All ids go into the URL as one comma-joined string, e.g. ["12","34"] becomes "12,34";
        // nothing in this method URL-encodes them.
        String baseUrl = RequestSigner.getUsersUrl(server, appKey, TextUtils.join(",", userIds));
        client.setBaseUrl(baseUrl);
        
        client.sendRequest(request, new JsonResponseHandler() {

				@Override
				public void onFailure(Error error, JSONObject response)
				{
				    Logger.error(TAG, "getUsers request failure", error);
					callback.onComplete(SimpleAPIStatus.error, error, null);
				}

                @Override
                public void onSuccess(JSONObject response) {
                    // A successful reply with no body is treated as SERVER_ERROR.
                    if (response == null) {
                        callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.SERVER_ERROR), null);
                    } else {
                        // The list is filled either from the entry array or from the single
                        // response object, so a lone user still arrives as a one-element list.
                        List<User> usersList = new ArrayList<User>();
                        // We have a JSON Response
                        if (response.has("totalResults") && response.has("entry"))
                        {
                            // This is a multiple user response, so parse each entry
                            try {
                                // If entry is not an array or any element is not a JSON object,
                                // the whole call fails with PARSE_ERROR and users parsed so far
                                // are dropped.
                                JSONArray users = response.getJSONArray("entry");
                                int usersCount = users.length();
                                for (int i = 0; i < usersCount; i++) {
                                    usersList.add(User.createFromJson(users.getJSONObject(i)));
                                }
                            } catch (JSONException e) {
                                callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.PARSE_ERROR, e), null);
                                return;
                            }
                        } else {
                            // This is a single user response
                            usersList.add(User.createFromJson(response));
                        }
                        callback.onComplete(SimpleAPIStatus.success, null, usersList);
                    }
                }
			});
	}


    /**
     * The fields go into a HashSet, so a field added twice counts once, and the array order, and
     * with it the fields query order, follows the set's iteration rather than the order of the add
     * calls.
     */
    private static MBUUser.Field[] getDefaultFields() {
        HashSet<MBUUser.Field> fields = new HashSet<MBUUser.Field>();
        
        fields.add(MBUUser.Field.ID);
        fields.add(MBUUser.Field.USER_ID);
        fields.add(MBUUser.Field.NICKNAME);
        fields.add(MBUUser.Field.HAS_APP);
        fields.add(MBUUser.Field.THUMBNAIL_URL);
        fields.add(MBUUser.Field.DISPLAY_NAME);
        fields.add(MBUUser.Field.HAS_APP);
        fields.add(MBUUser.Field.AGE_RESTRICTED);
        fields.add(MBUUser.Field.AGE);
        
        return fields.toArray(new MBUUser.Field[fields.size()]);
    }

	
}
