/*
 * Drives the login, logout, user upgrade and community web dialogs end to end against a
 * PlatformServer from GameRun, with ShadowJniRalnevan recording what reaches the native game.
 * setUp starts the server and game, initializes it, clears the native log and subscribes posted to
 * UserLogin and UserGradeUpgrade. tearDown removes those observers and stops the server, so each
 * test starts with its own server and an empty posted list. Each test opens a dialog and plays its
 * page through WebPage's open, answer and close calls. It then checks stored credentials, posted
 * notifications and the recorded completions.
 */
package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.notification.AuthNotifications;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.social.common.Auth;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.ww.android.network.auth.OAuthCredentials;
import com.ralnevan.ww.android.social.community.CommunityButton;
import com.ralnevan.ww.android.ui.mobageweb.WebPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import platformserver.PlatformServer;

/** The game's web dialogs: login, logout, user upgrade and community, the page played by the test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJniRalnevan.class)
public class WebDialogsTest {
    private PlatformServer server;
    private CarFabricBox2D activity;
    /**
     * Notifications delivered to the observers registered in setUp, in arrival order.
     */
    private final List<Notification> posted = new ArrayList<Notification>();
    /**
     * Observers returned by addObserver, kept so tearDown can remove exactly these.
     */
    private final List<Observer> observers = new ArrayList<Observer>();
    /**
     * Statuses passed to completion callbacks that the tests hand in directly.
     */
    private final List<Object> results = new ArrayList<Object>();

    @Before
    public void setUp() {
        server = GameRun.server();
        activity = GameRun.start().get();
        GameRun.initialize();
        ShadowJniRalnevan.reset();
        // Only these two names are observed, so posted holds logins and grade upgrades and nothing
        // else.
        for (String name : new String[] { "UserLogin", "UserGradeUpgrade" }) {
            observers.add(NotificationCenter.__private.getInstance().addObserver(name, posted::add));
        }
    }

    @After
    public void tearDown() {
        for (Observer observer : observers) {
            NotificationCenter.__private.getInstance().removeObserver(observer);
        }
        server.stop();
    }

    /**
     * Credentials object for the application, used to read back the values the page saved.
     */
    private static OAuthCredentials credentials() {
        return OAuthCredentials.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginSavesTheCredentialsPostsUserLoginAndCompletesToTheGame() throws Exception {
        // The test signs in as 1001 first, and the page then saves 1002; the stored credentials
        // must end up with 1002's values.
        GameRun.signIn(server, "1001");
        String authToken = UUID.randomUUID().toString();
        // The call returns true and shows the login page, and its completion for callback 7 waits
        // until the page closes.
        assertTrue(jniRalnevan.executeLoginWithKeysJNI("key", "value", 7L));
        WebPage page = WebPage.shown();
        assertTrue(page.url(), page.url().startsWith("https://sandbox.web.gameplatform.example/login/mwcf-app/"));
        page.open("saveAuthCredential", "1", "userId=1002&grade=2&nickname=mechanic&authToken=" + authToken
                + "&oauthToken=ot-1002&oauthSecret=os-1002&oauth2Token=bt-1002").answer("1", "200");
        // Saving credentials posts exactly one UserLogin and stores each field of the query string
        // under its matching getter.
        assertEquals(1, posted.size());
        assertEquals("UserLogin", posted.get(0).name());
        assertEquals(Arrays.asList("1002", "2", "mechanic", authToken, "ot-1002", "os-1002", "bt-1002"),
                Arrays.asList(credentials().getUserId(), credentials().getUserGrade(), credentials().getNickname(),
                        credentials().getAuthToken(), credentials().getToken(), credentials().getTokenSecret(),
                        credentials().getAccessToken()));
        // Saving alone does not complete the login; closing with status=success delivers success,
        // no error and the caller's 7L.
        assertEquals(0, ShadowJniRalnevan.count("onCompleteExecuteLoginWithKeysJNI"));
        page.close("status=success");
        assertArrayEquals(new Object[] { CancelableAPIStatus.success, null, 7L },
                ShadowJniRalnevan.last("onCompleteExecuteLoginWithKeysJNI"));
        // Later social calls go out as the user the page signed in.
        jniRalnevan.getCurrentUserJNI(3L);
        // GameRun.await waits until the asynchronous current-user request has called back, so the
        // server's last request for people/@me/@self can be inspected.
        GameRun.await(() -> ShadowJniRalnevan.count("onCompleteGetCurrentUserJNI") > 0);
        // The OAuth authorization header must carry the token the page saved, ot-1002.
        assertTrue(server.lastReceived(".*/people/@me/@self").headers.get("authorization").contains("oauth_token=\"ot-1002\""));

        // Extra login parameters are appended to the page URL as key=value pairs, and closing with
        // status=dismiss completes with cancel.
        Service.executeLoginWithParams(activity, Arrays.asList("from"), Arrays.asList("garage"), (status, error) -> results.add(status));
        page = WebPage.shown();
        assertTrue(page.url(), page.url().matches("https://.*/login/.*&from=garage"));
        page.close("status=dismiss");
        assertEquals(Arrays.asList(CancelableAPIStatus.cancel), results);
    }

    @Test
    public void logoutPostsUserLogoutThatTheGameHears() {
        Service.executeLogout(activity, (status, error) -> results.add(status));
        WebPage page = WebPage.shown();
        assertTrue(page.url(), page.url().contains("/logout/"));
        // onLogOutUser is not recorded while the page is open; it appears after the page closes
        // with success, alongside SimpleAPIStatus.success for the caller.
        assertEquals(0, ShadowJniRalnevan.count("onLogOutUser"));
        page.close("status=success");
        assertEquals(Arrays.asList(SimpleAPIStatus.success), results);
        assertTrue(ShadowJniRalnevan.count("onLogOutUser") > 0);
    }

    @Test
    public void userUpgradePostsUserGradeUpgradeThatTheGameHears() throws Exception {
        GameRun.signIn(server, "1001");
        assertTrue(jniRalnevan.executeUserUpgradeJNI(9L));
        WebPage page = WebPage.shown();
        assertTrue(page.url(), page.url().contains("/userUpgrade/"));
        // Saving a new grade and nickname for the same user posts one UserGradeUpgrade with
        // previous values racer and 1 and current values racer2 and 2. The game hears
        // onUserGradeUpgrade before the page closes.
        page.open("saveAuthCredential", "1", "userId=1001&grade=2&nickname=racer2").answer("1", "200");
        AuthNotifications.UserGradeUpgrade upgrade = (AuthNotifications.UserGradeUpgrade) posted.get(0);
        assertEquals(Arrays.asList("racer", 1, "racer2", 2), Arrays.asList(upgrade.getPreviousNickname(),
                upgrade.getPreviousGrade(), upgrade.getCurrentNickname(), upgrade.getCurrentGrade()));
        assertEquals(1, posted.size());
        assertTrue(ShadowJniRalnevan.count("onUserGradeUpgrade") > 0);
        page.close("status=success");
        assertArrayEquals(new Object[] { CancelableAPIStatus.success, null, 9L },
                ShadowJniRalnevan.last("onCompleteExecuteUserUpgradeJNI"));

        // Upgrade parameters are appended to the page URL the same way as login ones, here
        // offer=gold, and dismissing the page yields cancel.
        Auth.executeUserUpgradeWithParams(activity, Arrays.asList("offer"), Arrays.asList("gold"), (status, error) -> results.add(status));
        page = WebPage.shown();
        assertTrue(page.url(), page.url().matches("https://.*/userUpgrade/.*&offer=gold"));
        page.close("status=dismiss");
        assertEquals(Arrays.asList(CancelableAPIStatus.cancel), results);
    }

    @Test
    public void communityOpensFromTheGameAndFromItsButton() {
        jniRalnevan.RalnevanShowCommunityUI();
        WebPage page = WebPage.shown();
        assertTrue(page.url(), page.url().contains("/community/"));
        page.close("status=dismiss");

        // The button is added on the main looper, so the test idles before searching the decor
        // view. Its first child is the ImageButton whose click opens the community page.
        Service.showCommunityButton(activity, Service.Gravity.BOTTOM_RIGHT, "blue");
        GameRun.idle();
        CommunityButton button = find(activity.getWindow().getDecorView());
        assertEquals(View.VISIBLE, button.getVisibility());
        ((ImageButton) button.getChildAt(0)).performClick();
        page = WebPage.shown();
        assertTrue(page.url(), page.url().contains("/community/"));
        page.close("status=dismiss");
        // Hiding keeps the button attached but makes it INVISIBLE rather than GONE.
        Service.hideCommunityButton(activity);
        GameRun.idle();
        assertEquals(View.INVISIBLE, button.getVisibility());
    }

    /**
     * Depth-first search of the view tree that returns the first CommunityButton found, or null.
     * For a view that is not a ViewGroup, the loop condition fails at once.
     */
    private static CommunityButton find(View view) {
        if (view instanceof CommunityButton) {
            return (CommunityButton) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CommunityButton found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
