/*
 * Exercises jniFacebook's static and instance entry points under Robolectric, with
 * ShadowJniFacebook recording each callback to the game as a list whose first element is the
 * callback name. Tests read those records in order through ShadowJniFacebook.next. A test
 * therefore has to consume records it does not check, such as the login record after autorizeJNI,
 * before asserting on the next one. setUp clears the static active Session, the permission-check
 * counter and the records. tearDown resets the AsyncTask executor that one test replaces.
 */
package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.Request;
import com.facebook.Session;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJniFacebook.class)
public class JniFacebookTest {
    /**
     * One day in milliseconds, 86,400,000, used to bound the token expiry.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void setUp() {
        GameRun.start();
        // The active session is static, so it is cleared to make each test start logged out.
        Session.setActiveSession(null);
        jniFacebook.mCountCheckPermissions = 0;
        ShadowJniFacebook.calls.clear();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Builds an expected record in the same shape ShadowJniFacebook stores: the name first, then
     * the callback arguments.
     */
    private static List<Object> call(Object... values) {
        return Arrays.asList(values);
    }

    /**
     * Consumes the next record, checks its name and parses its second element as the JSON answer.
     */
    private static JSONObject response(String name) throws Exception {
        List<Object> call = ShadowJniFacebook.next();
        assertEquals(name, call.get(0));
        return new JSONObject((String) call.get(1));
    }

    @Test
    public void loginOpensASessionAndLogoutClosesIt() throws Exception {
        assertTrue(jniFacebook.autorizeJNI(true));
        // In these records the second element follows the autorizeJNI argument, and the third is
        // true on login and false on logout.
        assertEquals(call("login", true, true), ShadowJniFacebook.next());
        assertTrue(jniFacebook.isSessionValid());
        // A new session's access token is 32 lowercase hex characters.
        assertTrue(jniFacebook.getAccessToken().matches("[0-9a-f]{32}"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_id), jniFacebook.getAppId());
        long expire = jniFacebook.getExpire() - System.currentTimeMillis();
        // getExpire is an absolute time in milliseconds. With a 60-day token, the time left just
        // after login is above 59 days and at most 60.
        assertTrue(expire > 59 * DAY && expire <= 60 * DAY);

        assertTrue(jniFacebook.logoutJNI());
        assertEquals(call("login", true, false), ShadowJniFacebook.next());
        assertFalse(jniFacebook.isSessionValid());
        // After logout the getters fall back to an empty token and an expiry of zero.
        assertEquals("", jniFacebook.getAccessToken());
        assertEquals(0, jniFacebook.getExpire());
    }

    @Test
    public void aSilentLoginAndGetSessionReopenFromTheCachedToken() throws Exception {
        jniFacebook.autorizeJNI(true);
        ShadowJniFacebook.next();
        String token = jniFacebook.getAccessToken();
        // Dropping the active session keeps the cached token, so the silent login that follows
        // reopens with the same token.
        Session.setActiveSession(null);
        assertTrue(jniFacebook.autorizeJNI(false));
        assertEquals(call("login", false, true), ShadowJniFacebook.next());
        assertEquals(token, jniFacebook.getAccessToken());

        Session closed = Session.getActiveSession();
        // Closing makes isSessionValid false, but reading the active session afterwards yields an
        // opened one that still carries the cached token.
        closed.close();
        assertFalse(jniFacebook.isSessionValid());
        assertTrue(Session.getActiveSession().isOpened());
        assertEquals(token, jniFacebook.getAccessToken());
    }

    @Test
    public void writePermissionsAreAskedForOnce() throws Exception {
        jniFacebook.autorizeJNI(true);
        ShadowJniFacebook.next();
        String token = jniFacebook.getAccessToken();
        // The write-permission request goes through a login, gets both publish permissions and a
        // new token. Asking again once they are held returns false.
        assertTrue(jniFacebook.requestWritePermissions());
        assertEquals(call("login", true, true), ShadowJniFacebook.next());
        assertTrue(Session.getActiveSession().getPermissions().containsAll(Arrays.asList("publish_actions", "publish_stream")));
        assertFalse(token.equals(jniFacebook.getAccessToken()));
        assertFalse(jniFacebook.requestWritePermissions());

        // setPermissions adds the given permission to the active session.
        jniFacebook.setPermissions(Arrays.asList("user_friends"));
        assertTrue(Session.getActiveSession().getPermissions().contains("user_friends"));
    }

