/*
 * Tracks whether any network is connected in a static flag shared by all instances. An inner
 * receiver updates the flag, and the constructor registers it for connectivity broadcasts on the
 * given activity. Other code polls isInternetConnection instead of listening itself, and
 * unregister must receive the same activity used at construction.
 */
package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class InternetConnection {
    private static final String TAG = "InternetConnection";
    /**
     * False until the first broadcast is handled; every registered receiver writes to this one
     * flag.
     */
    private static boolean isConnected = false;
    private NetworkChangeReceiver receiver;
    
    public InternetConnection(Activity activity) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkChangeReceiver();
        activity.registerReceiver(receiver, filter);
    }

    /**
     * Unregisters the receiver from the activity it was registered on.
     */
    public void unregister(Activity activity) {
        activity.unregisterReceiver(receiver);
    }

    public class NetworkChangeReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.v(TAG, "Receieved notification about network status");
            isNetworkAvailable(context);
        }
        
        /**
         * Walks every NetworkInfo entry and stops at the first CONNECTED one; for example, Wi-Fi
         * disconnected and mobile connected gives true. A null service or list counts as offline.
         * The "connected" message is logged only on a change from false to true, while "not
         * connected" is logged on every check that finds none.
         */
        private boolean isNetworkAvailable(Context context) {
            ConnectivityManager connectivity = 
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            if (!isConnected) {
                                Log.v(TAG, "Now you are connected to Internet!");
                                isConnected = true;
                            }
                            return true;
                        }
                    }
                }
            }
            Log.v(TAG, "You are not connected to Internet!");
            isConnected = false;
            return false;
        }
    }
    
    /**
     * Returns the value from the most recent broadcast, not a live query.
     */
    public static boolean isInternetConnection() {
        return isConnected;
    }
}
