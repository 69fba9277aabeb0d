/*
 * Builds the startup ping for a second attribution endpoint. configure reads a campaign id from
 * string resources. constructPostUrl combines it with the local IP address, user agent, Android
 * id, a model-and-release string, the provider attribution id, the telephony id and the MAC
 * address into one HTTPS URL. RetriableAsyncLaunchReporter does the sending and retries, using
 * customDataId and tag from here, and configure has to run first so mCampaignId is set.
 */
package com.ralnevan.android.ads.reporter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger;
import com.ralnevan.android.ads.util.DeviceDetails;
import com.ralnevan.android.ads.util.Util;

import java.util.Locale;

/**
 * Kochava app launch attribution reporter. Sends device details and the Facebook attribution id to the
 * Kochava startup endpoint.
 */
public final class KochavaReporter extends RetriableAsyncLaunchReporter {
    private static final String TAG = "KochavaReporter";

    private static final Uri ATTRIBUTION_ID_CONTENT_URI = Uri
            .parse("content://com.facebook.katana.provider.AttributionIdProvider");

    private static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";

    private final static String CUSTOM_DATA_ID = "KochavaReporter";

    /**
     * Null until configure reads it, and still null if the resource is absent.
     */
    private String mCampaignId = null;

    public KochavaReporter() {
        super();
    }

    /**
     * Same lookup as in the conversion reporter: null for no cursor or no rows, an empty string
     * for a null value in the first row, else that value. A non-null cursor is closed before
     * returning.
     */
    private static String getAttributionId(ContentResolver contentResolver) {
        String attributionId = null;
        String[] projection = {
            ATTRIBUTION_ID_COLUMN_NAME
        };
        Cursor c = contentResolver.query(ATTRIBUTION_ID_CONTENT_URI, projection, null, null, null);
        if (c != null && c.moveToFirst()) {
            attributionId = c.getString(c.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
            if (attributionId == null) {
                attributionId = "";
            }
        }
        if (c != null) {
            c.close();
        }
        return attributionId;
    }

    @Override
    public boolean configure(Context context, boolean isLoggingEnabled, boolean testMode) {
        boolean configurationSuccess = true;
        // A missing resource leaves mCampaignId null and makes configure return false.
        mCampaignId = Util.getString(context, "_ad_KochavaCampaignId");
        if (mCampaignId == null) {
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigProblem, TAG, "Campaign Id missing from resources");
            configurationSuccess = false;
        } else {
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigData, TAG,
                    String.format(Locale.getDefault(), "Campaign ID: %s", mCampaignId));
        }
        return configurationSuccess;
    }

    // ///////////////
    // Config methods
    // ///////////////

    @Override
    public String getInfoString(boolean showVersion) {
        return showVersion ? "Kochava (2013-06-24)" : "Kochava";
    }

    @Override
    public boolean isLoggingEnabled() {
        // Logging stays off regardless of the flag passed to configure.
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
        // A null local address is sent as an empty origination_ip.
        String ipAddress = DeviceDetails.getLocalIpAddress();
        String androidId = DeviceDetails.getAndroidId(context);
        // For example, model X1 on release 4.2 gives X1-Android-4.2.
        String deviceVer = Build.MODEL + "-Android-" + Build.VERSION.RELEASE;
        Uri.Builder uriBuilder =
                new Uri.Builder().scheme("https").authority("control.kochava.com").path("v1/cpi/startup");
        uriBuilder.appendQueryParameter("campaign_id", mCampaignId);
        uriBuilder.appendQueryParameter("origination_ip", ipAddress == null ? "" : ipAddress);
        uriBuilder.appendQueryParameter("device_ua", DeviceDetails.getUserAgent(context));
        uriBuilder.appendQueryParameter("device_id", androidId);
        // device_id_type tells the endpoint that device_id holds the Android id.
        uriBuilder.appendQueryParameter("device_id_type", "android_id");
        uriBuilder.appendQueryParameter("device_ver", deviceVer);
        uriBuilder.appendQueryParameter("fb_attribution_id",
                getAttributionId(context.getContentResolver()));
        // The bracketed names send the telephony id and MAC as extra identifiers next to
        // device_id; the builder percent-encodes the brackets in the parameter names.
        uriBuilder.appendQueryParameter("alt_device_id[imei]", DeviceDetails.getTelephonyDeviceId(context, ""));
        uriBuilder.appendQueryParameter("alt_device_id[mac]", DeviceDetails.getMacAddress(context));
        String pingUrl = uriBuilder.build().toString();
        return pingUrl;
    }
}
