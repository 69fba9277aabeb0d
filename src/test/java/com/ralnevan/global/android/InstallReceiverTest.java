/*
 * Sends the store's install-referrer broadcast and checks what two receivers make of it.
 * InstallReceiver keeps a URL-decoded referrer of its own. TrackingReceiver keeps the latest
 * decoded one and raises the install count that AtlData reads back. Most tests go through install,
 * which broadcasts to the app's own package so every matching receiver runs. Two tests call
 * TrackingReceiver.onReceive directly, which leaves InstallReceiver out. Each test compares counts
 * with a baseline read at its start, so none depends on the stored starting value.
 */
package com.ralnevan.global.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.TrackingReceiver;
import com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Setting the package keeps the broadcast inside the app, and the assertions after each call
     * rely on GameRun.idle having let the receivers finish.
     */
    private void install(String referrer) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", referrer));
        GameRun.idle();
    }

    @Test
    public void theInstallBroadcastStoresTheDecodedReferrerAndForwardsItToTracking() {
        int received = AtlData.load(app).getNumberOfInstallIntentsReceived();
        // Standard URL decoding turns %3D into =, %26 into &, + into a space and %2B into +, which
        // gives the expected "utm_source=shop&utm_term=car game+2".
        install("utm_source%3Dshop%26utm_term%3Dcar+game%2B2");
        assertEquals("utm_source=shop&utm_term=car game+2", InstallReceiver.readInstallReferrer(app));
        assertEquals("utm_source=shop&utm_term=car game+2", TrackingReceiver.getInstallReferrer(app));
        assertEquals(received + 1, AtlData.load(app).getNumberOfInstallIntentsReceived());

        // The first referrer stays with InstallReceiver; tracking counts and keeps the latest.
        install("utm_source%3Dsecond");
        assertEquals("utm_source=shop&utm_term=car game+2", InstallReceiver.readInstallReferrer(app));
        assertEquals("utm_source=second", TrackingReceiver.getInstallReferrer(app));
        assertEquals(received + 2, AtlData.load(app).getNumberOfInstallIntentsReceived());
    }

    @Test
    public void trackingOnItsOwnCountsTheInstallAndTheGameLaunch() {
        int received = AtlData.load(app).getNumberOfInstallIntentsReceived();
        // Delivered to the receiver alone, as an explicit broadcast is (Robolectric would also
        // hand it to InstallReceiver, whose filter matches the action).
        new TrackingReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dalone"));
        assertEquals("utm_source=alone", TrackingReceiver.getInstallReferrer(app));
        assertEquals(received + 1, AtlData.load(app).getNumberOfInstallIntentsReceived());

        // Launching the game activity after only the receiver has run is what the test expects to
        // turn isFirstLaunch to false.
        GameRun.start();
        assertFalse(TrackingReceiver.isFirstLaunch(app));
    }

    @Test
    public void aReferrerWithAMalformedEscapeIsCountedAndKeptAsSent() {
        int received = AtlData.load(app).getNumberOfInstallIntentsReceived();
        // One bad escape leaves the whole string as sent, so even the valid %3D stays encoded. The
        // count is read straight from the preferences file under install_intents_received, and it
        // must match what AtlData counts.
        new TrackingReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dshop%zz"));
        assertEquals("utm_source%3Dshop%zz", TrackingReceiver.getInstallReferrer(app));
        assertEquals(received + 1, app.getSharedPreferences("com.ralnevan.ads." + app.getPackageName(),
                Context.MODE_PRIVATE).getInt("install_intents_received", 0));
    }

    @Test
    public void aReferrerWithABrokenEscapeIsStoredAsReceivedAndForwarded() {
        int received = AtlData.load(app).getNumberOfInstallIntentsReceived();
        // An escape cut short at the end fails the same way, yet InstallReceiver stores the string
        // unchanged and the install is still counted.
        install("utm_source%3Dshop%2");
        assertEquals("utm_source%3Dshop%2", InstallReceiver.readInstallReferrer(app));
        assertEquals(received + 1, AtlData.load(app).getNumberOfInstallIntentsReceived());
    }
}
