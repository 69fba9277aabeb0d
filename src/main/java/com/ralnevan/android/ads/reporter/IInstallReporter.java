package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.content.Intent;

import com.ralnevan.android.ads.AtlData;

/**
 * An advertiser that is handed the install referrer intent.
 */
public interface IInstallReporter {
    void onReceiveInstallIntent(Context context, Intent intent, AtlData atlData);
}
