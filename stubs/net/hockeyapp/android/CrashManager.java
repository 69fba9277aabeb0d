/*
 * Stand-in for HockeySDK's CrashManager (a crash-report service). It keeps the listener of the
 * last registration and sends nothing.
 */
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

public class CrashManager {
    private static CrashManagerListener sListener;

    public static void register(Context context, String appIdentifier, CrashManagerListener listener) {
        sListener = listener;
        Log.d("CrashManager", "registered " + appIdentifier + ", auto upload: "
                + (listener != null && listener.shouldAutoUploadCrashes()));
    }
}
