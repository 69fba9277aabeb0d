/*
 * Declares the backend that the public Ralnevan facade forwards to. It covers one-time setup
 * through initialize, getters for the app key, versions and server mode, factories for analytics
 * timelines, and the seven Activity lifecycle hooks.
 */
package com.ralnevan.global.android;

import android.app.Activity;
import android.content.Intent;

import com.ralnevan.android.analytics.IAnalyticsActivity;

/**
 * The backend that {@link Ralnevan} delegates to.
 */
public interface RalnevanService {
    String getRalnevanVendorId();

    boolean handleActivityResult(int requestCode, int resultCode, Intent intent);

    void initialize(Activity activity, ServerMode serverMode, String appKey, String appVersion,
            String vendorID, String vendorKey);

    boolean isInitialized();

    String getAppKey();

    String getAppVersion();

    String getSDKVersion();

    ServerMode getServerMode();

    /**
     * The no-argument form and the named form both create a new analytics timeline; only the
     * second lets the caller pick its name.
     */
    IAnalyticsActivity newAnalyticsActivity();

    IAnalyticsActivity newAnalyticsActivity(String timelineName);

    void onCreate();

    void onDestroy();

    void onPause();

    void onRestart();

    void onResume();

    void onStart();

    void onStop();
}
