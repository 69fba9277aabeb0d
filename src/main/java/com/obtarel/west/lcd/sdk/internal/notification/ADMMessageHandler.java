/*
 * Handles Amazon Device Messaging callbacks: each incoming message is logged, shown as a
 * notification and passed to listeners, while registration results keep the push registration ID
 * in SDKConfig up to date. A new ID is stored on registration and cleared on a registration error
 * or unregistration; the nested Receiver ties the manifest receiver to this handler class.
 */
package com.obtarel.west.lcd.sdk.internal.notification;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.obtarel.west.lcd.sdk.internal.config.SDKConfig;
import com.obtarel.west.lcd.sdk.internal.logging.Logger;

/**
 * Message handler class for a ADMMessageReceiver in AndroidManifest.xml.
 */
public class ADMMessageHandler extends ADMMessageHandlerBase {

    private final static String TAG = ADMMessageHandler.class.getName();

    public ADMMessageHandler() {
        super(ADMMessageHandler.class.getName());
    }

    @Override
    protected void onMessage(Intent intent) {
        // Access the message payload
        final Bundle extras = intent.getExtras();
        Logger.info(TAG, "ADM received message: " + extras.getString("message"));

        try {
            // If showNotification throws, notifyListeners is skipped and the error is only logged.
            NotificationHelper.showNotification(this, extras);
            NotificationHelper.notifyListeners(extras);
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.debug(TAG, "Error resolving application package info", ex);
        }
    }

    @Override
    protected void onRegistered(String registrationId) {
        Logger.debug(TAG, "ADM received new registration ID " + registrationId);

        // Record registration ID in SDKConfig
        SDKConfig.setPushRegistrationId(registrationId);
    }

    @Override
    protected void onRegistrationError(String error) {
        Logger.error(TAG, "ADM device registration error " + error);
        // Clears the stored ID so no earlier registration is kept after a failure.
        SDKConfig.setPushRegistrationId(null);
    }

    @Override
    protected void onUnregistered(String registrationId) {
        Logger.info(TAG, "ADM unregistered device ID " + registrationId);
        SDKConfig.setPushRegistrationId(null);
    }

    public static class Receiver extends ADMMessageReceiver {

        public Receiver() {
            // Passes this handler class so messages taken in by the receiver are delivered to it.
            super(ADMMessageHandler.class);
        }

    }

}
