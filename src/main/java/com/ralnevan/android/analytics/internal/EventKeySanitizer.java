package com.ralnevan.android.analytics.internal;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upper-cases the values of some key entries and removes
 * all non-word characters and underscores from them.
 */
public final class EventKeySanitizer implements EventDecorator {
    /**
     * Keys whose values get normalised. Keys missing from an event are skipped.
     */
    final Set<String> sanitizedKeys = new HashSet<String>();
    
    public EventKeySanitizer() {
        sanitizedKeys.add("afam");
        sanitizedKeys.add("asku");
        sanitizedKeys.add("srcty");
        sanitizedKeys.add("evcl");
        sanitizedKeys.add("evid");
        sanitizedKeys.add("pltfmsku");
        sanitizedKeys.add("carr");
        sanitizedKeys.add("srv");
    }
    
    /**
     * Example: "ios_phone-2" becomes "IOSPHONE2". toUpperCase uses Locale.US, whatever the device's locale.
     */
    static String sanitize(String value) {
        return value.toUpperCase(Locale.US).replaceAll("[\\W_]+", "");
    }
    
    @Override
    public final void apply(JSONObject base) throws JSONException {
        for (String key : sanitizedKeys) {
            if (base.has(key)) {
                base.put(key, sanitize(base.getString(key)));
            }
        }
    }
}
