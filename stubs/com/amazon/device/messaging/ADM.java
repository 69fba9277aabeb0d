/*
 * Stand-in for Amazon Device Messaging's ADM client (the device's push service on Amazon devices).
 * startRegister makes a registration id for the app, keeps it for the life of the process and
 * hands it to the app's ADMMessageReceiver in a REGISTRATION broadcast, as the service would.
 * Nothing goes over the network.
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ADM {
    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_UNREGISTERED = "unregistered";

    /** The service's ids, by package. */
    private static final Map<String, String> sRegistrations = new HashMap<String, String>();

    private final Context mContext;

    public ADM(Context context) {
        mContext = context;
    }

    /** The id the app is registered under, or null before registration. */
    public String getRegistrationId() {
        synchronized (sRegistrations) {
            return sRegistrations.get(mContext.getPackageName());
        }
    }

    public void startRegister() {
        String id;
        synchronized (sRegistrations) {
            id = sRegistrations.get(mContext.getPackageName());
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                sRegistrations.put(mContext.getPackageName(), id);
            }
        }
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(mContext.getPackageName());
        intent.addCategory(mContext.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, id);
        mContext.sendBroadcast(intent);
    }
}
