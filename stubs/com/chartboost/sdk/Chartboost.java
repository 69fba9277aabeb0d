/*
 * Stand-in for the Chartboost SDK (an ad service). It keeps its configuration and shows no ads.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;

public class Chartboost {
    private static final String TAG = "Chartboost";
    private static String sAppId;
    private static CBLogging.Level sLevel = CBLogging.Level.NONE;
    private static boolean sUseActivities;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        sAppId = appId;
    }

    public static void setLoggingLevel(CBLogging.Level level) {
        sLevel = level;
    }

    public static void setImpressionsUseActivities(boolean useActivities) {
        sUseActivities = useActivities;
    }

    /**
     * Only logs the location. The Chartboost SDK would display an interstitial here, and
     * showRewardedVideo likewise shows no video.
     */
    public static void showInterstitial(String location) {
        Log.d(TAG, "no interstitial for " + location);
    }

    public static void showRewardedVideo(String location) {
        Log.d(TAG, "no rewarded video for " + location);
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
