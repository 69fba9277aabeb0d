package com.ralnevan.android.ads.reporter;

import android.content.Context;

import com.ralnevan.android.ads.AtlData;

/**
 * An advertiser that is told when a session starts and stops.
 */
public interface ISessionReporter {
    void onStartSession(Context context, AtlData atlData);

    void onStopSession(Context context, AtlData atlData);
}
