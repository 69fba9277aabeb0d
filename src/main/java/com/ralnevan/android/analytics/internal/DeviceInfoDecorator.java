package com.ralnevan.android.analytics.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ralnevan.global.android.util.PlatformInfo;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stamps every event with the device: platform SKU (android_phone or android_tablet), carrier, OS
 * version, model, locale, and the advertising id once initialize has looked it up.
 */
public final class DeviceInfoDecorator implements EventDecorator {
    private final String platformSku;
    private final String carrier;

    public DeviceInfoDecorator(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
            & Configuration.SCREENLAYOUT_SIZE_MASK;
        this.platformSku = (size >= Configuration.SCREENLAYOUT_SIZE_LARGE) ? "android_tablet" : "android_phone";
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.carrier = (telephony != null) ? telephony.getNetworkOperatorName() : null;
    }

    @Override
    public final void apply(JSONObject base) throws JSONException {
        base.put("pltfmsku", platformSku);
        base.put("carr", carrier);
        base.put("osver", Build.VERSION.RELEASE);
        base.put("model", Build.MODEL);
        base.put("locale", Locale.getDefault().toString());
        // The advertising id arrives in the background after initialize, so it is read per event.
        if (PlatformInfo.getPlatform().length() > 0) {
            base.put("adid", PlatformInfo.getPlatform());
        }
    }
}
