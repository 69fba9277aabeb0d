/*
 * Registers a new instance with Auth at class load and handles two kinds of auth request. Both
 * user-upgrade variants return a not-initialized error through the callback when Ralnevan is not
 * initialized; otherwise they open the USER_UPGRADE web action and turn the web result status into
 * the status the caller expects. Token authorization forwards to WWAuth with a new client factory,
 * the API config and the app key, then relays the result through a wrapper callback.
 */
package com.ralnevan.global.android.social.common;

import android.app.Activity;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.ww.android.social.WWAuth;
import com.ralnevan.ww.android.ui.mobageweb.RalnevanWebManager;

import java.util.HashMap;
import java.util.List;

/**
 * Auth backend: user upgrade runs through the Ralnevan web UI, token authorization through WWAuth.
 */
public final class AuthImpl extends SocialModuleBase implements AuthBackend {
    private static final String TAG = AuthImpl.class.getSimpleName();

    static {
        Auth.setImpl(new AuthImpl());
    }

    @Override
    public final void executeUserUpgrade(Activity invoker,
                                         final Auth.IExecuteUserUpgradeCallback callback) {
        // The not-initialized check calls back at once on the caller's thread, and no web UI is
        // started.
        if (!Ralnevan.isInitialized()) {
            callback.onComplete(CancelableAPIStatus.error, new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
        } else {
            RalnevanWebManager.start(invoker, RalnevanWebManager.Action.USER_UPGRADE, null, new RalnevanWebManager.Callback() {
                @Override
                public final void onResult(DismissableAPIStatus status, Error error, HashMap<String, String> params) {
                    // Maps dismiss to cancel with no error, error to error with the web error, and
                    // success to success. The params map from the web result is not used. A
                    // callback is made only for these three statuses.
                    if (status == DismissableAPIStatus.dismiss) {
                        callback.onComplete(CancelableAPIStatus.cancel, null);
                    } else if (status == DismissableAPIStatus.error) {
                        callback.onComplete(CancelableAPIStatus.error, error);
                    } else if (status == DismissableAPIStatus.success) {
                        callback.onComplete(CancelableAPIStatus.success, null);
                    }
                }
            });
        }
    }

    @Override
    public final void executeUserUpgradeWithParams(Activity invoker, List<String> keys,
                                                   List<String> values,
                                                   final Auth.IExecuteUserUpgradeWithParamsCallback callback) {
        if (!Ralnevan.isInitialized()) {
            callback.onComplete(CancelableAPIStatus.error, new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
        } else {
            // Pairs keys and values by index, with keys driving the loop. Each key needs a value
            // at the same index, and a repeated key keeps its last value.
            HashMap<String, String> parameters = new HashMap<String, String>();
            for (int i = 0; i < keys.size(); i++) {
                parameters.put(keys.get(i), values.get(i));
            }
            // Same flow as executeUserUpgrade, except that the built parameter map is passed
            // instead of null.
            RalnevanWebManager.start(invoker, RalnevanWebManager.Action.USER_UPGRADE, parameters, new RalnevanWebManager.Callback() {
                @Override
                public final void onResult(DismissableAPIStatus status, Error error, HashMap<String, String> params) {
                    if (status == DismissableAPIStatus.dismiss) {
                        callback.onComplete(CancelableAPIStatus.cancel, null);
                    } else if (status == DismissableAPIStatus.error) {
                        callback.onComplete(CancelableAPIStatus.error, error);
                    } else if (status == DismissableAPIStatus.success) {
                        callback.onComplete(CancelableAPIStatus.success, null);
                    }
                }
            });
        }
    }

    @Override
    public final void authorizeToken(String token,
                                     Auth.IAuthorizeTokenCallback callback) {
        try {
            // The app key comes from Ralnevan.getInstance() here, while the factory and config
            // come from RalnevanImpl. Only InvalidParameterException is caught in this method.
            WWAuth.authorizeToken(token, RalnevanImpl.getInstance().newClientFactory(),
                    RalnevanImpl.getInstance().getAppConfig().getApiConfig(),
                    Ralnevan.getInstance().getAppKey(),
                    new Auth.IAuthorizeTokenCallback() {
                        @Override
                        public final void onComplete(
                                SimpleAPIStatus status,
                                Error error, String authzToken) {
                            callback.onComplete(status, error, authzToken);
                        }
                    });
        } catch (InvalidParameterException ex) {
            Error error = new Error(
                    ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, ex);
            Logger.error(TAG, error.getDescription(), error);
            // On failure the callback gets a null authorization token.
            callback.onComplete(SimpleAPIStatus.error, error, null);
        }
    }
}
