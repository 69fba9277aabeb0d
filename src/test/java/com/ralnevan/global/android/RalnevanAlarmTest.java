/*
 * Checks that RalnevanAlarm schedules a broadcast PendingIntent through AlarmManager for the class
 * name and action it was built with, and that cancelAlarm removes only the matching alarm.
 * ShadowAlarmManager exposes the scheduled alarms, so each test reads their type, interval,
 * trigger time and saved intent directly.
 */
package com.ralnevan.global.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android.NotificationRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class RalnevanAlarmTest {
    @Test
    public void initializeSchedulesTheBroadcastToTheClassAndCancelAlarmCancelsIt() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        RalnevanAlarm alarm = new RalnevanAlarm(NotificationRunner.class.getName(), "com.ralnevan.ALARM");
        // With true, the alarm is scheduled with the 60000 ms delay as its repeat interval, as the
        // assertions below read back.
        alarm.initialize(app, 60000, true);

        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.type);
        assertEquals(60000, scheduled.interval);
        // The saved intent is explicit: its component names the class given to the constructor and
        // its action is the one given, so a receiver of that class gets it.
        Intent intent = shadowOf(scheduled.operation).getSavedIntent();
        assertEquals(NotificationRunner.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.ralnevan.ALARM", intent.getAction());
        assertTrue(shadowOf(scheduled.operation).isBroadcast());

        alarm.cancelAlarm(app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void theAlarmIsSetTheDelayFromNow() {
        Application app = RuntimeEnvironment.getApplication();
        long before = System.currentTimeMillis();
        new RalnevanAlarm(NotificationRunner.class.getName(), "com.ralnevan.ALARM").initialize(app, 60000, false);
        long trigger = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().triggerAtTime;
        // The trigger must lie between the clock before the call and the clock after it, each plus
        // the delay. If before is 1000 and the call ends at 1005, the trigger falls in 61000 to
        // 61005.
        assertTrue(trigger >= before + 60000 && trigger <= System.currentTimeMillis() + 60000);
    }

    @Test
    public void cancellingAnAlarmThatWasNeverSetLeavesTheOthers() {
        Application app = RuntimeEnvironment.getApplication();
        new RalnevanAlarm(NotificationRunner.class.getName(), "com.ralnevan.ALARM").initialize(app, 60000, false);
        // Pending intents match on action, data, type, component and categories, so this one
        // differs from the first only by its class name. Cancelling it leaves exactly one alarm.
        RalnevanAlarm unknown = new RalnevanAlarm("com.ralnevan.NoSuchReceiver", "com.ralnevan.ALARM");
        unknown.initialize(app, 60000, false);
        unknown.cancelAlarm(app);
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }
}
