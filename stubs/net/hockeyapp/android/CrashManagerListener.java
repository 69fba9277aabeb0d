/*
 * Stand-in for HockeySDK's CrashManagerListener (a crash-report service).
 */
package net.hockeyapp.android;

public abstract class CrashManagerListener {
    public boolean shouldAutoUploadCrashes() {
        return false;
    }
}
