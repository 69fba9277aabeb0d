/*
 * Records the outcome of one ping under a caller-chosen data key in AtlData. It overwrites a
 * last-result flag, adds one to either the success or the failure counter, and then persists.
 */
package com.ralnevan.android.ads.util;

import android.content.Context;

import com.ralnevan.android.ads.AtlData;

public abstract class CustomDataUtil {

    private static final String CUSTOM_DATA_KEY_TOTAL_SUCCESSFUL_PINGS_COUNT = "total-successful-pings";
    private static final String CUSTOM_DATA_KEY_TOTAL_FAILED_PINGS_COUNT = "total-failed-pings";
    private static final String CUSTOM_DATA_KEY_LAST_PING_SENT_SUCCESSFULLY = "last-ping-successfully-sent";

    public static void storeDataForResult(Context context, AtlData atlData,
            String dataKey, boolean success) {
        atlData.setCustomBoolean(dataKey, CUSTOM_DATA_KEY_LAST_PING_SENT_SUCCESSFULLY,
                success);
        if (success) {
            // A counter that was never stored reads as 0, so the first success for a key stores 1.
            int successfulCount = atlData.getCustomInt(dataKey, CUSTOM_DATA_KEY_TOTAL_SUCCESSFUL_PINGS_COUNT, 0);
            successfulCount += 1;
            atlData.setCustomInt(dataKey, CUSTOM_DATA_KEY_TOTAL_SUCCESSFUL_PINGS_COUNT, successfulCount);
        } else {
            int failedCount = atlData.getCustomInt(dataKey, CUSTOM_DATA_KEY_TOTAL_FAILED_PINGS_COUNT, 0);
            failedCount += 1;
            atlData.setCustomInt(dataKey, CUSTOM_DATA_KEY_TOTAL_FAILED_PINGS_COUNT, failedCount);
        }
        // One save at the end writes the flag and the updated counter together.
        atlData.save(context);
    }

}
