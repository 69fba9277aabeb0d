/*
 * Runs the game's activity and SDK start-up against an in-process PlatformServer and checks what
 * reaches the server. It covers the SDK's initialization and lifecycle, analytics events and their
 * keys, and the bank client's session handling when the server refuses or credentials are missing.
 * Each test gets a fresh server from GameRun in setUp and stops it in tearDown. Most tests start
 * the activity and initialize before calling the SDK, and they wait for asynchronous results with
 * GameRun.await polling a condition.
 */
package com.ralnevan.global.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralnevan.android.analytics.GameEvent;
import com.ralnevan.global.android.http.BankHttpResponseHandler;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android.CarFabricBox2D;
import com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android.GameRun;
import com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android.PlatformInterface;
import com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android.jniRalnevan;

import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.OAuthHttpClient;
import com.ralnevan.ww.android.network.auth.OAuthCredentials;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class RalnevanCoreTest {
    private PlatformServer server;

    @Before
    public void setUp() {
        server = GameRun.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initializeThroughTheGameRunsTheSdkAndItsLifecycle() {
        // The controller is kept so the activity can be driven through pause, stop and destroy at
        // the end.
        ActivityController<CarFabricBox2D> controller = GameRun.start();
        GameRun.initialize();
        assertTrue(jniRalnevan.isInitializedRalnevanJNI());
        assertNotNull(CarFabricBox2D.analyticsReporter);
        assertEquals("1.0.0", Ralnevan.getInstance().getSDKVersion());
        String vendorId = Ralnevan.getRalnevanVendorId();
        // The vendor id must be 40 characters long, and a second call must return the same value.
        assertEquals(40, vendorId.length());
        assertEquals(vendorId, Ralnevan.getRalnevanVendorId());

        jniRalnevan.onPauseJNI();
        jniRalnevan.onResumeJNI();
        PlatformInterface.setIsStartUpComplete(true);
        controller.pause().stop().destroy();
        // The test ends only once the server has logged a request on /events, after the lifecycle
        // calls and the activity's destruction.
        GameRun.await(() -> server.lastReceived("/events") != null);
    }

    /**
     * Scans the server's stored events for the first one whose evid matches. It returns null when
     * none matches or no events array exists yet, which lets await poll it.
     */
    private JSONObject event(String evid) throws Exception {
        JSONArray events = server.store().optJSONArray("events");
        for (int i = 0; events != null && i < events.length(); i++) {
            if (evid.equals(events.getJSONObject(i).optString("evid"))) {
                return events.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void aGameEventReachesTheAnalyticsServerWithItsKeys() throws Exception {
        GameRun.start();
        GameRun.initialize();
        // The event name comes back upper-cased as the evid RACEWON. The event class is GAME, the
        // source type is GC, and the first JSON object, with laps 3, becomes the payload under
        // evpl.
        jniRalnevan.analyticsEventReportJNI(new GameEvent("raceWon", new JSONObject("{\"laps\":3}"), new JSONObject("{\"car\":\"v8\"}")));
        GameRun.await(() -> event("RACEWON") != null);
        JSONObject event = event("RACEWON");
        assertEquals("GAME", event.getString("evcl"));
        assertEquals("GC", event.getString("srcty"));
        assertEquals(3, event.getJSONObject("evpl").getInt("laps"));
    }

    @Test
    public void aGameEventKeepsItsKeysUnderATurkishLocale() throws Exception {
        GameRun.start();
        GameRun.initialize();
        Locale locale = Locale.getDefault();
        // Under a Turkish locale, String.toUpperCase turns i into a dotted capital I, so RACEWIN
        // arrives only if the evid is upper-cased without using the default locale.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            jniRalnevan.analyticsEventReportJNI(new GameEvent("raceWin", new JSONObject(), new JSONObject()));
            GameRun.await(() -> event("RACEWIN") != null);
        } finally {
            // Restored in finally so that later tests don't run under the Turkish locale.
            Locale.setDefault(locale);
        }
    }

    /** Sends a bank GET through the bank handler; gives its answer or its error in [0]. */
    private static Object[] bankGet(String path) throws Exception {
        // A one-element array lets the anonymous handler hand its result back; await polls it
        // until either callback has filled it.
        final Object[] result = new Object[1];
        OAuthHttpClient client = RalnevanImpl.getInstance().newClientFactory().createClient(2);
        HttpRequest request = new HttpRequest();
        request.setMethod("GET");
        request.setPath(path);
        client.sendRequest(request, new BankHttpResponseHandler(client, request) {
            @Override
            public void onSuccess(JSONObject response) {
                result[0] = response;
            }

            @Override
            public void onError(Error error, JSONObject response) {
                result[0] = error;
            }
        });
        GameRun.await(() -> result[0] != null);
        return result;
    }

    @Test
    public void anExpiredSessionIsReestablishedAndTheRequestResentOnce() throws Exception {
        // The route answers with the id of the user the server matched to the request, so the
        // answer shows whose credentials were used.
        server.route("GET", "/bank/probe", true, request -> new PlatformServer.Response(200,
                new JSONObject().put("user", request.user.getString("id"))));
        GameRun.start();
        GameRun.initialize();
        GameRun.signIn(server, "1002");
        server.rotateTokens(server.user("1002"));

        // The test expects the request to be resent after a new session. The session request must
        // carry auth token at-1002, and the stored access token must be the server's new oauth2
        // token for that user.
        Object[] result = bankGet("bank/probe");
        assertEquals("1002", ((JSONObject) result[0]).getString("user"));
        assertEquals("at-1002", server.lastReceived("/session").json().getString("auth_token"));
        assertEquals(server.user("1002").getString("oauth2_token"),
                OAuthCredentials.getInstance(RuntimeEnvironment.getApplication()).getAccessToken());
    }

    @Test
    public void withoutAStoredAuthTokenTheSessionFailsAndNothingIsSent() throws Exception {
        GameRun.start();
        GameRun.initialize();
        OAuthCredentials.getInstance(RuntimeEnvironment.getApplication()).setAuthToken("");
        final boolean[] failed = new boolean[1];
        RalnevanImpl.getInstance().tryReestablishSession(new RalnevanImpl.SessionCallback() {
            @Override
            public void onSessionFailed() {
                failed[0] = true;
            }

            @Override
            public void onSessionEstablished(OAuthCredentials credentials) {
                throw new AssertionError("no session without credentials");
            }
        });
        // This is checked right after the call, so the failure must be reported before
        // tryReestablishSession returns. The sleep and idle then give any stray request time to
        // reach the server, and no request on /session may appear.
        assertTrue(failed[0]);
        Thread.sleep(200);
        GameRun.idle();
        assertEquals(null, server.lastReceived("/session"));
    }

    @Test
    public void anEmptyConsumerSecretLeavesNoClientToSendWith() throws Exception {
        GameRun.start();
        // The last argument, the consumer secret, is empty. The SDK still reports itself
        // initialized, but creating a client throws.
        jniRalnevan.initialiseRalnevanJNI(0, "mwcf-app", "1.0", "consumer-key", "");
        assertTrue(jniRalnevan.isInitializedRalnevanJNI());
        try {
            RalnevanImpl.getInstance().newClientFactory().createClient(1);
            // Reached only if createClient returned; the empty catch is the passing path.
            throw new AssertionError("a client without a consumer secret");
        } catch (InvalidCredentialsConfigurationException expected) {
        }
    }

    @Test
    public void aRequestRefusedAgainAfterTheNewSessionEndsInAnError() throws Exception {
        server.route("GET", "/bank/refuse", false, request -> new PlatformServer.Response(401,
                PlatformServer.error(401, "Unauthorized")));
        GameRun.start();
        GameRun.initialize();
        GameRun.signIn(server, "1002");

        // The route refuses every time. The test therefore expects one re-established session, one
        // resend and then an Error, which means one /session request and two requests on
        // /bank/refuse.
        assertTrue(bankGet("bank/refuse")[0] instanceof Error);
        assertEquals(1, server.received().stream().filter(r -> r.path.equals("/session")).count());
        assertEquals(2, server.received().stream().filter(r -> r.path.equals("/bank/refuse")).count());
    }
}
