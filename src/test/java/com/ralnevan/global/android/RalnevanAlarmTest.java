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
        alarm.initialize(app, 60000, true);

        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.type);
        assertEquals(60000, scheduled.interval);
        Intent intent = shadowOf(scheduled.operation).getSavedIntent();
        assertEquals(NotificationRunner.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.ralnevan.ALARM", intent.getAction());
        assertTrue(shadowOf(scheduled.operation).isBroadcast());

        alarm.cancelAlarm(app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
