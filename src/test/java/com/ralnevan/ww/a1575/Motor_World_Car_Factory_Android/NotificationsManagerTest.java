/*
 * Tests local notifications scheduled through NotificationsManager against Robolectric's alarm and
 * notification shadows. Each test schedules alarms with addNotification and inspects the shadow's
 * alarm list. Where needed, it fires an alarm's PendingIntent and idles the looper, so the posted
 * Notification can be read back under id 1. Alarms are keyed by type: re-adding a type replaces
 * its alarm, and cancelByType removes alarms by type together with sound name.
 */
package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class NotificationsManagerTest {
    private CarFabricBox2D activity;
    /**
     * Shadow of the alarm service of the activity started in setUp, read by every test and by
     * scheduledMessages.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        activity = GameRun.start().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Collects the message extra from each scheduled alarm's saved intent, in the order the shadow
     * lists the alarms, so tests can see which texts are still pending.
     */
    private List<String> scheduledMessages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            messages.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("message"));
        }
        return messages;
    }

    @Test
    public void theAlarmPostsTheNotificationWithItsSound() throws Exception {
        // The first argument is a delay in seconds: 60 is expected to give an RTC alarm 60 × 1000
        // = 60000 ms after the shadow clock's current time.
        NotificationsManager.addNotification(60, true, "Your car is ready", "CAR_READY", "hothondashort.mp3");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(ShadowSystem.currentTimeMillis() + 60000, alarm.triggerAtTime);

        // Sending the operation delivers the saved intent, and idling lets its handler post the
        // notification before it is read.
        alarm.operation.send();
        GameRun.idle();
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Your car is ready", shadowOf(notification).getContentText());
        // The notification's when field carries the alarm's trigger time, not the moment it was
        // posted.
        assertEquals(alarm.triggerAtTime, notification.when);
        // The sound name hothondashort.mp3 is expected to resolve to the raw resource
        // R.raw.hothondashort, addressed by an android.resource URI under the package name.
        assertEquals(Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.hothondashort), notification.sound);
    }

    @Test
    public void reAddingATypeMovesItsAlarmAndPostsTheNewText() throws Exception {
        NotificationsManager.addNotification(60, true, "Engine 1 built", "ENGINE", "hothondashort.mp3");
        // Scheduling type ENGINE a second time leaves a single alarm, moved to 120 s, and firing
        // it posts the second text.
        NotificationsManager.addNotification(120, true, "Engine 2 built", "ENGINE", "hothondashort.mp3");
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(ShadowSystem.currentTimeMillis() + 120000, alarm.triggerAtTime);

        alarm.operation.send();
        GameRun.idle();
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Engine 2 built", shadowOf(notification).getContentText());
    }

    @Test
    public void cancelByTypeCancelsOnlyWhatMatchesActionAndSound() {
        NotificationsManager.addNotification(60, true, "with sound", "CAR_READY", "hothondashort.mp3");
        NotificationsManager.addNotification(60, true, "silent", "CAR_READY", "");
        NotificationsManager.addNotification(60, true, "other", "FUEL", "");
        // The sound name matches regardless of case: HothondaShort.mp3 cancels the alarm saved
        // with hothondashort.mp3 and leaves the silent CAR_READY alarm and the FUEL alarm, so two
        // remain.
        NotificationsManager.cancelByType("CAR_READY", "HothondaShort.mp3");
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertTrue(scheduledMessages().contains("silent"));
        // Type FUEL with an empty sound name removes the FUEL alarm, leaving only the silent
        // CAR_READY one.
        NotificationsManager.cancelByType("FUEL", "");
        assertEquals(List.of("silent"), scheduledMessages());
    }
}
