/*
 * Exercises the social entry points of jniRalnevan end to end. Each test calls a JNI method, waits
 * for the matching completion callback recorded by ShadowJniRalnevan, then checks the callback's
 * arguments and what the PlatformServer stored or received. setUp starts the server and game,
 * initializes, signs in user 1001 and clears recorded callbacks, so every test acts as that
 * player; tearDown stops the server. Callback arguments are read by position: index 0 is the
 * status, 1 the error, 2 the result, and a later index echoes the request number the test passed
 * last.
 */
package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.Score;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.ServerError;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import platformserver.PlatformServer;

/** The social jobs the game calls through jniRalnevan, against the platform server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJniRalnevan.class)
public class JniRalnevanSocialTest {
    private PlatformServer server;

    @Before
    public void setUp() {
        server = GameRun.server();
        GameRun.start();
        GameRun.initialize();
        GameRun.signIn(server, "1001");
        // Clearing after sign-in keeps any callback recorded during start-up or sign-in from
        // satisfying a test's first wait.
        ShadowJniRalnevan.reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the native callback and gives its arguments. */
    private static Object[] answer(String callback) {
        // Blocks until at least one call of this callback is recorded; only the most recent call's
        // arguments are returned.
        GameRun.await(() -> ShadowJniRalnevan.count(callback) > 0);
        Object[] args = ShadowJniRalnevan.last(callback);
        // Resetting lets a second answer() for the same callback, as in the paging test, wait for
        // a new call instead of returning this one at once.
        ShadowJniRalnevan.reset();
        return args;
    }

    private static GameLeaderboard speed() throws Exception {
        // Builds the board locally from JSON rather than fetching it; the calls below only need
        // its id, lb-speed.
        return new GameLeaderboard(new JSONObject().put("id", "lb-speed").put("defaultScore", 0));
    }

    @Test
    public void authorizeTokenGetsTheVerifierTheServerKept() throws Exception {
        jniRalnevan.authorizeTokenJNI("request-token", 7);
        Object[] args = answer("onCompleteAuthorizeTokenJNI");
        assertEquals(SimpleAPIStatus.success, args[0]);
        // The verifier handed back must be the one the server recorded for this request token
        // under authorized_tokens.
        assertEquals(server.store().getJSONObject("authorized_tokens").getJSONObject("request-token")
                .getString("oauth_verifier"), args[2]);
        assertEquals(7L, args[3]);
        // The authorize request must carry authorize=1; the server answers 400 without it, as the
        // error test shows.
        assertEquals("1", server.lastReceived(".*/oauth/authorize/@app").query.get("authorize"));
    }

    @Test
    public void getCurrentUserIsTheSignedInPlayer() {
        // A true return means the request was started; the result arrives only through the
        // callback.
        assertTrue(jniRalnevan.getCurrentUserJNI(3));
        Object[] args = answer("onCompleteGetCurrentUserJNI");
        assertEquals(SimpleAPIStatus.success, args[0]);
        User user = (User) args[2];
        assertEquals("1001", user.getId());
        assertEquals("racer", user.getNickname());
        assertTrue(user.isHasApp());
        assertEquals(20, user.getAge());
    }

    @Test
    public void getUserForIdFindsThatUser() {
        assertTrue(jniRalnevan.getUserForIdJNI("1003", 4));
        Object[] args = answer("onCompleteGetUserForIdJNI");
        User user = (User) args[2];
        assertEquals("tuner", user.getNickname());
        assertFalse(user.isHasApp());
        assertTrue(user.getIsAgeRestricted());
    }

    @Test
    public void getUsersForIdsFindsEach() {
        // Ids go in as an Object array of strings, and the users come back in the same order as
        // requested.
        assertTrue(jniRalnevan.getUsersForIdJNI(new Object[] { "1002", "1003" }, 5));
        Object[] users = (Object[]) answer("onCompleteGetUsersForIdJNI")[2];
        assertEquals(2, users.length);
        assertEquals("mechanic", ((User) users[0]).getNickname());
        assertEquals("tuner", ((User) users[1]).getNickname());
        // Both ids are joined with a comma into one path, so a single request fetches every user.
        assertEquals("/social/api/people/1002,1003/@self", server.lastReceived(".*/people/.*").path);
    }

    @Test
    public void getAllLeaderboardsListsTheApps() {
        assertTrue(jniRalnevan.getAllLeaderboardsJNI(1));
        Object[] boards = (Object[]) answer("onCompleteGetAllLeaderboardsJNI")[2];
        assertEquals(2, boards.length);
        assertEquals("lb-speed", ((GameLeaderboard) boards[0]).getId());
        assertEquals("Cars built", ((GameLeaderboard) boards[1]).getTitle());
    }

    @Test
    public void getLeaderboardForIdGivesThatBoard() {
        assertTrue(jniRalnevan.getLeaderboardForIdJNI("lb-cars", 2));
        GameLeaderboard board = (GameLeaderboard) answer("onCompleteGetLeaderboardForIdJNI")[2];
        assertEquals("lb-cars", board.getId());
        assertEquals("Cars built", board.getTitle());
    }

    @Test
    public void getScoreForLeaderboardGivesThePlayersScoreAndRank() throws Exception {
        // Only the id is set on this user, which is all the score lookup needs.
        User tuner = User.createFromJson(new JSONObject().put("id", "1003"));
        assertTrue(jniRalnevan.getScoreForLeaderboardIdJNI(speed(), tuner, 6));
        Score score = (Score) answer("onCompleteGetScoreForLeaderboardIdJNI")[2];
        assertEquals(240.0, score.getScoreValue(), 0);
        assertEquals(1, score.getRank());
    }

    @Test
    public void getScoresServesThePageAskedFor() throws Exception {
        // Start is a 1-based rank and count a page size: start 1, count 2 gives ranks 1 and 2
        // (1003, then 1001); start 3, count 2 gives only 1002 at rank 3, so the board holds three
        // scores.
        assertTrue(jniRalnevan.getScoresForLeaderboardIdJNI(speed(), 1, 2, 8));
        Object[] first = (Object[]) answer("onCompleteGetScoresJNI")[2];
        assertEquals(2, first.length);
        assertEquals("1003", ((Score) first[0]).getUserId());
        assertEquals("1001", ((Score) first[1]).getUserId());

        assertTrue(jniRalnevan.getScoresForLeaderboardIdJNI(speed(), 3, 2, 8));
        Object[] second = (Object[]) answer("onCompleteGetScoresJNI")[2];
        assertEquals(1, second.length);
        assertEquals("1002", ((Score) second[0]).getUserId());
        assertEquals(3, ((Score) second[0]).getRank());
    }

    @Test
    public void updateCurrentUserScoreStoresItAndRanksIt() throws Exception {
        // A score of 300 for 1001 ranks first, above the 240 that tops the board before the
        // update; args[4] echoes the last argument, 10.
        assertTrue(jniRalnevan.updateCurrentUserScoreForLeaderboardJNI(speed(), 300, 9, 10));
        Object[] args = answer("onCompleteUpdateCurrentUserScoreForLeaderboardJNI");
        assertEquals(SimpleAPIStatus.success, args[0]);
        assertEquals(1, ((Score) args[2]).getRank());
        assertEquals(10L, args[4]);
        // The server keeps scores in a map from user id to value inside the first leaderboard
        // entry.
        assertEquals(300, server.store().getJSONArray("leaderboards").getJSONObject(0).getJSONObject("scores").getInt("1001"));
    }

    @Test
    public void sendToUserIdSendsThePayloadToThatUser() throws Exception {
        assertTrue(jniRalnevan.sendToUserIdJNI("1002", "Your car is built", 2, "horn", "garage", "plain", "icon.png", 11));
        Object[] args = answer("onCompleteSendToUserIdJNI");
        assertEquals(SimpleAPIStatus.success, args[0]);
        JSONObject sent = server.store().getJSONArray("remote_notifications").getJSONObject(0);
        assertEquals("1001", sent.getString("from"));
        assertEquals("1002", sent.getString("to"));
        assertEquals("Your car is built", sent.getJSONObject("payload").getString("message"));
    }

    @Test
    public void sendToUserIdSendsNothingWhenTheLookupFindsNobody() {
        // User 9999 doesn't exist, so the send fails at the user lookup and no notification
        // request follows.
        assertTrue(jniRalnevan.sendToUserIdJNI("9999", "Hello", 0, "", "", "", "", 12));
        assertEquals(SimpleAPIStatus.error, answer("onCompleteSendToUserIdJNI")[0]);
        assertNull(server.lastReceived(".*/remote_notification/.*"));
    }

    @Test
    public void setRemoteNotificationsEnabledStoresTheFlag() throws Exception {
        // No callback is awaited for this call, so the test waits until the server's store shows
        // the flag; disabling is sent as a DELETE.
        jniRalnevan.setRemoteNotificationsEnabledJNI(false);
        GameRun.await(() -> server.store().has("remote_notifications_enabled"));
        assertFalse(server.store().getJSONObject("remote_notifications_enabled").getBoolean("1001"));
        assertEquals("DELETE", server.lastReceived(".*/remote_notification/@me/@self/@app").method);
    }

    @Test
    public void invalidArgumentsAreAnsweredAtOnceWithoutARequest() throws Exception {
        // Null and empty arguments are rejected before any request, and the callback fires during
        // the call, so last() is read without waiting.
        jniRalnevan.authorizeTokenJNI(null, 1);
        jniRalnevan.getUserForIdJNI(null, 2);
        jniRalnevan.getLeaderboardForIdJNI("", 3);
        jniRalnevan.getScoresForLeaderboardIdJNI(null, 1, 10, 4);
        jniRalnevan.getScoreForLeaderboardIdJNI(speed(), null, 5);
        for (String callback : new String[] { "onCompleteAuthorizeTokenJNI", "onCompleteGetUserForIdJNI",
                "onCompleteGetLeaderboardForIdJNI", "onCompleteGetScoresJNI", "onCompleteGetScoreForLeaderboardIdJNI" }) {
            Object[] args = ShadowJniRalnevan.last(callback);
            assertEquals(callback, SimpleAPIStatus.error, args[0]);
            assertEquals(callback, ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT.getCode(), ((Error) args[1]).getCode());
        }
        // An empty id array is not an error: the callback gets an empty result array.
        jniRalnevan.getUsersForIdJNI(new Object[0], 6);
        assertEquals(0, ((Object[]) ShadowJniRalnevan.last("onCompleteGetUsersForIdJNI")[2]).length);
        // With a null board the update returns false instead of reporting through a callback.
        assertFalse(jniRalnevan.updateCurrentUserScoreForLeaderboardJNI(null, 1, 7, 8));
        // None of the calls above reached any /social/ path on the server.
        assertNull(server.lastReceived("/social/.*"));
    }

    @Test
    public void serverErrorBodiesBecomeTheSdksErrors() throws Exception {
        // An unknown board id yields a ServerError carrying the HTTP status and the server's
        // message.
        jniRalnevan.getLeaderboardForIdJNI("lb-none", 1);
        Error notFound = (Error) answer("onCompleteGetLeaderboardForIdJNI")[1];
        assertTrue(notFound instanceof ServerError);
        assertEquals(404, notFound.getCode());
        assertTrue(notFound.getDescription().contains("No leaderboard lb-none"));

        // Unlike null, an empty token is not rejected locally; it reaches the server, whose 400
        // body becomes the error description.
        jniRalnevan.authorizeTokenJNI("", 2);
        Error refused = (Error) answer("onCompleteAuthorizeTokenJNI")[1];
        assertEquals(400, refused.getCode());
        assertEquals("authorize=1 and an oauth_token are needed", refused.getDescription());

        // After the signed-in user's tokens are rotated, the session's old credentials fail, and
        // the SDK reports its UNAUTHORIZED code.
        server.rotateTokens(server.user("1001"));
        jniRalnevan.authorizeTokenJNI("request-token", 3);
        assertEquals(ErrorMap.UNAUTHORIZED.getCode(), ((Error) answer("onCompleteAuthorizeTokenJNI")[1]).getCode());
    }
}
