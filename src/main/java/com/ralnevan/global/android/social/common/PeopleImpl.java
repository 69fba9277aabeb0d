/*
 * Registers a new instance with People at class load and fetches user records through UserApi. The
 * current-user lookup passes the app id from the app config and maps a credentials configuration
 * failure to an invalid-session error. Lookup by id builds a one-element list and reuses the batch
 * lookup. The batch lookup passes the app key and maps invalid parameters to an invalid-argument
 * error. Every path ends in exactly one call to the caller's callback.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.social.UserApi;

import java.util.ArrayList;
import java.util.List;

public class PeopleImpl extends SocialModuleBase implements PeopleBackend {
    private static final String TAG = PeopleImpl.class.getSimpleName();

    static {
        People.setImpl(new PeopleImpl());
    }

    @Override
    public final void getCurrentUser(final People.IGetCurrentUserCallback callback) {
        try {
            // This call identifies the app by the app id from the app config, not by the app key
            // used elsewhere in this file.
            UserApi.getCurrentUser(RalnevanImpl.getInstance().newClientFactory(),
                    RalnevanImpl.getInstance().getAppConfig().getApiConfig(),
                    RalnevanImpl.getInstance().getAppConfig().getAppId(),
                    new People.IGetCurrentUserCallback() {
                        @Override
                        public final void onComplete(SimpleAPIStatus status, Error error, User user) {
                            callback.onComplete(status, error, user);
                        }
                    });
        } catch (InvalidCredentialsConfigurationException e) {
            // Reported as an invalid session, with the caught exception attached. The user passed
            // to the callback is null.
            Error error = new Error(ErrorMap.COMMON_APIINVALID_SESSION, e);
            Logger.error(TAG, "Ralnevan not initialize", error);
            callback.onComplete(SimpleAPIStatus.error, error, null);
        }
    }

    @Override
    public final void getUser(String userId, final People.IGetUserCallback callback) {
        // The id is added as given, so a null userId becomes a one-element list holding null, and
        // validation is left to getUsers.
        List<String> list = new ArrayList<String>();
        list.add(userId);
        getUsers(list, new People.IGetUsersCallback() {
            @Override
            public final void onComplete(SimpleAPIStatus status,
                                         Error error, List<User> users) {
                // Returns the first user, or null for a null or empty list. Status and error are
                // passed through unchanged, so a success status can arrive with a null user.
                if (users != null && users.size() > 0) {
                    callback.onComplete(status, error, users.get(0));
                } else {
                    callback.onComplete(status, error, null);
                }
            }
        });
    }

    @Override
    public final void getUsers(List<String> userIds,
                               final People.IGetUsersCallback callback) {
        try {
            // Any InvalidParameterException from this call becomes an invalid-argument error with
            // a null user list.
            UserApi.getUsers(userIds,
                    RalnevanImpl.getInstance().newClientFactory(),
                    RalnevanImpl.getInstance().getAppConfig().getApiConfig(),
                    Ralnevan.getInstance().getAppKey(),
                    new People.IGetUsersCallback() {

                        @Override
                        public final void onComplete(SimpleAPIStatus status,
                                                     Error error, List<User> users) {
                            callback.onComplete(status, error, users);
                        }
                    });
        } catch (InvalidParameterException e) {
            Error error = new Error(
                    ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT,
                    e);
            Logger.error(TAG, "Invalid parameters. Missing user id's", error);
            callback.onComplete(SimpleAPIStatus.error, error, null);
        }
    }
}
