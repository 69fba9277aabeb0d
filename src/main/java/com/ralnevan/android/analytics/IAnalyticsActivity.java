package com.ralnevan.android.analytics;

import com.ralnevan.annotations.proguard.PublicAPI;

/**
 * An analytics timeline that follows an activity's lifecycle: it reports while started or
 * resumed.
 */
@PublicAPI
public interface IAnalyticsActivity extends IEventReporter {
    void onStart();

    void onResume();

    void onPause();

    void onStop();
}
