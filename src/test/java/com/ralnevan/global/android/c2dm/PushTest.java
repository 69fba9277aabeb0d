/*
 * Drives the push code with the broadcasts that GCM and Amazon ADM send, and checks three results:
 * the registration id kept through C2DMBaseReceiver, the notifications posted to
 * NotificationManager, and the RemoteMessage notifications posted through NotificationCenter.
 * setUp starts the game's activity and registers an observer that collects each RemoteMessage into
 * messages. tearDown removes that observer, resets the distribution and stops the server. ADM work
 * runs in ADMHandler, an intent service that the tests execute by hand after each ADM broadcast.
 */
package com.ralnevan.global.android.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.notification.RalnevanNotifications;
import com.ralnevan.global.android.util.Distribution;
import com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android.CarFabricBox2D;
import com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android.GameRun;
import com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Action prefixes for the GCM and ADM intents; tests append REGISTRATION or RECEIVE.
     */
    private static final String GCM = "com.google.android.c2dm.intent.";
    private static final String ADM_INTENT = "com.amazon.device.messaging.intent.";
    private PlatformServer server;
    private Application app;
    private final List<RalnevanNotifications.RemoteMessage> messages = new ArrayList<RalnevanNotifications.RemoteMessage>();
    /**
     * Kept so that tearDown can unregister the observer added in setUp.
     */
    private Observer observer;

    @Before
    public void setUp() {
        server = GameRun.server();
        app = RuntimeEnvironment.getApplication();
        GameRun.start();
        observer = NotificationCenter.__private.getInstance().addObserver("RemoteMessage",
                n -> messages.add((RalnevanNotifications.RemoteMessage) n));
    }

    @After
    public void tearDown() throws Exception {
        NotificationCenter.__private.getInstance().removeObserver(observer);
        setDistribution(null);
        server.stop();
    }

    /**
     * Writes the static distributionName field by reflection so a test can run as the amazon
     * build. tearDown passes null to put the field back for the next test.
     */
    private static void setDistribution(String name) throws Exception {
        Field field = Distribution.class.getDeclaredField("distributionName");
        field.setAccessible(true);
        field.set(null, name);
    }

    /** Sends a broadcast as the push service does, to the app's package and category. */
    private void deliver(String action, String... extras) {
        Intent intent = new Intent(action).setPackage(app.getPackageName()).addCategory(app.getPackageName());
        // The extras are read as key/value pairs in turn, so an odd count would read past the end
        // of the array.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(intent);
        GameRun.idle();
    }

    /** Runs the service that ADMHandler.Receiver started, as the system would. */
    private void runStartedAdmHandler() {
        // getNextStartedService removes the intent it returns, so each call handles one started
        // service; handleIntent then runs the service's work on the test thread.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ADMHandler.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(ADMHandler.class, service).create().handleIntent();
    }

    private String storedId() {
        return C2DMBaseReceiver.getRegistrationId(app);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void initializeRegistersWithGcmAndARegistrationBroadcastStoresItsId() throws Exception {
        GameRun.initialize();
        // The test waits for an id to be stored after initialize, then compares it with what
        // register returns for the same sender id.
        GameRun.await(() -> storedId().length() > 0);
        assertEquals(GoogleCloudMessaging.getInstance(app).register("YOUR_GCM_SENDER_ID"), storedId());

        // A later REGISTRATION broadcast that carries a registration_id replaces the stored id.
        deliver(GCM + "REGISTRATION", "registration_id", "id-from-the-service");
        assertEquals("id-from-the-service", storedId());
    }

    @Test
    public void registrationErrorsAreLoggedAndKeepTheStoredId() {
        C2DMBaseReceiver.__private.storeRegistrationId(app, "kept");
        // A broadcast carrying error is logged, and its registration_id "ignored" is not stored.
        // An unregistered broadcast is logged too, and "kept" survives both.
        deliver(GCM + "REGISTRATION", "error", "SERVICE_NOT_AVAILABLE", "registration_id", "ignored");
        deliver(GCM + "REGISTRATION", "unregistered", app.getPackageName());
        assertEquals("kept", storedId());
        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("C2DMBaseReceiver")) {
            logged.add(item.msg);
        }
        assertTrue(logged.contains("Error on registration: SERVICE_NOT_AVAILABLE"));
        assertTrue(logged.contains("Error, unregistered: " + app.getPackageName()));
    }

    @Test
    public void onAmazonAdmRegistersOrStoresTheIdItHas() throws Exception {
        setDistribution("amazon");
        GameRun.initialize();
        // GCM registration runs at initialize too; the ADM id arrives through its handler service.
        GameRun.await(() -> storedId().length() > 0);
        runStartedAdmHandler();
        String admId = new ADM(app).getRegistrationId();
        // runStartedAdmHandler has checked that the started service was ADMHandler; the id it
        // stored must be the one ADM reports.
        assertNotNull(admId);
        assertEquals(admId, storedId());

        // Registered already: initialize stores ADM's id and starts no registration.
        app.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE).edit().clear().commit();
        GameRun.initialize();
        assertEquals(admId, storedId());
        // Null here means the second initialize started no ADMHandler, because the first one was
        // already taken off the queue.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void admIntentsAreHandledEvenBeforeTheSdkIsInitialized() {
        // The system starts the handler service whether or not the game has initialized the SDK.
        deliver(ADM_INTENT + "REGISTRATION", "registration_id", "adm-refreshed");
        runStartedAdmHandler();
        assertEquals("adm-refreshed", storedId());
        deliver(ADM_INTENT + "RECEIVE", "payload", "{\"aps\":{\"alert\":\"From Amazon\"}}");
        runStartedAdmHandler();
        // ADM pushes use notification id 1 with no tag, and the aps alert becomes both the ticker
        // text and the posted message.
        assertEquals("From Amazon", notifications().getNotification(null, 1).tickerText.toString());
        assertEquals("From Amazon", messages.get(0).getMessage());
    }

    @Test
    public void aPushWithIdAndExtrasShowsTheLaunchNotificationAndPostsTheRemoteMessage() {
        GameRun.initialize();
        deliver(GCM + "RECEIVE", "id", "7", "message", "Your car is built", "collapseKey", "built",
                "extras", "{\"car\":\"gt\",\"badge\":3}");

        // The collapseKey becomes the notification tag with id 1, so getNotification("built", 1)
        // finds it.
        android.app.Notification shown = notifications().getNotification("built", 1);
        assertEquals(R.drawable.icon, shown.icon);
        assertEquals(R.layout.ralnevan_notification_normal, shown.contentView.getLayoutId());
        View view = shown.contentView.apply(app, null);
        assertEquals("Motor World Car Factory", ((TextView) view.findViewById(R.id.ralnevan_notification_title)).getText().toString());
        assertEquals("Your car is built", ((TextView) view.findViewById(R.id.ralnevan_notification_text)).getText().toString());
        Intent launch = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(CarFabricBox2D.class.getName(), launch.getComponent().getClassName());
        assertEquals("7", launch.getStringExtra("id"));
        assertTrue((shown.defaults & android.app.Notification.DEFAULT_SOUND) != 0);

        assertEquals(1, messages.size());
        assertEquals("Your car is built", messages.get(0).getMessage());
        // The payload is the extras object without its badge entry: {"car":"gt","badge":3} gives
        // {"car":"gt"}.
        assertEquals("{\"car\":\"gt\"}", messages.get(0).getPayload());
    }

    @Test
    public void aPushWithAnotherCollapseKeyLeavesTheEarlierOnesLaunchIntent() {
        GameRun.initialize();
        deliver(GCM + "RECEIVE", "id", "7", "message", "Your car is built", "collapseKey", "built");
        deliver(GCM + "RECEIVE", "id", "8", "message", "New parts on sale", "collapseKey", "parts");
        // The two pushes carry different collapse keys and so different tags, and the first
        // notification's launch intent must still hold id 7.
        Intent earlier = shadowOf(notifications().getNotification("built", 1).contentIntent).getSavedIntent();
        assertEquals("7", earlier.getStringExtra("id"));
    }

    @Test
    public void aPushWithAnApsPayloadOpensItsUrlWithoutSound() {
        GameRun.initialize();
        // A payload with aps and openurl opens the URL in a VIEW intent instead of launching the
        // game, and an empty sound leaves DEFAULT_SOUND unset.
        deliver(GCM + "RECEIVE", "from", "sender", "payload",
                "{\"aps\":{\"alert\":\"New parts on sale\",\"sound\":\"\"},\"openurl\":\"market://details?id=parts\"}");

        android.app.Notification shown = notifications().getNotification(null, 1);
        Intent view = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("market://details?id=parts"), view.getData());
        assertEquals(0, shown.defaults & android.app.Notification.DEFAULT_SOUND);
        assertEquals("New parts on sale", messages.get(0).getMessage());
    }

    @Test
    public void aPushWithoutPayloadOrOfAnUnknownShapeShowsNothing() {
        GameRun.initialize();
        // The first push has no payload, and the second push's payload has no aps object; neither
        // may show a notification or post a message.
        deliver(GCM + "RECEIVE", "from", "sender");
        deliver(GCM + "RECEIVE", "from", "sender", "payload", "{\"alert\":\"no aps\"}");
        assertEquals(0, notifications().size());
        assertTrue(messages.isEmpty());
    }
}
