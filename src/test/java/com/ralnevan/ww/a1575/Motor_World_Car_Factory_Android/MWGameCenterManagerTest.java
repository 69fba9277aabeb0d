/*
 * Checks the game-services wrapper under Robolectric. One test starts the game, runs setup and
 * waits for the logged onConnected, then expects a posted achievement to appear in the unlocked
 * set. The other feeds connection failures to a separately built listener and watches which intent
 * sender requests the activity records. Each setup call is followed by GameRun.idle before the
 * test checks the log or feeds in failures.
 */
package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MWGameCenterManagerTest {
    @Test
    public void setupConnectsAndAchievementsUnlock() {
        GameRun.start();
        assertTrue(MWGameCenterManager.isGPGSupported());
        MWGameCenterManager.setup();
        GameRun.idle();
        // Connection is detected only through a log line under the manager's tag, and its text
        // must equal onConnected exactly.
        assertTrue(ShadowLog.getLogsForTag("MWGameCenterManager").stream().anyMatch(log -> log.msg.equals("onConnected")));
        MWGameCenterManager.postAchievement("first_car");
        assertTrue(Games.Achievements.unlocked.contains("first_car"));
    }

    @Test
    public void aFailedConnectionStartsOneResolutionUntilTheNextSetup() {
        CarFabricBox2D activity = GameRun.start().get();
        MWGameCenterManager.setup();
        GameRun.idle();
        MWGameCenterManager listener = new MWGameCenterManager();
        // A failure without a pending intent has nothing to resolve, so the test expects no intent
        // sender request.
        listener.onConnectionFailed(new ConnectionResult(4, null));
        assertNull(shadowOf(activity).getLastIntentSenderRequest());

        PendingIntent signIn = PendingIntent.getActivity(activity, 0, new Intent("SIGN_IN"), 0);
        // A failure with a resolution starts it, and the test expects request code 9000.
        listener.onConnectionFailed(new ConnectionResult(4, signIn));
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(9000, request.requestCode);
        PendingIntent again = PendingIntent.getActivity(activity, 1, new Intent("SIGN_IN"), 0);
        // A second failure while the first resolution is outstanding must not start another, so
        // the last request stays the very same object.
        listener.onConnectionFailed(new ConnectionResult(4, again));
        assertSame(request, shadowOf(activity).getLastIntentSenderRequest());

        // Running setup again rearms resolution, so the same failure now starts a new request.
        MWGameCenterManager.setup();
        GameRun.idle();
        listener.onConnectionFailed(new ConnectionResult(4, again));
        assertNotSame(request, shadowOf(activity).getLastIntentSenderRequest());
    }
}
