package com.ralnevan.android.ads.reporter;

import android.content.Context;

/**
 * An advertiser or ad network that TrackingReceiver reports to. Implementations need a public
 * no-argument constructor.
 */
public interface IAdvertiser {
    /**
     * @return whether the advertiser found what it needs and is ready to report.
     */
    boolean configure(Context context, boolean isLoggingEnabled, boolean testMode);

    String getInfoString(boolean includeVersions);

    boolean isLoggingEnabled();
}
