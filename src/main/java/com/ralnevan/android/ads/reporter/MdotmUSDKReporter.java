/*
 * Builds a launch ping whose only setup value is the app's package name. configure takes that name
 * from the Context, so it has no missing resource to report and always returns true.
 * constructPostUrl sends the decoded install referrer, the package name, a device id and the
 * Android id over HTTPS. Sending and retries belong to RetriableAsyncLaunchReporter.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.net.Uri;

import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger;
import com.ralnevan.android.ads.util.DeviceDetails;

import java.util.Locale;

/**
 * MdotM Universal Attribution SDK reporter. Provides only app launch attribution.
 */
public final class MdotmUSDKReporter extends RetriableAsyncLaunchReporter {
    private static final String TAG = "MdotMUSDKReporter";

    private final static String CUSTOM_DATA_ID = "MdotMUSDKReporter";

    private String mAppId = null;

    public MdotmUSDKReporter() {
        super();
    }

    @Override
    public boolean configure(Context context, boolean isLoggingEnabled, boolean testMode) {
        // Unlike the other reporters, this reads nothing from resources, so configure has no
        // failure path.
        mAppId = context.getPackageName();
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigData, TAG,
                String.format(Locale.getDefault(), "App ID: %s", mAppId));
        return true;
    }

    // ///////////////
    // Config methods
    // ///////////////

    @Override
    public String getInfoString(boolean showVersion) {
        return showVersion ? "MdotM Universal SDK (2013-06-23)" : "MdotM Universal SDK";
    }

    @Override
    public boolean isLoggingEnabled() {
        return false;
    }

    @Override
    protected String customDataId() {
        return CUSTOM_DATA_ID;
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected String constructPostUrl(Context context, AtlData atlData) {
        // replace a missing or empty referrer with a marker value
        String referrer = atlData.getDecodedInstallReferrer();
        // A null referrer and an empty one get different marker strings, so the receiver can tell
        // them apart; any other referrer passes through unchanged.
        if (referrer == null) {
            referrer = "null_referrer_found";
        } else if ("".equals(referrer)) {
            referrer = "exception_found_retrieving_referrer";
        }
        Uri.Builder uriBuilder =
                new Uri.Builder().scheme("https").authority("ads.mdotm.com").path("ads/receiver.php");
        uriBuilder.appendQueryParameter("referrer", referrer);
        uriBuilder.appendQueryParameter("package", mAppId);
        // deviceid comes from the telephony-else-Android-id helper, while androidid carries the
        // Android id separately.
        uriBuilder.appendQueryParameter("deviceid", DeviceDetails.getTelephonyDeviceIdElseAndroidId(context));
        uriBuilder.appendQueryParameter("androidid", DeviceDetails.getAndroidId(context));
        String pingUrl = uriBuilder.build().toString();
        return pingUrl;

    }
}
