/*
 * Stand-in for the Crittercism SDK (a crash-report service). It sends nothing: after init it keeps
 * the app id, the breadcrumbs left and the user's name; calls before init are ignored, as the
 * SDK ignores them.
 */
package com.crittercism.app;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Crittercism {
    private static String sAppId;
    private static String sUsername;
    private static final List<String> sBreadcrumbs = new ArrayList<String>();

    public static synchronized void init(Context context, String appId) {
        sAppId = appId;
        sUsername = null;
        sBreadcrumbs.clear();
    }

    public static synchronized void leaveBreadcrumb(String breadcrumb) {
        if (sAppId != null) {
            sBreadcrumbs.add(breadcrumb);
        }
    }

    public static synchronized void setUsername(String username) {
        if (sAppId != null) {
            sUsername = username;
        }
    }

    /** What a crash report would carry: app id, user name and breadcrumbs, or null before init. */
    public static synchronized String describe() {
        return sAppId == null ? null : sAppId + " " + sUsername + " " + sBreadcrumbs;
    }
}
