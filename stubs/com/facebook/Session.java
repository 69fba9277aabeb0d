/*
 * Stand-in for the Facebook SDK 3.x Session (a sign-in service).
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {
    private static Session sActiveSession;

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
