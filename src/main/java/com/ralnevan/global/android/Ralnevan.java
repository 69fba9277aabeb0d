/*
 * Exposes the library's public entry points as an enum singleton in which every public method
 * other than getInstance forwards to one RalnevanService held in a static field. When the enum is
 * first initialized, loadImpl loads a fixed implementation class by name. impl itself is set only
 * through the package-private setRalnevanImpl. Instance methods are reached through INSTANCE or
 * getInstance, while initialization and status calls are static.
 */
package com.ralnevan.global.android;

import android.app.Activity;
import android.content.Intent;

import com.ralnevan.android.analytics.IAnalyticsActivity;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.util.Logger;

/**
 * This enum singleton only delegates. Every method forwards to impl, which stays null until
 * setRalnevanImpl is called.
 */
@PublicAPI
public enum Ralnevan {
    INSTANCE;

    public static final String TAG = "Ralnevan";

    /**
     * The static methods and INSTANCE share this field, and every forwarding method dereferences
     * it without a null check.
     */
    private static RalnevanService impl;

    /**
     * Returns the single enum constant, which is how callers reach the instance-level methods such
     * as the lifecycle ones.
     */
    public static Ralnevan getInstance() {
        return INSTANCE;
    }

    static {
        // Class.forName initializes the named class, running its static initializers, once when
        // Ralnevan itself is initialized.
        Ralnevan.loadImpl();
    }

    public static String getRalnevanVendorId() {
        return impl.getRalnevanVendorId();
    }

    public static boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        return impl.handleActivityResult(requestCode, resultCode, intent);
    }

    public static void initialize(Activity activity, ServerMode serverMode, String appKey, String appVersion,
            String vendorID, String vendorKey) {
        impl.initialize(activity, serverMode, appKey, appVersion, vendorID, vendorKey);
    }

    public static boolean isInitialized() {
        return impl.isInitialized();
    }

    /**
     * This method is package-private and is also called from the static initializer. A second call
     * finds the class already initialized, so its static initializers do not run again.
     */
    static void loadImpl() {
        // load real implementation
        try {
            Class.forName("com.ralnevan.global.android.RalnevanImpl");
        } catch (ClassNotFoundException e) {
            // A missing implementation is only logged, so Ralnevan still initializes. Later
            // delegating calls then throw NullPointerException while impl is null.
            Logger.info(TAG, "Not implemented", e);
        }
    }

    /**
     * Each call replaces the held implementation, so the last one set serves every later call on
     * both the static and the instance methods.
     */
    static void setRalnevanImpl(RalnevanService ralnevanImpl) {
        impl = ralnevanImpl;
    }

    public final String getAppKey() {
        return impl.getAppKey();
    }

    public final String getAppVersion() {
        return impl.getAppVersion();
    }

    public final String getSDKVersion() {
        return impl.getSDKVersion();
    }

    public final ServerMode getServerMode() {
        return impl.getServerMode();
    }

    public final IAnalyticsActivity newAnalyticsActivity() {
        return impl.newAnalyticsActivity();
    }

    public final IAnalyticsActivity newAnalyticsActivity(String timelineName) {
        return impl.newAnalyticsActivity(timelineName);
    }

    /**
     * The lifecycle methods log at debug level before forwarding, so the log shows the call even
     * if impl then throws.
     */
    public final void onCreate() {
        Logger.debug(TAG, "Ralnevan.onCreate");
        impl.onCreate();
    }

    public final void onDestroy() {
        Logger.debug(TAG, "Ralnevan.onDestroy");
        impl.onDestroy();
    }

    public final void onPause() {
        Logger.debug(TAG, "Ralnevan.onPause");
        impl.onPause();
    }

    public final void onRestart() {
        Logger.debug(TAG, "Ralnevan.onRestart");
        impl.onRestart();
    }

    public final void onResume() {
        Logger.debug(TAG, "Ralnevan.onResume");
        impl.onResume();
    }

    public final void onStart() {
        Logger.debug(TAG, "Ralnevan.onStart");
        impl.onStart();
    }

    public final void onStop() {
        Logger.debug(TAG, "Ralnevan.onStop");
        impl.onStop();
    }
}
