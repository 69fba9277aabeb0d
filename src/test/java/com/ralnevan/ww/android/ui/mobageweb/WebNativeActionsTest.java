package com.ralnevan.ww.android.ui.mobageweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.Session;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.global.android.util.Base64Encoder;
import com.ralnevan.global.android.util.Distribution;
import com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android.CarFabricBox2D;
import com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android.GameRun;
import com.ralnevan.ww.android.network.auth.OAuthCredentials;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import platformserver.PlatformServer;

/** The native calls a page makes, each answered to the page through respondToWeb. */
@RunWith(RobolectricTestRunner.class)
public class WebNativeActionsTest {
    private PlatformServer server;
    private CarFabricBox2D activity;
    private WebPage page;

    @Before
    public void setUp() {
        server = GameRun.server();
        activity = GameRun.start().get();
        GameRun.initialize();
        GameRun.signIn(server, "1001");
        Service.executeLogin(activity, (status, error) -> { });
        page = WebPage.shown();
    }

    @After
    public void tearDown() {
        // A test may already have closed the dialog, and a second close would fail WebPage.close's
        // assertion, so only a dialog that is still running is closed.
        if (RalnevanWebManager.isRunning()) {
            page.close("status=dismiss");
        }
        server.stop();
    }

    private static OAuthCredentials credentials() {
        return OAuthCredentials.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void capabilitiesAndApps() throws Exception {
        // Each call uses its own callback id, so answer() can check that the script it reads
        // belongs to that call.
        JSONObject capabilities = page.open("getCapabilities", "1", "").answer("1", "200");
        assertTrue(capabilities.getJSONArray("methods").toString().contains("\"purchaseCoin\""));
        assertEquals("native_default_distribution", capabilities.getString("distribution"));

        String self = activity.getPackageName();
        // The game's own package can be launched and an unknown one cannot. Launching the own
        // package starts CarFabricBox2D. For an unknown package, the page gets status 500 with the
        // package name as the error.
        assertTrue(page.open("canLaunchApp", "2", "packageName=" + self).answer("2", "200").getBoolean("canLaunch"));
        assertFalse(page.open("canLaunchApp", "3", "packageName=no.such.app").answer("3", "200").getBoolean("canLaunch"));
        page.open("launchApp", "4", "packageName=" + self).answer("4", "200");
        assertEquals(CarFabricBox2D.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("no.such.app", page.open("launchApp", "5", "packageName=no.such.app").answer("5", "500").getString("error"));
    }

    @Test
    public void aPageOfAnotherHostGetsNoNativeAction() throws Exception {
        String launch = page.url();
        // On a page of another host, the ngcore call does nothing: no activity starts and no
        // respondToWeb script replaces the address. The launch page is then loaded again, so that
        // tearDown's close still works.
        page.view.loadUrl("https://elsewhere.example/offer");
        page.open("launchApp", "1", "packageName=" + activity.getPackageName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("https://elsewhere.example/offer", page.url());
        page.view.loadUrl(launch);
    }

    @Test
    public void pictureAndImageComeBackThroughTheActivityResult() throws Exception {
        // No app resolves the capture intent yet, so takePicture answers 404 at once.
        assertEquals("No application can take this request.", page.open("takePicture", "1", "").answer("1", "404").getString("error"));
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        for (Intent intent : new Intent[] { new Intent(MediaStore.ACTION_IMAGE_CAPTURE), pick }) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = "com.example.camera";
            info.activityInfo.name = "Camera";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
        }

        page.open("takePicture", "2", "");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The camera's result carries a 2x2 bitmap in the "data" extra, and the page receives it
        // as a PNG data URL.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, photo);
        assertTrue(page.answer("2", "200").getString("image").startsWith("data:image/png;base64,"));

        File image = File.createTempFile("picked", ".png");
        Files.write(image.toPath(), new byte[] { 1, 2, 3 });
        page.open("openImagePicker", "3", "");
        started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertEquals("data:image/*;base64," + Base64Encoder.encode(new byte[] { 1, 2, 3 }), page.answer("3", "200").getString("image"));

        page.open("openImagePicker", "4", "");
        // A cancelled pick is answered with status 400.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        page.answer("4", "400");

        page.close("status=dismiss");
        // Once the dialog has closed, a pick result is no longer taken: handleActivityResult
        // returns false.
        assertFalse(Ralnevan.handleActivityResult(WebNativeActions.REQUEST_PICK_IMAGE, Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void facebookAndPlayGamesAccountsAreKeptWithTheCredentials() throws Exception {
        // The active session is cleared first, so getFacebookUser has to open a new one. Its
        // answer comes asynchronously, so await is used, and the user id and access token it
        // returns must then be stored in the credentials.
        Session.setActiveSession(null);
        JSONObject facebook = page.open("getFacebookUser", "1", "").await("1", "200");
        assertEquals(Session.getActiveSession().getAccessToken(), facebook.getString("accessToken"));
        assertEquals(facebook.getJSONObject("user").getString("id"), credentials().getFacebookId());
        assertEquals(facebook.getString("accessToken"), credentials().getFacebookAccessToken());
        page.open("closeFacebookSession", "2", "").answer("2", "200");
        assertFalse(Session.getActiveSession().isOpened());

        JSONObject player = page.open("getPlayGamePlayer", "3", "").await("3", "200");
        assertEquals(player.getString("playerId"), credentials().getPlayGamePlayerId());
        page.open("disconnectPlayGame", "4", "").answer("4", "200");
        // disconnectPlayGame clears the stored player id to an empty string.
        assertEquals("", credentials().getPlayGamePlayerId());
    }

    @Test
    public void sendNotificationGoesToTheServer() throws Exception {
        page.open("sendNotification", "1", "userId=1002&message=Race%20me");
        // The page is answered only after the call, so the test waits for the answer to "1" and
        // then looks for the request to the people/1002/@self path.
        GameRun.await(() -> page.url().startsWith("javascript:respondToWeb(\"1\""));
        assertNotNull(server.lastReceived(".*/people/1002/@self"));
    }

    @Test
    public void purchaseCoinIsUnpaidOnPlayStoreAndAmazon() throws Exception {
        String query = "sku=engine-v8&value=120&price=0.99&currency=USD";
        // Under the default distribution, purchaseCoin answers 404. The static distributionName is
        // then swapped through reflection and restored in finally, so the other tests still see
        // the original distribution.
        page.open("purchaseCoin", "1", query).await("1", "404");
        Field name = Distribution.class.getDeclaredField("distributionName");
        name.setAccessible(true);
        Object distribution = name.get(null);
        name.set(null, "amazon");
        try {
            assertEquals("PurchaseRequestStatus: FAILED", page.open("purchaseCoin", "2", query).await("2", "404").getString("error"));
        } finally {
            name.set(null, distribution);
        }
    }
}