    @Test
    public void graphPathAndMethodNameAnswerFromWhatWasSent() throws Exception {
        jniFacebook.autorizeJNI(true);
        ShadowJniFacebook.next();
        // Graph and method requests are instance calls, and their answers come back as "graphPath"
        // and "methodName" records.
        jniFacebook fb = new jniFacebook(0);
        // The POST answers with a string id. A later GET on the same path lists the posted object
        // with that id and with app_id set to jniFacebook.mAppId instead of the "x" that was sent.
        assertTrue(fb.runForGraphPathJNI("/me/cars", new JSONObject("{\"message\":\"New car\",\"app_id\":\"x\"}"), "POST"));
        Object id = response("graphPath").get("id");
        assertTrue(id instanceof String);
        fb.runForGraphPathJNI("/me/cars", "GET");
        JSONObject car = response("graphPath").getJSONArray("data").getJSONObject(0);
        assertEquals("New car", car.getString("message"));
        assertEquals(jniFacebook.mAppId, car.getString("app_id"));
        assertEquals(id, car.get("id"));

        // A method-name POST stores the query, and the later GET lists it under "q".
        fb.runForMethodNameJNI("friends", new JSONObject("{\"query\":\"SELECT uid FROM user\"}"), "POST");
        assertTrue(response("methodName").has("id"));
        fb.runForMethodNameJNI("friends", "GET");
        JSONObject query = response("methodName").getJSONArray("data").getJSONObject(0);
        assertEquals("SELECT uid FROM user", query.getString("q"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fractionalNumbersInAGraphAnswerAreQuotedWhole() throws Exception {
        jniFacebook.autorizeJNI(true);
        ShadowJniFacebook.next();
        // Request.sGraph is a static map from graph path to its stored JSONArray, written here
        // directly to seed an answer.
        Field graph = Request.class.getDeclaredField("sGraph");
        graph.setAccessible(true);
        ((Map<String, JSONArray>) graph.get(null)).put("/me/laps", new JSONArray("[{\"time\":61.25,\"gap\":1.0E-4}]"));
        new jniFacebook(0).runForGraphPathJNI("/me/laps", "GET");
        JSONObject lap = response("graphPath").getJSONArray("data").getJSONObject(0);
        // Fractional numbers come back as strings holding their double text, so 61.25 becomes
        // "61.25" and 0.0001 becomes "1.0E-4".
        assertEquals("61.25", lap.get("time"));
        assertEquals("1.0E-4", lap.get("gap"));
    }

    @Test
    public void aRequestWhoseSessionClosesBeforeItRunsReportsAnError() throws Exception {
        final List<Runnable> held = new ArrayList<Runnable>();
        // Holding the task, instead of running it, lets the test log out before the request
        // executes.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable command) {
                held.add(command);
            }
        });
        jniFacebook.autorizeJNI(true);
        ShadowJniFacebook.next();
        new jniFacebook(0).runForGraphPathJNI("/me", "GET");
        jniFacebook.logoutJNI();
        // The held request runs only now, after the session was closed.
        held.get(0).run();
        // This skips the logout's login record, which was written before the request's answer.
        ShadowJniFacebook.next();
        // The request's answer is an error object whose is_error value is the string "true".
        assertEquals(call("graphPath", "{\"is_error\":\"true\"}"), ShadowJniFacebook.next());
    }

    @Test
    public void startDialogAnswersWithWhatWasSent() throws Exception {
        jniFacebook.autorizeJNI(true);
        ShadowJniFacebook.next();
        JSONObject params = new JSONObject("{\"message\":\"Race me\"}");
        assertTrue(jniFacebook.startDialogJNI("apprequests", params));
        List<Object> call = ShadowJniFacebook.next();
        // The record has four elements: the name, the sent params as JSON, a query-style answer
        // holding the message and a request id of word characters, and an empty fourth value.
        assertEquals(call("startDialog", params.toString()), call.subList(0, 2));
        assertTrue(((String) call.get(2)).contains("message=Race me"));
        assertTrue(((String) call.get(2)).matches(".*request=\\w+.*"));
        assertEquals("", call.get(3));
    }

    @Test
    public void withNoOpenSessionCallsAnswerEmptyAndNothingCallsBack() throws Exception {
        // With no cached token the silent login still returns true, but it opens no session.
        assertTrue(jniFacebook.autorizeJNI(false));
        assertEquals("", jniFacebook.getAccessToken());
        assertEquals("", jniFacebook.getAppId());
        assertEquals(0, jniFacebook.getExpire());
        assertFalse(jniFacebook.isSessionValid());
        assertFalse(jniFacebook.requestWritePermissions());
        assertTrue(jniFacebook.logoutJNI());
        jniFacebook.setPermissions(Arrays.asList("publish_actions"));
        assertTrue(new jniFacebook(0).runForGraphPathJNI("/me", "GET"));
        assertTrue(new jniFacebook(0).runForMethodNameJNI("friends", "GET"));
        assertTrue(jniFacebook.startDialogJNI("feed", new JSONObject()));
        // The 50 ms sleep and the idle give any background work time to post a record before the
        // check that none was made.
        Thread.sleep(50);
        GameRun.idle();
        assertEquals(0, ShadowJniFacebook.calls.size());
    }
}
