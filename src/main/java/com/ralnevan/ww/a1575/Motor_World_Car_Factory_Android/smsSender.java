/*
 * Opens the device's messaging app with preset text. setMessageBody stores the text in a static
 * field, and show sends it as sms_body, so setMessageBody must come before show. canSendText
 * reports whether the device has any phone radio.
 */
package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

public class smsSender {
    private static final String TAG = "smsSender";

    private static String message = "";

    public static boolean canSendText() {
        boolean result = true;

        TelephonyManager tm = (TelephonyManager) CarFabricBox2D.sCurrentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE is reported by devices without telephony; every other phone type counts
        // as able to send.
        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
            result = false;

        return result;
    }

    static public void setMessageBody(String message_text) {
        message = message_text;
    }

    static public void show() {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.putExtra("sms_body", message);
        sendIntent.setType("vnd.android-dir/mms-sms");

        try {
            CarFabricBox2D.sCurrentActivity.startActivity(sendIntent);
        } catch (Exception e) {
            Log.e(TAG, TAG + ".show. Error: "+e.toString());
            CarFabricBox2D.sCurrentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(CarFabricBox2D.sCurrentActivity, "There are no messaging apps installed.", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
