/*
 * Stand-in for HockeySDK's Constants (a crash-report service). loadFromContext sets FILES_PATH
 * to the app's files folder, where native crash dumps are looked for.
 */
package net.hockeyapp.android;

import android.content.Context;

public class Constants {
    public static String FILES_PATH = null;

    public static void loadFromContext(Context context) {
        if (context != null && context.getFilesDir() != null) {
            FILES_PATH = context.getFilesDir().getAbsolutePath();
        }
    }
}
