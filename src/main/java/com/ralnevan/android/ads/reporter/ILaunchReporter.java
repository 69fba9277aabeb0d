package com.ralnevan.android.ads.reporter;

import android.content.Context;

import com.ralnevan.android.ads.AtlData;

/**
 * An advertiser that is told of each app launch.
 */
public interface ILaunchReporter {
    void onAppLaunch(Context context, AtlData atlData);
}
