/*
 * Drives the social facades end to end against a local PlatformServer, then checks both what each
 * callback receives and what the server's store holds afterwards. setUp runs four steps in a fixed
 * order: it starts the server, launches the activity, initialises the SDK and stores user 1001's
 * credentials, so requests reach the server's URL as that user. Each callback records the
 * arguments it cares about through keep into the shared result field. answer pumps the main looper
 * until that field is set and then clears it, so each later call in the same test starts again
 * from null.
 */
package com.ralnevan.global.android.social.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android.GameRun;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platformserver.PlatformServer;

/** The social jobs the game reaches only through the facades, against the platform server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocialFacadeTest {
    /**
     * setUp makes a freshly seeded server for each test and tearDown stops it, so one test's store
     * changes do not carry into the next test.
     */
    private PlatformServer server;
    /** What the last callback was given. */
    private Object[] result;

    @Before
    public void setUp() {
        // This has to come before initialize, because server() writes the system property holding
        // the server URL that the SDK is initialised against.
        server = GameRun.server();
        GameRun.start();
        GameRun.initialize();
        // Signing in stores user 1001's tokens, which is why the store assertions below look under
        // the key "1001".
        GameRun.signIn(server, "1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Every callback in this class funnels into keep, so each test picks which arguments land at
     * which index of result.
     */
    private void keep(Object... values) {
        result = values;
    }

    /** Waits for the callback and gives what it was given. */
    private Object[] answer() {
        // The answer may be posted from the HTTP pool. await idles and sleeps in 20 ms steps until
        // keep has run, and gives up after 500 rounds.
        GameRun.await(() -> result != null);
        Object[] values = result;
        // Clearing result lets a second call in the same test wait for its own callback instead of
        // returning the previous values.
        result = null;
        return values;
    }

    @Test
    public void getLeaderboardsGivesEachAskedFor() {
        // Only status and boards are kept, so index 0 is the status and index 1 is the list. The
        // checks expect the boards in the order their ids were asked for.
        Leaderboard.getLeaderboards(Arrays.asList("lb-cars", "lb-speed"), (status, error, boards) -> keep(status, boards));
        Object[] values = answer();
        assertEquals(SimpleAPIStatus.success, values[0]);
        List<?> boards = (List<?>) values[1];
        assertEquals(2, boards.size());
        assertEquals("lb-cars", ((GameLeaderboard) boards.get(0)).getId());
        assertEquals("Top speed", ((GameLeaderboard) boards.get(1)).getTitle());
    }

    @Test
    public void deleteCurrentUserScoreRemovesIt() throws Exception {
        // A leaderboard built from JSON holding only an id is enough for this call.
        Leaderboard.deleteCurrentUserScore(new GameLeaderboard(new JSONObject().put("id", "lb-speed")), (status, error) -> keep(status));
        assertEquals(SimpleAPIStatus.success, answer()[0]);
        // The check reads the scores of the first leaderboard in the store and expects user 1001's
        // entry to be gone.
        assertFalse(server.store().getJSONArray("leaderboards").getJSONObject(0).getJSONObject("scores").has("1001"));
    }

    @Test
    public void getRemoteNotificationsEnabledReadsTheUsersFlag() throws Exception {
        // Both users get a flag, and only 1001's is false, so a false answer can only come from
        // the signed-in user's own entry.
        server.store().put("remote_notifications_enabled", new JSONObject().put("1001", false).put("1002", true));
        RemoteNotification.getRemoteNotificationsEnabled((status, error, enabled) -> keep(status, enabled));
        assertEquals(Arrays.asList(SimpleAPIStatus.success, false), Arrays.asList(answer()));
    }

    @Test
    public void appdataIsKeptPerUser() throws Exception {
        // The non-ASCII owner value checks that text comes back unchanged through the request, the
        // store and the later read.
        Appdata.updateEntries(Arrays.asList("garage", "colour", "owner"), Arrays.asList("3", "red", "Škoda Ťuk"), (status, error, keys) -> keep(status));
        assertEquals(SimpleAPIStatus.success, answer()[0]);
        assertEquals("red", server.store().getJSONObject("appdata").getJSONObject("1001").getString("colour"));

        Appdata.getEntries(Collections.singletonList("owner"), (status, error, keys, values) -> keep(keys, values));
        // getEntries answers with the keys and their values as two parallel lists, here one key
        // and one value.
        assertEquals(Arrays.asList(Arrays.asList("owner"), Arrays.asList("Škoda Ťuk")), Arrays.asList(answer()));

        Appdata.deleteEntries(Collections.singletonList("garage"), (status, error, keys) -> keep(status, keys));
        // The delete answers with the keys it removed, and the store then no longer holds "garage"
        // for user 1001.
        assertEquals(Arrays.asList(SimpleAPIStatus.success, Arrays.asList("garage")), Arrays.asList(answer()));
        assertFalse(server.store().getJSONObject("appdata").getJSONObject("1001").has("garage"));
    }

    @Test
    public void checkProfanityTellsProfaneTextFromClean() {
        // Mixed-case text must still be judged profane, while a plain sentence is not.
        Profanity.checkProfanity("What the Heck", (status, error, profane) -> keep(status, profane));
        assertEquals(Arrays.asList(SimpleAPIStatus.success, true), Arrays.asList(answer()));
        Profanity.checkProfanity("A clean lap", (status, error, profane) -> keep(status, profane));
        assertEquals(Arrays.asList(SimpleAPIStatus.success, false), Arrays.asList(answer()));
    }

    @Test
    public void invalidArgumentsAreAnsweredAtOnceWithoutARequest() {
        // assertInvalid reads result without waiting, so each of these callbacks has to run before
        // the call returns. If one ran later, result would still be null there.
        Leaderboard.getLeaderboards(null, (status, error, boards) -> keep(status, error, boards));
        assertInvalid(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
        Leaderboard.deleteCurrentUserScore(null, (status, error) -> keep(status, error));
        assertInvalid(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
        // Two keys but only one value make the argument lists mismatched.
        Appdata.updateEntries(Arrays.asList("garage", "colour"), Arrays.asList("3"), (status, error, keys) -> keep(status, error, keys));
        assertInvalid(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
        // Empty text is reported as a missing argument, not an invalid one.
        Profanity.checkProfanity("", (status, error, profane) -> keep(status, error, profane));
        assertInvalid(ErrorMap.COMMON_APIMETHOD_MISSING_ARGUMENT);
        // No request matching /social/ reached the server, so every rejection happened on the
        // client.
        assertNull(server.lastReceived("/social/.*"));
    }

    /**
     * Expects the status at index 0 and an Error at index 1, then clears result for the next
     * synchronous check.
     */
    private void assertInvalid(ErrorMap expected) {
        assertEquals(SimpleAPIStatus.error, result[0]);
        assertEquals(expected.getCode(), ((Error) result[1]).getCode());
        result = null;
    }
}
