/*
 * Tests the network layer's OAuth signing and its HTTP clients against a local PlatformServer.
 * setUp adds two fixed routes and fills the OAuthCredentials instance, and each test builds its
 * clients through HttpClientFactory. send() waits until the server has recorded the request and
 * returns it, so its headers can be checked. Version 1 clients sign with OAuth 1 and send the
 * stored visit id as a cookie, while version 2 clients send a bearer token. JsonResponseHandler is
 * checked for success, for an HTTP failure and for a body that is not JSON.
 */
package com.ralnevan.ww.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.util.Pair;
import com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android.GameRun;
import com.ralnevan.ww.android.network.auth.OAuthCredentials;
import com.ralnevan.ww.android.network.auth.OAuthSigner;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class OAuthClientTest {
    private PlatformServer server;
    private OAuthCredentials credentials;

    @Before
    public void setUp() {
        server = GameRun.server();
        // "/plain" answers 200 with a body that is not JSON, and the handler test expects
        // PARSE_ERROR from it. "/ok" also sets a cookie, which that test expects back as the visit
        // id given to onSuccess.
        server.route("GET", "/plain", false, request -> new PlatformServer.Response(200, "not json"));
        server.route("GET", "/ok", false,
                request -> new PlatformServer.Response(200, "{\"ok\":true}").cookie("_gserver_session=v9"));
        // The credentials come from getInstance, and every client built in a test reads them.
        // setUp writes all six values before each test, so a change made by one test, such as the
        // blank consumer secret, does not carry into the next.
        credentials = OAuthCredentials.getInstance(RuntimeEnvironment.getApplication());
        credentials.setConsumerKey("xvz1evFS4wEEPTGEFPHBog");
        credentials.setConsumerSecret("kAzPIfP79Ty20p7aeg5IA8N2EOpkZ0VliBBeS8T7aCc");
        credentials.setOAuthToken("379629081-TrCcUDmFiGpMDrEGElAFRpVFFO2IwXVlP3tqZFKd");
        credentials.setOAuthSecret("LsukesMgRwP8rfpOu3erTl4C94tRXMEQjU6YOh0gV");
        credentials.setOAuth2Token("bearer-token");
        // The visit id is stored in cookie form, and version 1 clients send it unchanged as the
        // Cookie header.
        credentials.setVisitId("_gserver_session=v1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signsTheKnownHmacSha1Example() {
        List<Pair<String, String>> form = new ArrayList<Pair<String, String>>(Arrays.asList(
                new Pair<String, String>("status", "Hello Ladies + Gentlemen, a signed OAuth request!")));
        // With the nonce and timestamp fixed, the signature is deterministic, so the exact
        // percent-encoded value can be asserted. The header must begin with the consumer key
        // parameter and end with the signature, which pins the order in which the signer writes
        // them.
        String header = new OAuthSigner(credentials).getAuthorizationHeader("POST",
                "https://api.twitter.com/1.1/statuses/update.json?include_entities=true", form,
                "kYjzVBB8Y0ZFabxSWbWovY3uYSQ2pTgmZeNu2VS4cg", "1318622958");
        assertTrue(header, header.startsWith("OAuth oauth_consumer_key=\"xvz1evFS4wEEPTGEFPHBog\""));
        assertTrue(header, header.endsWith("oauth_signature=\"hCtSmYh%2BiHYCEqBWrE7C7hYmtUk%3D\""));
    }

    private HttpClientFactory factory() {
        // These arguments end up in the headers checked below. "stat-1" becomes x-stat-session and
        // "visit-7" becomes x-bank-storevisitid. "Game", "1.0" and "2.0" give the user agent
        // prefix "Game/1.0 Ralnevan/2.0 Android/". The base URL ends in "/", so paths are passed
        // without one, and "ok" is sent to server.url() + "/ok".
        return new HttpClientFactory(credentials, "stat-1", "visit-7", "Game", "1.0", "2.0", server.url() + "/");
    }

    private PlatformServer.Request send(int version, String path, AsyncResponseHandler handler) throws Exception {
        HttpRequest request = new HttpRequest();
        request.setMethod("GET");
        request.setPath(path);
        // The request is sent asynchronously, so the count taken before sending picks out exactly
        // the request this call made. With two earlier requests recorded, the method waits for a
        // third and returns received().get(2).
        final int before = server.received().size();
        factory().createClient(version).sendRequest(request, handler);
        GameRun.await(() -> server.received().size() > before);
        return server.received().get(before);
    }

    @Test
    public void version1SignsWithOAuthAndVersion2SendsTheBearerToken() throws Exception {
        PlatformServer.Request v1 = send(1, "ok", new JsonResponseHandler());
        assertTrue(v1.headers.get("authorization").startsWith("OAuth "));
        assertTrue(v1.headers.get("authorization").contains("oauth_token=\"370773112"));
        assertEquals("stat-1", v1.headers.get("x-stat-session"));
        assertEquals("visit-7", v1.headers.get("x-bank-storevisitid"));
        // The cookie is the stored visit id, not the "visit-7" passed to the factory.
        assertEquals("_gserver_session=v1", v1.headers.get("cookie"));
        assertTrue(v1.headers.get("user-agent").startsWith("Game/1.0 Ralnevan/2.0 Android/"));

        PlatformServer.Request v2 = send(2, "ok", new JsonResponseHandler());
        // Version 2 replaces the OAuth header with "bearer: " followed by the OAuth2 token and
        // sends no cookie at all.
        assertEquals("bearer: bearer-token", v2.headers.get("authorization"));
        assertEquals(null, v2.headers.get("cookie"));
    }

    @Test(expected = InvalidCredentialsConfigurationException.class)
    public void noClientWithoutConsumerSecret() throws Exception {
        // A blank consumer secret alone makes createClient(1) throw, before any request is sent.
        credentials.setConsumerSecret("");
        factory().createClient(1);
    }

    @Test
    public void jsonHandlerReportsSuccessHttpFailureAndUnparsableBody() throws Exception {
        // An array lets the anonymous handler store its results. Slot 0 holds the JSON body or the
        // Error, and slot 1 holds the visit id or the error body. Slot 0 is reset to null before
        // each request, so await waits for that request's own callback.
        final Object[] result = new Object[3];
        JsonResponseHandler handler = new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response, String visitId) {
                result[0] = response;
                result[1] = visitId;
            }

            @Override
            public void onFailure(Error error, JSONObject response) {
                result[0] = error;
                result[1] = response;
            }
        };
        send(2, "ok", handler);
        GameRun.await(() -> result[0] != null);
        assertTrue(((JSONObject) result[0]).getBoolean("ok"));
        assertEquals("_gserver_session=v9", result[1]);

        result[0] = null;
        // "/missing" has no route and is answered with 404. The handler gets an Error with code
        // 404, together with a JSON body whose "error" field is 404.
        send(2, "missing", handler);
        GameRun.await(() -> result[0] != null);
        assertEquals(404, ((Error) result[0]).getCode());
        assertEquals(404, ((JSONObject) result[1]).getInt("error"));

        result[0] = null;
        send(2, "plain", handler);
        GameRun.await(() -> result[0] != null);
        // A 200 reply whose body is not JSON still goes to onFailure, with the PARSE_ERROR code.
        assertEquals(ErrorMap.PARSE_ERROR.getCode(), ((Error) result[0]).getCode());
    }

    @Test
    public void aReplyWithNoBodyIsASuccessWithAnEmptyBody() throws Exception {
        // A 204 with an empty body reaches a plain AsyncResponseHandler's onSuccess as "" rather
        // than null, which is what ends the await below.
        server.route("GET", "/none", false, request -> new PlatformServer.Response(204, ""));
        final String[] body = new String[1];
        send(2, "none", new AsyncResponseHandler() {
            @Override
            public void onSuccess(String response) {
                body[0] = response;
            }
        });
        GameRun.await(() -> body[0] != null);
        assertEquals("", body[0]);
    }
}
