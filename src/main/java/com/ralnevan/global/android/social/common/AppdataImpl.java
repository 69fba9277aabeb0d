/*
 * Gives the app's key/value data three operations (delete by keys, read by keys for the signed-in
 * user, write key/value pairs) and registers one shared instance with Appdata when the class
 * loads. Each operation first checks its own inputs, then calls the matching AppdataEntries method
 * with a new client factory, the API config and the app key, plus a wrapper callback that passes
 * the result through. Reads first look up the user id from the stored OAuth credentials.
 * Exceptions of the two caught types become error callbacks with null payloads, so the caller's
 * callback is reached on both paths.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.ww.android.network.auth.OAuthCredentials;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.social.AppdataEntries;

import java.util.HashMap;
import java.util.List;

/**
 * Appdata backend that forwards each call to AppdataEntries with the client factory, API config
 * and app key from RalnevanImpl, and turns setup exceptions into error callbacks.
 */
public class AppdataImpl extends SocialModuleBase implements AppdataBackend {
    /**
     * Tag for every Logger.error call in this class; it is a plain instance field, read through
     * the single registered instance.
     */
    String logTag = AppdataImpl.class.getSimpleName();

    /**
     * Static initializers run in text order, so this field is set before the static block below
     * runs. If the block were moved above this line, setImpl would receive null.
     */
    private static AppdataImpl instance = new AppdataImpl();

    static {
        Appdata.setImpl(instance);
    }

    @Override
    public final void deleteEntries(List<String> keys,
                                    Appdata.IDeleteEntriesCallback callback) {
        try {
            // The three RalnevanImpl.getInstance() lookups are evaluated before deleteEntries
            // starts. Any InvalidParameterException or InvalidCredentialsConfigurationException
            // thrown from this statement reaches the catch blocks below, not the wrapper.
            AppdataEntries.deleteEntries(keys, RalnevanImpl.getInstance().newClientFactory(),
                    RalnevanImpl.getInstance().getAppConfig().getApiConfig(),
                    RalnevanImpl.getInstance().getAppKey(), new Appdata.IDeleteEntriesCallback() {
                @Override
                public final void onComplete(SimpleAPIStatus status,
                                             Error error, List<String> keys) {
                    // Relays status, error and the key list from AppdataEntries without changing
                    // them.
                    callback.onComplete(status, error, keys);
                }
            });
        } catch (InvalidParameterException ex) {
            Error error =
                    new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, ex);
            Logger.error(logTag, error.getDescription(), error);
            // On failure the key list is null, so callers must check status before using it.
            callback.onComplete(SimpleAPIStatus.error, error, null);
        } catch (InvalidCredentialsConfigurationException e) {
            // Reported as not-initialized. Unlike the invalid-parameter case, the caught exception
            // is not attached to the Error.
            Error error = new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED);
            Logger.error(logTag, error.getDescription(), error);
            callback.onComplete(SimpleAPIStatus.error, error, null);
        }
    }

    @Override
    public final void getEntries(List<String> keys, Appdata.IGetEntriesCallback callback) {
        try {
            // The read is scoped to the user id held by OAuthCredentials for the application
            // context.
            String userId =
                    OAuthCredentials.getInstance(RalnevanImpl.getInstance().getApplicationContext()).getUserId();
            // A null or empty user id counts as not signed in. The method reports UNAUTHORIZED and
            // returns before any request is built.
            if (userId == null || userId.equals("")) {
                Error error = new Error(ErrorMap.UNAUTHORIZED);
                Logger.error(logTag, error.getDescription(), error);
                // Both keys and values are null on every error path of this method.
                callback.onComplete(SimpleAPIStatus.error, error, null, null);
                return;
            }
            AppdataEntries.getEntries(userId, keys, RalnevanImpl.getInstance().newClientFactory(),
                    RalnevanImpl.getInstance().getAppConfig().getApiConfig(),
                    RalnevanImpl.getInstance().getAppKey(),
                    new Appdata.IGetEntriesCallback() {

                        @Override
                        public final void onComplete(SimpleAPIStatus status,
                                                     Error error, List<String> keys,
                                                     List<String> values) {
                            callback.onComplete(status, error, keys, values);
                        }
                    });
        } catch (InvalidParameterException ex) {
            Error error =
                    new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, ex);
            Logger.error(logTag, error.getDescription(), error);
            callback.onComplete(SimpleAPIStatus.error, error, null, null);
        } catch (InvalidCredentialsConfigurationException e) {
            Error error = new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED);
            Logger.error(logTag, error.getDescription(), error);
            callback.onComplete(SimpleAPIStatus.error, error, null, null);
        }

    }

    @Override
    public final void updateEntries(List<String> keys,
                                    List<String> values, Appdata.IUpdateEntriesCallback callback) {
        // Both lists must be non-null, non-empty and of equal length. For example, keys [a, b]
        // with values [1] fail here, before any RalnevanImpl lookup.
        if (keys == null || keys.size() == 0 || values == null
                || values.size() == 0 || keys.size() != values.size()) {
            Error error = new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
            Logger.error(logTag, error.getDescription(), error);
            callback.onComplete(SimpleAPIStatus.error, error, null);
            return;
        }
        try {
            // Pairs keys and values by index. A repeated key keeps its last value: keys [a, a]
            // with values [1, 2] give {a=2}, one entry.
            HashMap<String, String> entries = new HashMap<String, String>();

            for (int i = 0; i < keys.size(); i++) {
                entries.put(keys.get(i), values.get(i));
            }
            AppdataEntries.updateEntries(entries, RalnevanImpl.getInstance().newClientFactory(),
                    RalnevanImpl.getInstance().getAppConfig().getApiConfig(),
                    RalnevanImpl.getInstance().getAppKey(),
                    new Appdata.IUpdateEntriesCallback() {

                        @Override
                        public final void onComplete(SimpleAPIStatus status,
                                                     Error error, List<String> notUpdatedKeys) {
                            // notUpdatedKeys is passed through exactly as AppdataEntries reports
                            // it.
                            callback.onComplete(status, error, notUpdatedKeys);
                        }
                    });
        } catch (InvalidParameterException ex) {
            Error error =
                    new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, ex);
            Logger.error(logTag, error.getDescription(), error);
            callback.onComplete(SimpleAPIStatus.error, error, null);
        } catch (InvalidCredentialsConfigurationException e) {
            Error error = new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED);
            Logger.error(logTag, error.getDescription(), error);
            callback.onComplete(SimpleAPIStatus.error, error, null);
        }
    }

}
