/*
 * Declares the seven activity lifecycle hooks an advertiser can implement. Each hook receives the
 * activity whose callback fired together with the shared AtlData.
 */
package com.ralnevan.android.ads.reporter;

import android.app.Activity;

import com.ralnevan.android.ads.AtlData;

/**
 * An advertiser that follows the activity lifecycle.
 */
public interface ILifecycleReporter {
    void onCreate(Activity activity, AtlData ad);

    void onStart(Activity activity, AtlData ad);

    void onRestart(Activity activity, AtlData ad);

    void onResume(Activity activity, AtlData ad);

    void onPause(Activity activity, AtlData ad);

    void onStop(Activity activity, AtlData ad);

    void onDestroy(Activity activity, AtlData ad);
}
