package com.ralnevan.global.android.social.common;

import android.app.Activity;

import java.util.List;

/**
 * The backend behind {@link Auth}, registered by its implementation's static block.
 */
interface AuthBackend {
    void executeUserUpgrade(Activity activity, Auth.IExecuteUserUpgradeCallback callback);

    void executeUserUpgradeWithParams(Activity activity, List<String> keys, List<String> values,
            Auth.IExecuteUserUpgradeWithParamsCallback callback);

    void authorizeToken(String token, Auth.IAuthorizeTokenCallback callback);
}
