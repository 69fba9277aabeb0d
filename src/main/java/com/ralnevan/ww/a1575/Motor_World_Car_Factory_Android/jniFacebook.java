/*
 * Connects native game code to the Facebook SDK. Native code calls the static or instance entry
 * points to log in, read the active session, ask for publish permissions, run Graph or FQL
 * requests, or open web dialogs. Results come back through the native onCompleted* methods.
 * Request and dialog work is posted to the current activity's UI thread and only goes ahead when
 * getSession yields an opened session; otherwise nothing is sent and no callback fires. Request
 * callbacks always receive a JSON string, and {"is_error":"true"} covers every failure.
 */
package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class jniFacebook {

    /**
     * Read from resources when the class is initialized, so getContext must already return a
     * usable context the first time any member of this class is touched.
     */
    static String mAppId = getContext().getString(R.string.app_id);
    static String TAG = "jniFacebook";
    /**
     * Publish permissions that requestWritePermissions asks for; a session counts as having them
     * only when it holds both.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions", "publish_stream");
    /**
     * requestWritePermissions only asks while this is below 1, and this class only ever increments
     * it, so at most one request is started through that method.
     */
    public static int mCountCheckPermissions = 0;

    public int m_addr = 0;

    public jniFacebook(int m_addr) {
        Log.v(TAG, "addr = " + String.valueOf(m_addr));
        this.m_addr = m_addr;
    }

    /**
     * forceConnect is passed as allowLoginUI, so true may show the login UI while false opens only
     * when a cached token allows it. The return value only says the open call was issued without
     * throwing; the login outcome arrives later through onCompletedFacebookLoginJNI, with
     * forceConnect echoed back.
     */
    public static boolean autorizeJNI(final boolean forceConnect) {
        boolean result = false;
        Log.d(TAG, "***autorizeJNI. allowLoginUI=" + forceConnect);
        try {
            Session.openActiveSession(getActivity(), forceConnect, new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    // Only an opened session becomes the active one, so a failed or closing state
                    // leaves the previous active session in place.
                    if (session != null) {
                        if (session.isOpened()) {
                            Session.setActiveSession(session);
                        }
                    }
                    // The SDK calls this on each session state change, so the native side may be
                    // told more than once, each time with whether the session is open at that
                    // moment.
                    onCompletedFacebookLoginJNI(forceConnect, session.isOpened());
                }
            });
            result = true;
        } catch (Exception e) {
            Log.e(TAG, "Error. jniFacebook.autorizeJNI. " + e.toString());
        }
        return result;
    }

    public static native void onCompletedFacebookLoginJNI(boolean forceConnect, boolean success);

    /**
     * Empty string when there is no active session.
     */
    static public String getAccessToken() {
        String result = "";
        Session session = getSession();
        if (session != null)
            result = session.getAccessToken();
        return result;
    }

    static public Activity getActivity() {
        return  CarFabricBox2D.sCurrentActivity;
    }

    static public String getAppId() {
        String result = "";
        Session session = getSession();
        if (session != null)
            result = session.getApplicationId();
        return result;
    }

    static public Context getContext() {
        return CarFabricBox2D.getContext();
    }

    /**
     * Milliseconds since the epoch from Date.getTime, or 0 when there is no active session.
     */
    static public long getExpire() {
        long result = 0;
        Session session = getSession();
        if (session != null)
            result = session.getExpirationDate().getTime();
        return result;
    }

    /**
     * Returns the active session even when it is not opened. When it is closed, the SDK is also
     * asked to reopen one from the cached token. Callers still check isOpened on the returned
     * session themselves.
     */
    static public Session getSession() {
        Session result = Session.getActiveSession();
        if (result != null) {
            if (!result.isOpened())
                Session.openActiveSessionFromCache(getContext());
        }
        return result;
    }

    public static boolean isSessionValid() {
        boolean result = false;
        Session session = getSession();
        if (session != null) {
            result = session.isOpened();
        }
        return result;
    }

    /**
     * Token information is cleared before closing, so a later getSession cannot reopen the session
     * from cache. Returns true even when there was no session.
     */
    public static boolean logoutJNI() {
        Log.d(TAG, "***logoutJNI");
        Session session = getSession();
        if (session != null)
        {
            session.closeAndClearTokenInformation();
            session.close();
        }
        return true;
    }

    /**
     * Synchronized so that concurrent callers cannot both pass the counter check. Returns true
     * only when a permission request was actually started. For example, a session that holds only
     * publish_actions sends a request, the counter becomes 1 and the call returns true. The next
     * call returns false without looking at the session.
     */
    public static synchronized boolean requestWritePermissions() {
        boolean result = true;
        Session session = getSession();
        if (session != null) {
            try {
                if (mCountCheckPermissions < 1) {
                    List<String> permissions = session.getPermissions();
                    Log.d(TAG, "facebook permissions: " + permissions.toString());
                    // containsAll means a partial grant still triggers a request for the full
                    // list.
                    if (session.isOpened() && !permissions.containsAll(PERMISSIONS)) {
                        mCountCheckPermissions++;
                        session.requestNewPublishPermissions(new Session.NewPermissionsRequest(getActivity(), PERMISSIONS));
                    }
                    else {
                        result = false;
                    }
                }
                else {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
                Log.e(TAG, "Error. jniFacebook.requestWritePermissions. " + e.toString());
            }
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * Asks for the given permissions with no open-state or counter checks; when there is no active
     * session, nothing happens.
     */
    public static void setPermissions(List<String> permissions) {
        Session session = getSession();
        if (session != null) {
            session.requestNewPublishPermissions(new Session.NewPermissionsRequest(getActivity(), permissions));
        }
    }

    /**
     * Overload without parameters; jsonParams is null and its conversion is left to
     * PlatformInterface.JSONObjectToBundle.
     */
    public boolean runForGraphPathJNI(final String path, final String method) {
        return requestFacebookGraphPath(path, null, method);
    }

    public boolean runForMethodNameJNI(final String path, final String method) {
        return requestFacebookMethodName(path, null, method);
    }

    /**
     * Always returns true at once; the real outcome reaches onCompletedFacebookGraphPathJNI
     * asynchronously and only when an opened session exists on the UI thread.
     */
    public boolean requestFacebookGraphPath(final String path, final JSONObject jsonParams, final String method) {
        Log.v(TAG, "***requestFacebookGraphPath. path=" + path + ",method=" + method);
        boolean result = true;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle params = PlatformInterface.JSONObjectToBundle(jsonParams);
                // app_id is set after conversion, so it replaces any app_id entry that came from
                // jsonParams.
                params.putString("app_id", mAppId);
                final Session session = getSession();
                if (session != null) {
                    if (session.isOpened())
                    {
                        // Any method string other than exactly "POST" (for example "post" or
                        // "DELETE") is sent as GET.
                        Request request = new Request(
                                session,
                                path,
                                params,
                                ((method.equals("POST"))? HttpMethod.POST:HttpMethod.GET),
                                new Request.Callback() {

                                    @Override
                                    public void onCompleted(Response response) {
                                        // Default payload, so a response with no error and no
                                        // graph object still reports is_error.
                                        String responseStr = "{\"is_error\":\"true\"}";
                                        try {
                                            if (response.getError() != null) {
                                                Log.e(TAG, "***got error: " + response.getError().toString());
                                                // Throwing sends SDK errors into the catch below, so
                                                // both failure paths produce the same payload.
                                                throw new Exception(response.getError().toString());
                                            }
                                            if ((response.getGraphObject() != null) && (response.getGraphObject().getInnerJSONObject() != null)) {
                                                // Quotes unsigned number values whose keys are only
                                                // lowercase letters. For example,
                                                // {"count":42,"time":1.5,"user_id":7} becomes
                                                // {"count":"42","time":"1.5","user_id":7}.
                                                responseStr = response.getGraphObject().getInnerJSONObject().toString().replaceAll("\"([a-z]+)\":([0-9]+(\\.[0-9]+)?([eE][-+]?[0-9]+)?)", "\"$1\":\"$2\"");
                                                Log.e(TAG, "***path = " + path + ", response = " + response);
                                            }
                                        } catch (Exception e) {
                                            responseStr = "{\"is_error\":\"true\"}";
                                            Log.e(TAG, "Error. jniFacebook.requestFacebookGraphPath. " + e.toString());
                                        }

                                        onCompletedFacebookGraphPathJNI(responseStr);
                                }});
                        // If starting the task throws, the native side is still told with the
                        // error payload, so an opened-session request still ends in one callback.
                        try {
                            RequestAsyncTask task = new RequestAsyncTask(request);
                            task.execute();
                        } catch (Exception e) {
                            Log.e(TAG, "Error. jniFacebook.requestFacebookGraphPath. " + e.toString());
                            onCompletedFacebookGraphPathJNI("{\"is_error\":\"true\"}");
                        }
                    }
                }
            }
        });
        return result;
    }
    /**
     * Runs an FQL query. Only the "query" entry of jsonParams is sent, as parameter q to /fql,
     * together with app_id; every other entry is dropped. path is used only in log output.
     */
    public boolean requestFacebookMethodName(final String path, final JSONObject jsonParams, final String method) {
        Log.v(TAG, "***requestFacebookMethodName. path=" + path + ",method=" + method);
        boolean result = true;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle params = PlatformInterface.JSONObjectToBundle(jsonParams);
                Bundle p = new Bundle();
                // Bundle.getString returns null for a missing key, so without a "query" entry q is
                // stored as null.
                String query = params.getString("query");
                p.putString("q", query);
                p.putString("app_id", mAppId);
                final Session session = getSession();
                if (session != null) {
                    if (session.isOpened())
                    {
                        Request request = new Request(
                                session,
                                "/fql",
                                p,
                                ((method.equals("POST"))? HttpMethod.POST:HttpMethod.GET),
                                new Request.Callback() {

                                    @Override
                                    public void onCompleted(Response response) {
                                        String responseStr = "{\"is_error\":\"true\"}";
                                        try {
                                            if (response.getError() != null) {
                                                Log.e(TAG, "***got error: " + response.getError().toString());
                                                throw new Exception(response.getError().toString());
                                            }
                                            if ((response.getGraphObject() != null) && (response.getGraphObject().getInnerJSONObject() != null)) {
                                                // Same quoting as in the graph-path callback. For
                                                // example, {"total":-3} is left unchanged because
                                                // the pattern allows no leading sign.
                                                responseStr = response.getGraphObject().getInnerJSONObject().toString().replaceAll("\"([a-z]+)\":([0-9]+(\\.[0-9]+)?([eE][-+]?[0-9]+)?)", "\"$1\":\"$2\"");
                                                Log.e(TAG, "***path = " + path + ", response = " + response);
                                            }
                                        } catch (Exception e) {
                                            responseStr = "{\"is_error\":\"true\"}";
                                            Log.e(TAG, "Error. jniFacebook.requestFacebookGraphPath. " + e.toString());
                                        }

                                        onCompletedFacebookMethodNameJNI(responseStr);
                                    }});
                        try {
                            RequestAsyncTask task = new RequestAsyncTask(request);
                            task.execute();
                        } catch(Exception e) {
                            Log.e(TAG, "Error. jniFacebook.requestFacebookMethodName. " + e.toString());
                            onCompletedFacebookMethodNameJNI("{\"is_error\":\"true\"}");
                        }
                    }
                }
            }
        });
        return result;
    }

    public native void onCompletedFacebookGraphPathJNI(String response);
    public native void onCompletedFacebookMethodNameJNI(String response);

    /**
     * Overload that forwards caller-supplied parameters.
     */
    public boolean runForGraphPathJNI(final String path, final JSONObject jsonParams, final String method) {
        return requestFacebookGraphPath(path, jsonParams, method);
    }
    /**
     * Overload that forwards caller-supplied parameters; only their "query" entry is used.
     */
    public boolean runForMethodNameJNI(final String path, final JSONObject jsonParams, final String method) {
        return requestFacebookMethodName(path, jsonParams, method);
    }

    public static native void onCompletedFacebookStartDialogJNI(String action, String result, String error);
    /**
     * Returns true at once. The dialog for action is shown only if an opened session exists when
     * the UI-thread task runs. Otherwise, or when building or showing fails, there is only a log
     * entry and no native callback. jsonParams must be non-null, since the completion listener
     * calls toString on it.
     */
    public static boolean startDialogJNI(final String action, final JSONObject jsonParams)
    {
        boolean result = true;
        Log.d(TAG, "***startDialogJNI. action="+action);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Session session = getSession();
                if (session != null) {
                    if (session.isOpened()) {
                        Bundle params = PlatformInterface.JSONObjectToBundle(jsonParams);
                        params.putString("app_id", mAppId);
                        // Added to every dialog together with app_id, after the caller's
                        // parameters, so both replace caller values under the same keys.
                        params.putString("frictionless", "1");
                        try {
                            WebDialog dialog = (new WebDialog.Builder(getActivity(), session, action, params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

                            @Override
                            public void onComplete(Bundle values, FacebookException error) {
                                String paramString = (values != null)?values.toString():"";
                                String errorString = (error != null)?error.toString():"";
                                // The first argument is the JSON text of the dialog parameters.
                                // values and error are turned into text, with an empty string
                                // standing in for null.
                                onCompletedFacebookStartDialogJNI(jsonParams.toString(), paramString, errorString);
                            }}).build();
                            dialog.show();
                        } catch (Exception e) {
                            Log.e(TAG, "Error. jniFacebook.startDialogJNI. " + e.toString());
                        }
                    }
                }
            }
        });
        return result;
    }
}
