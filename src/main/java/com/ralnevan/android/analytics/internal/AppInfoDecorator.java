package com.ralnevan.android.analytics.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stamps every event with the app's identity. The factory hands on, in order, what
 * RalnevanImpl.initialize gives it: the app family ("US"), the app key, the app version and the
 * SDK version.
 */
public final class AppInfoDecorator implements EventDecorator {
    private final String appFamily;
    private final String appSku;
    private final String appVersion;
    private final String sdkVersion;

    public AppInfoDecorator(String appFamily, String appSku, String appVersion, String sdkVersion) {
        this.appFamily = appFamily;
        this.appSku = appSku;
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
    }

    /**
     * JSONObject.put drops a key whose value is null.
     */
    @Override
    public final void apply(JSONObject base) throws JSONException {
        base.put("afam", appFamily);
        base.put("asku", appSku);
        base.put("aver", appVersion);
        base.put("sdkver", sdkVersion);
    }
}
