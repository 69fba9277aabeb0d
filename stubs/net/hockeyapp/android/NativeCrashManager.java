/*
 * Stand-in for HockeySDK's NativeCrashManager (a crash-report service). It lists the native
 * crash dump files (*.dmp) under Constants.FILES_PATH and sends nothing.
 */
package net.hockeyapp.android;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;

public class NativeCrashManager {
    public static void handleDumpFiles(Activity activity, String identifier) {
        if (Constants.FILES_PATH == null) {
            return;
        }
        String[] dumps = new File(Constants.FILES_PATH).list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".dmp");
            }
        });
        if (dumps != null) {
            for (String dump : dumps) {
                Log.i("NativeCrashManager", "crash dump found: " + dump);
            }
        }
    }
}
