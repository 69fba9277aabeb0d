/*
 * Stand-in for the Adjust 3.x SDK (an ad-tracking service). It counts resumed sessions and sends
 * nothing.
 */
package com.adjust.sdk;

import android.app.Activity;

public class Adjust {
    private static boolean sResumed;

    public static void onResume(Activity activity) {
        sResumed = true;
    }

    public static void onPause() {
        sResumed = false;
    }
}
