package com.ralnevan.global.android.social.common;

import android.app.Activity;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;

import java.util.List;

/**
 * Static facade. Each public method forwards its arguments unchanged to impl and adds no checks or
 * defaults.
 */
@PublicAPI
public final class Auth {

    private static final String tag = Auth.class.getSimpleName();
    private static AuthBackend impl;

    static {
        // Initializes the named class by name. If it is missing, the error is only logged and impl
        // stays null until setImpl runs, so every method below then throws NullPointerException.
        try {
            Class.forName("com.ralnevan.global.android.social.common.AuthImpl");
        } catch (ClassNotFoundException e) {
            Logger.error(tag, "Not implemented", e);
        }
    }

    /**
     * Package-private. Each call replaces the backend that is used by all later calls.
     */
    static void setImpl(AuthBackend backend) {
        impl = backend;
    }

    /**
     * Callback for {@see Auth#executeUserUpgrade}
     */
    @PublicAPI
    public interface IExecuteUserUpgradeCallback {

        /**
         * @param status   User Upgrade workflow completion status
         * @param error    null if successful, non-null otherwise
         */
        void onComplete(CancelableAPIStatus status, Error error);
    }

    /**
     * Execute User Upgrade Workflow
     *
     * @param activity  Calling activity
     * @param callback  Callback to handle workflow completion
     */
    public static void executeUserUpgrade(Activity activity, IExecuteUserUpgradeCallback callback) {
        impl.executeUserUpgrade(activity, callback);
    }

    @PublicAPI
    public interface IExecuteUserUpgradeWithParamsCallback {

        /**
         * @param status   User Upgrade workflow completion status
         * @param error    null if successful, non-null otherwise
         */
        void onComplete(CancelableAPIStatus status, Error error);
    }

    /**
     * Execute User Upgrade Workflow with additional parameters
     *
     * @param activity  Calling activity
     * @param keys      additional parameter keys
     * @param values    additional parameter values
     * @param callback  Callback to handle workflow completion
     */
    public static void executeUserUpgradeWithParams(Activity activity, List<String> keys, List<String> values, IExecuteUserUpgradeWithParamsCallback callback) {
        // The keys and values lists are forwarded exactly as given. Nothing here checks that they
        // are non-null or the same length.
        impl.executeUserUpgradeWithParams(activity, keys, values, callback);
    }

    /**
     * Callback for {@see Auth#authorizeToken}
     */
    @PublicAPI
    public interface IAuthorizeTokenCallback {

        /**
         * @param status    Authorization Token request status
         * @param error     null if successful, non-null otherwise
         * @param token     The authorization token
         */
        void onComplete(SimpleAPIStatus status, Error error, String token);
    }

    /**
     * Requests an authorization token.
     *
     * @param url       The url to authorize against.
     * @param callback  Callback to handle completion
     */
    public static void authorizeToken(String url, IAuthorizeTokenCallback callback) {
        impl.authorizeToken(url, callback);
    }

}
