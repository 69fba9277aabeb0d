/*
 * Handles the Play Store install-referrer broadcast. Other actions are only logged; a matching
 * intent has its referrer extra saved to app-private files and is then passed on to further
 * receivers. The raw extra is rewritten to a file named referrer on each broadcast, but a
 * URL-decoded copy goes to installreferrer only when that file does not yet exist, so the first
 * stored value is kept. forwardIntent then reads this receiver's manifest meta-data to call other
 * receivers on the same thread, and readInstallReferrer reads installreferrer back for callers.
 */
package com.ralnevan.global.android;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ralnevan.global.android.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String INSTALL_ACTION = "com.android.vending.INSTALL_REFERRER";
        final String TAG = "InstallReceiver";

        if (!INSTALL_ACTION.equals(intent.getAction())) {
            Logger.verbose(TAG, "Intent received but wasn't INSTALL_REFERRER. Ignoring.");
        } else {
            Logger.info(TAG, "Install intent was received.");

            try {
                String referrerStr = intent.getStringExtra("referrer");
                final String fileName = "referrer";
                // FileWriter truncates an existing file, so each broadcast replaces this raw copy,
                // unlike the installreferrer file below, which is written once.
                File referrerFile = new File(context.getFilesDir().getAbsolutePath() + "/" + fileName);
                FileWriter writer = new FileWriter(referrerFile);
                try {
                    writer.write(referrerStr);
                } finally {
                    writer.close();
                }
            } catch (Exception e) {
                Logger.info(TAG, "Couldn't write install referrer to file", e);
            }

            // The extra is read again here because referrerStr is scoped to the try block above.
            String referrer = intent.getStringExtra("referrer");

            if (referrer != null) {
                // The referrer is stored URL-decoded, so readInstallReferrer returns the decoded
                // text. One that is not validly encoded is stored as received.
                String decodedReferrer = referrer;
                try {
                    decodedReferrer = URLDecoder.decode(referrer);
                } catch (IllegalArgumentException e) {
                    Logger.info(TAG, "Referrer is not URL-encoded, storing it as received", e);
                }
                final String FILE_NAME = "installreferrer";

                try {
                    // Opening the file only tests whether it exists; any exception here, not just
                    // a missing file, leads to the write branch.
                    FileInputStream readStream = context.openFileInput(FILE_NAME);
                    Logger.info(TAG, "install referrer already set. Will not override");
                    readStream.close();
                } catch (Exception e) {
                    Logger.info(TAG, "Referrer file doesn't exist, writing new file");

                    try {
                        FileOutputStream writeStream = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
                        // getBytes uses the platform default charset, the same one
                        // readInstallReferrer decodes with, so the text round-trips unchanged.
                        writeStream.write(decodedReferrer.getBytes());
                        Logger.info(TAG, "set " + decodedReferrer + " to " +  context.getFilesDir().getPath());
                        writeStream.close();
                    } catch (Exception e2) {
                        Logger.info(TAG, "Failed to write install referrer.", e2);
                    }
                }
            } else {
                Logger.warn(TAG, "Referrer not found");
            }

            // Forwarding runs whether or not a referrer was found or stored, and it passes the
            // application context rather than the receiver's.
            forwardIntent(context.getApplicationContext(), intent);
        }
    }

    // Passes the intent on to every receiver named by a "forward.to." meta-data key of this receiver
    private static void forwardIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();

        if (packageManager != null) {
            try {
                ComponentName componentName = new ComponentName(context, InstallReceiver.class);
                int flags = PackageManager.GET_META_DATA;
                ActivityInfo info = packageManager.getReceiverInfo(componentName, flags);

                // Without meta-data on this receiver, nothing is forwarded.
                if (info != null && info.metaData != null ) {
                    if (info.metaData.keySet() != null) {
                        final Bundle metaData = info.metaData;
                        ArrayList<String> keys = new ArrayList<String>(metaData.keySet());
                        // Sorting fixes the forwarding order as lexicographic, so forward.to.1,
                        // forward.to.10 and forward.to.2 run in that order, not numerically.
                        Collections.sort(keys);

                        for (String key : keys) {
                            if (key.startsWith("forward.to.")) {
                                String value = metaData.getString(key); // fully qualified receiver name

                                try {
                                    Logger.info("InstallReceiver", String.format("Forwarding intent to %s", value));
                                    Class<?> receiverClass = Class.forName(value);
                                    // The target needs an accessible no-arg constructor. If it has
                                    // none, or the class is not a BroadcastReceiver, the generic
                                    // handler catches the exception and the loop moves on to the
                                    // next key.
                                    BroadcastReceiver receiver = (BroadcastReceiver) receiverClass.newInstance();
                                    // The forwarded receiver runs synchronously inside this
                                    // onReceive, so a slow target delays the ones after it.
                                    receiver.onReceive(context, intent);
                                } catch (ClassNotFoundException e) {
                                    Logger.warn("InstallReceiver", String.format("Class doesn't exist (ignoring): %s", value));
                                } catch (Exception e) {
                                    Logger.info("InstallReceiver", "Failed to forward intent", e);
                                }
                            }
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error("InstallReceiver", "Failed to forward intent. Couldn't get meta data.");
            }
        }
    }

    public static String readInstallReferrer(Context context) {
        final int READ_BUFFER_SIZE = 512;
        String referrer = null;

        try {
            final String FILE_NAME = "installreferrer";
            // Reads the decoded copy that onReceive wrote; the raw referrer file is not read here.
            FileInputStream readStream = context.openFileInput(FILE_NAME);
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            byte[] buffer = new byte[READ_BUFFER_SIZE];
            int readBytes;

            // Reads in 512-byte chunks until the end of the stream, so a referrer of any length is
            // returned in full.
            while ((readBytes = readStream.read(buffer)) != -1)
            {
                byteBuffer.write(buffer, 0, readBytes);
            }

            readStream.close();
            referrer = new String(byteBuffer.toByteArray(), 0, byteBuffer.size());
            Logger.info("InstallReceiver", "get " + referrer + " from " + context.getFilesDir().getPath());
        } catch (Exception e) {
            // Any failure, including a read error after the file opened, leaves referrer null, and
            // null is what callers get.
            Logger.info("InstallReceiver", "Install referrer file not found which may be because the app wasn't installed from google play");
        }

        return referrer;
    }
}
