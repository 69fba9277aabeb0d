/*
 * Stand-in for Google Play services' GoogleCloudMessaging (the GCM client of the device's push
 * service). register makes a registration id for the app and its senders and keeps it for the life
 * of the process, so registering again answers the same id. Nothing goes over the network.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {
    /** The push service's ids, by package and senders. */
    private static final Map<String, String> sRegistrations = new HashMap<String, String>();

    private final String mPackageName;

    private GoogleCloudMessaging(Context context) {
        mPackageName = context.getPackageName();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        String key = mPackageName + " " + Arrays.toString(senderIds);
        synchronized (sRegistrations) {
            String id = sRegistrations.get(key);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                sRegistrations.put(key, id);
            }
            return id;
        }
    }
}
