package com.ralnevan.android.ads.reporter;

import com.ralnevan.android.ads.AtlData;

import java.util.HashMap;

/**
 * An advertiser that tracks named events.
 */
public interface IEventReporter {
    void onTrackEvent(String eventName, HashMap<String, String> params, ITrackEventCallback callback, AtlData atlData);

    /**
     * Told whether an event was tracked.
     */
    interface ITrackEventCallback {
        void onComplete(boolean success);
    }
}
