/*
 * Stand-in for the Facebook SDK 3.x Session (a sign-in service). A session opens when asked, as if
 * the person agreed, with a token and expiry it makes; new permissions are granted the same way.
 * The token is cached in SharedPreferences, so openActiveSessionFromCache and a silent
 * openActiveSession find it until closeAndClearTokenInformation. Each state change is posted to
 * the session's status callbacks on the main thread.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Session {
    private static final String CACHE = "com.facebook.Session";
    /** A token lasts sixty days. */
    private static final long LIFETIME = 60L * 24 * 60 * 60 * 1000;
    private static Session sActiveSession;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final List<String> mPermissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mPermissions = permissions;
        }
    }

    private final Context mContext;
    private final String mApplicationId;
    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private SessionState mState = SessionState.CREATED;
    private String mToken = "";
    private Date mExpires = new Date(0);
    private List<String> mPermissions = new ArrayList<String>();

    private Session(Context context) {
        mContext = context.getApplicationContext();
        String appId = null;
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get("com.facebook.sdk.ApplicationId");
                appId = value == null ? null : value.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        mApplicationId = appId;
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /**
     * Opens from the cached token, or, when allowLoginUI is true, as if the person logged in and
     * agreed. Returns null, with no callback, when neither is possible.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        if (!session.readCache() && !allowLoginUI) {
            return null;
        }
        if (callback != null) {
            session.mCallbacks.add(callback);
        }
        setActiveSession(session);
        // With no cached token this grants at once, with an empty permission list. The Facebook
        // SDK would instead show its login dialog and wait for the person.
        if (session.mToken.length() == 0) {
            session.grant(new ArrayList<String>());
        }
        session.setState(SessionState.OPENED);
        return session;
    }

    public static Session openActiveSessionFromCache(Context context) {
        Session session = new Session(context);
        if (!session.readCache()) {
            return null;
        }
        setActiveSession(session);
        session.setState(SessionState.OPENED);
        return session;
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
    }

    public String getAccessToken() {
        return mToken;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public Date getExpirationDate() {
        return mExpires;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(mPermissions);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            return;
        }
        List<String> permissions = new ArrayList<String>(mPermissions);
        for (String permission : request.mPermissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        // The merged list is granted at once with a fresh token and cached. The Facebook SDK would
        // first ask the person, who could refuse.
        grant(permissions);
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    public void closeAndClearTokenInformation() {
        prefs().edit().clear().commit();
        mToken = "";
        mExpires = new Date(0);
        mPermissions = new ArrayList<String>();
        close();
    }

    public void close() {
        if (mState != SessionState.CLOSED) {
            setState(SessionState.CLOSED);
        }
    }

    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        // Always false in this stub. The Facebook SDK uses this call to finish a login or
        // permission request it started, and reports whether it handled the result.
        return false;
    }

    /** A new token and expiry for these permissions, written to the cache. */
    private void grant(List<String> permissions) {
        mToken = UUID.randomUUID().toString().replace("-", "");
        mExpires = new Date(System.currentTimeMillis() + LIFETIME);
        mPermissions = permissions;
        prefs().edit().putString("token", mToken).putLong("expires", mExpires.getTime())
                .putString("permissions", TextUtils.join(",", permissions)).commit();
    }

    /** True when an unexpired token was cached. */
    private boolean readCache() {
        SharedPreferences prefs = prefs();
        long expires = prefs.getLong("expires", 0);
        if (!prefs.contains("token") || expires <= System.currentTimeMillis()) {
            return false;
        }
        mToken = prefs.getString("token", "");
        mExpires = new Date(expires);
        String permissions = prefs.getString("permissions", "");
        mPermissions = new ArrayList<String>(permissions.length() == 0 ? new ArrayList<String>() : Arrays.asList(permissions.split(",")));
        return true;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
    }

    private void setState(final SessionState state) {
        mState = state;
        for (final StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    callback.call(Session.this, state, null);
                }
            });
        }
    }
}
