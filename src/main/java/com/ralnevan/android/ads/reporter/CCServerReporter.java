/*
 * Builds the launch-attribution ping for one conversion endpoint. configure reads an app key from
 * string resources. constructPostUrl later joins that key with device identifiers, build and
 * locale values, the decoded install referrer and an attribution id from a content provider into
 * one HTTPS query URL. Sending and retries are left to RetriableAsyncLaunchReporter, which this
 * class only feeds through its overrides. configure must run before constructPostUrl, or mAppKey
 * is still null when app_key is appended.
 */
package com.ralnevan.android.ads.reporter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger;
import com.ralnevan.android.ads.util.DeviceDetails;
import com.ralnevan.android.ads.util.Util;

import java.util.Locale;

/**
 * CCServer app launch attribution reporter. Sends device details, the install referrer and the Facebook
 * attribution id to the conversion endpoint.
 */
public final class CCServerReporter extends RetriableAsyncLaunchReporter {
    private static final String TAG = "CCServerReporter";

    /**
     * Content provider queried for the attribution id; when no provider answers this URI, the
     * query returns a null cursor and the id stays null.
     */
    private static final Uri ATTRIBUTION_ID_CONTENT_URI = Uri
            .parse("content://com.facebook.katana.provider.AttributionIdProvider");

    private static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";

    private final static String CUSTOM_DATA_ID = "CCServerReporter";

    /**
     * Set by configure; null before that call or when the resource is missing.
     */
    private String mAppKey = null;

    public CCServerReporter() {
        super();
    }

    /**
     * Reads only the first row. It returns null when the cursor is null or empty, an empty string
     * when that row holds a null value, and otherwise the stored value. A non-null cursor is
     * closed before returning, whether or not a row was found.
     */
    private static String getFacebookAttributionId(ContentResolver contentResolver) {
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
        // A null result marks the configuration as failed, though mAppKey is still assigned that
        // null.
        mAppKey = Util.getString(context, "_ad_CCServerAppKey");
        if (mAppKey == null) {
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigProblem, TAG, "App key is missing from resources");
            configurationSuccess = false;
        } else {
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigData, TAG,
                    String.format(Locale.getDefault(), "App Key: %s", mAppKey));
        }
        return configurationSuccess;
    }

    // ///////////////
    // Config methods
    // ///////////////

    @Override
    public String getInfoString(boolean showVersion) {
        return showVersion ? "CCServer (2013-06-24)" : "CCServer";
    }

    @Override
    public boolean isLoggingEnabled() {
        // Reporter logging stays off whatever isLoggingEnabled value configure received.
        return false;
    }

    @Override
    protected String customDataId() {
        // Identifier handed to the retriable base class; each of the three retriable reporters
        // here returns its own class-specific constant.
        return CUSTOM_DATA_ID;
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected String constructPostUrl(Context context, AtlData atlData) {
        String imei = DeviceDetails.getTelephonyDeviceId(context, "");
        String androidId = DeviceDetails.getAndroidId(context);
        // A throwaway WebView is built only to read the default user agent and is destroyed
        // straight away; a null agent is sent as an empty device_ua.
        WebView wv = new WebView(context);
        WebSettings ws = wv.getSettings();
        String deviceUA = ws.getUserAgentString();
        wv.destroy();
        Uri.Builder uriBuilder =
                new Uri.Builder().scheme("https").authority("ad.ralnevan.com").path("conversion");
        uriBuilder.appendQueryParameter("imei", imei);
        // A null Android id is sent as an empty string rather than passed to the builder.
        uriBuilder.appendQueryParameter("android_id", androidId == null ? "" : androidId);
        uriBuilder.appendQueryParameter("mac", DeviceDetails.getMacAddress(context));
        uriBuilder.appendQueryParameter("os_name", "Android");
        uriBuilder.appendQueryParameter("os_version", Build.VERSION.RELEASE);
        uriBuilder.appendQueryParameter("device_model", Build.MODEL);
        uriBuilder.appendQueryParameter("device_ua", deviceUA == null ? "" : deviceUA);
        uriBuilder.appendQueryParameter("locale_country", Locale.getDefault().getCountry());
        uriBuilder.appendQueryParameter("locale_lang", Locale.getDefault().getLanguage());
        // The decoded referrer is appended as given, with no marker substitution for null or empty
        // values.
        uriBuilder.appendQueryParameter("referrer", atlData.getDecodedInstallReferrer());
        uriBuilder.appendQueryParameter("app_version", Util.getAppVersion(context));
        uriBuilder.appendQueryParameter("app_key", mAppKey);
        uriBuilder.appendQueryParameter("atl_ver", "2.5.2");
        // fb_attribution_id is appended last, straight from the provider lookup, so it can be null
        // or empty as described for getFacebookAttributionId.
        String pingUrl =
                uriBuilder.appendQueryParameter("fb_attribution_id", getFacebookAttributionId(context.getContentResolver()))
                        .build().toString();
        return pingUrl;
    }
}
