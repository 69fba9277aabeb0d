/*
 * Forwards activity lifecycle callbacks to the Playnomics SDK instead of building a ping URL, so
 * it implements IAdvertiser and ILifecycleReporter directly rather than extending the retriable
 * base class. configure reads a numeric app id from string resources. onCreate starts the SDK with
 * it and shows the appStart placement; onStart and onResume report the activity as resumed, and
 * onPause and onStop report it as paused. configure must succeed before onCreate, because the
 * start call parses mAppId.
 */
package com.ralnevan.android.ads.reporter;

import android.app.Activity;
import android.content.Context;

import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger;
import com.ralnevan.android.ads.util.Util;
import com.playnomics.android.sdk.Playnomics;

import java.util.Locale;

/**
 * Reports activity lifecycle events to the Playnomics SDK. Playnomics is started and the "appStart"
 * placement shown when the activity is created.
 */
public final class PlaynomicsReporter implements IAdvertiser, ILifecycleReporter {
    private static final String TAG = "PlaynomicsReporter";

    private String mAppId = null;

    @Override
    public boolean configure(Context context, boolean isLoggingEnabled, boolean testMode) {
        boolean configurationSuccess = true;
        // A missing resource leaves mAppId null and makes configure return false.
        mAppId = Util.getString(context, "_ad_PlaynomicsAppId");
        if (mAppId == null) {
            configurationSuccess = false;
            if (mAppId == null) {
                AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigProblem, TAG,
                        "App ID is missing from resources");
            }
        } else {

            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigData, TAG,
                    String.format(Locale.getDefault(), "App ID: %s", mAppId));
        }

        return configurationSuccess;
    }

    // ///////////////
    // Config methods
    // ///////////////

    @Override
    public String getInfoString(boolean showVersion) {
        return showVersion ? "Playnomics (1.2.2)" : "Playnomics";
    }

    @Override
    public boolean isLoggingEnabled() {
        // Logging is off whatever configure received.
        return false;
    }

    /*
     * Reporting implementation.
     */

    @Override
    public void onCreate(Activity activity, AtlData globalAtlData) {
        // Long.parseLong throws NumberFormatException when mAppId is null or not a decimal number,
        // so a failed configure surfaces here. The placement is preloaded and then shown in the
        // same call.
        Playnomics.start(activity, Long.parseLong(mAppId));
        Playnomics.preloadPlacements("appStart");
        Playnomics.showPlacement("appStart", activity);
    }

    /**
     * Nothing is sent on restart; the onStart that follows marks the activity resumed.
     */
    @Override
    public void onRestart(Activity activity, AtlData scopedAtlData) {}

    @Override
    public void onStart(Activity activity, AtlData scopedAtlData) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralDebug, TAG, "Call onStart()");
        // onStart and onResume both call onActivityResumed, so an ordinary start sends it twice in
        // a row; onPause and onStop likewise both send onActivityPaused.
        Playnomics.onActivityResumed(activity);
    }

    @Override
    public void onResume(Activity activity, AtlData scopedAtlData) {
        Playnomics.onActivityResumed(activity);
    }

    @Override
    public void onPause(Activity activity, AtlData scopedAtlData) {
        Playnomics.onActivityPaused(activity);
    }

    @Override
    public void onStop(Activity activity, AtlData scopedAtlData) {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralDebug, TAG, "Call onStop()");
        Playnomics.onActivityPaused(activity);
    }

    @Override
    public void onDestroy(Activity activity, AtlData globalAtlData) {
        // Only logs; the SDK receives no destroy call from this reporter.
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.GeneralDebug, TAG, "Call onDestroy()");
    }
}
