package com.ralnevan.global.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.util.Logger;

/**
 * <P>
 * RalnevanAlarm schedules a broadcast to a given receiver class through the AlarmManager.
 * </P>
 *
 */
@PublicAPI
public class RalnevanAlarm {
    private PendingIntent alarmIntent;
    private String className;
    private String action;
    private String tag = RalnevanAlarm.class.getName();

    /**
     * @param className Full package name of the BroadcastReceiver that will handle the alarm notification.
     * @param action optional filter for application receivers of the RalnevanAlarm intent
     */
    public RalnevanAlarm(final String className, final String action) {
        this.className = className;
        this.action = action;
    }

    /**
     * Cancel the alarm
     */
    public void cancelAlarm(Context context) {
        // Without an AlarmManager, or an alarm that initialize set, nothing is cancelled.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null && alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
        }
    }

    /**
     * @param context android.content.Context where the alarm should be scheduled.
     * @param alarmInterval delay in milliseconds from now to the alarm and, when repeating, the
     *                      interval between notifications
     * @param repeat true for repeat of notifications with alarmInterval delay between them
     */
    public void initialize(Context context, int alarmInterval, boolean repeat) {
        try {
            Logger.debug(tag, "Starting Ralnevan Alarm for: " + className);

            // An unknown className is logged by the catch below. No alarm is set and alarmIntent
            // keeps its previous value.
            Intent intent = new Intent(context, Class.forName(className));
            intent.setAction(action);
            // With request code 0 and FLAG_CANCEL_CURRENT, a pending intent for the same class and
            // action is cancelled and replaced. Calling initialize again therefore supersedes the
            // earlier alarm.
            alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                if (repeat) {
                    // Under RTC_WAKEUP the trigger is a wall-clock time in epoch milliseconds, so the
                    // delay is added to the current time, and the device is woken to deliver it.
                    // Inexact repeating lets the system shift deliveries.
                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + alarmInterval, alarmInterval, alarmIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + alarmInterval, alarmIntent);

                }
            }
        }
        catch (ClassNotFoundException e) {
            Logger.info(tag, "Exception in RalnevanAlarm: ", e);
        }
    }
}
