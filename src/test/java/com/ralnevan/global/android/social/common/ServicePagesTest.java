/*
 * Opens Service pages from a started game activity with a PlatformServer running. Each test reads
 * the page's URL from WebPage.shown and closes the page with a result string, as the page itself
 * would. The status in that string sets the callback status, and its other pairs become the
 * callback's keys and values. Other tests read the account held by OAuthCredentials, or record the
 * WebView calls made by pause and resume through the ShadowTimersWebView shadow.
 */
package com.ralnevan.global.android.social.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android.CarFabricBox2D;
import com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android.GameRun;
import com.ralnevan.ww.android.network.auth.OAuthCredentials;
import com.ralnevan.ww.android.ui.mobageweb.RalnevanWebManager;
import com.ralnevan.ww.android.ui.mobageweb.WebPage;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import platformserver.PlatformServer;

/** The Service pages besides login and community, and the Service calls that read the saved account. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServicePagesTest.ShadowTimersWebView.class)
public class ServicePagesTest {
    private PlatformServer server;
    private CarFabricBox2D activity;
    /**
     * Each callback appends its status or values here, so tests also compare the order in which
     * callbacks ran.
     */
    private final List<Object> results = new ArrayList<Object>();

    /** Records the calls that pause and resume the WebViews of the process. */
    @Implements(WebView.class)
    public static class ShadowTimersWebView extends ShadowWebView {
        /**
         * Static because Robolectric creates the shadow instances; a test clears it before use so
         * only its own calls are compared.
         */
        static final List<String> calls = new ArrayList<String>();

        @Implementation
        protected void onPause() {
            calls.add("onPause");
        }

        @Implementation
        protected void onResume() {
            calls.add("onResume");
        }

        @Implementation
        protected void pauseTimers() {
            calls.add("pauseTimers");
        }

        @Implementation
        protected void resumeTimers() {
            calls.add("resumeTimers");
        }
    }

    @Before
    public void setUp() {
        server = GameRun.server();
        activity = GameRun.start().get();
        GameRun.initialize();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void promotionsProfileCustomerRelationAndPurchaseOpenTheirPages() throws Exception {
        // The two lists pair up as query parameters, so campaign with spring gives
        // &campaign=spring in the URL.
        Service.showPromotions(activity, Arrays.asList("campaign"), Arrays.asList("spring"), (status, error) -> results.add(status));
        WebPage page = WebPage.shown();
        assertTrue(page.url(), page.url().matches("https://.*/promotions/.*&campaign=spring"));
        page.close("status=dismiss");

        User user = new User();
        user.setId("1002");
        Service.openUserProfile(activity, user);
        page = WebPage.shown();
        assertTrue(page.url(), page.url().matches("https://.*/profile/.*&userId=1002"));
        page.close("status=dismiss");

        Service.openCustomerRelationPage(activity, "faq");
        page = WebPage.shown();
        assertTrue(page.url(), page.url().matches("https://.*/customerRelation/.*&name=faq"));
        page.close("status=dismiss");

        ItemData item = ItemData.createFromJson(new JSONObject("{\"id\":\"engine-v8\",\"value\":120}"));
        Service.purchaseASCItem(activity, item, (status, error) -> results.add(status));
        page = WebPage.shown();
        assertTrue(page.url(), page.url().matches("https://.*/purchase/.*") && page.url().contains("&sku=engine-v8"));
        page.close("status=success");
        // openUserProfile with a User takes no callback, so only promotions (dismiss) and purchase
        // (success) appear here.
        assertEquals(Arrays.asList(DismissableAPIStatus.dismiss, CancelableAPIStatus.success), results);

        // The user is looked up on the server first; the profile opens only when it is found.
        Service.openUserProfile(activity, "1002", (status, error) -> results.add(status));
        // The await waits for this call's result, the third in the list. The page check below runs
        // only if RalnevanWebManager reports that it is running.
        GameRun.await(() -> results.size() == 3);
        assertNotNull(server.lastReceived(".*/people/1002/@self"));
        if (RalnevanWebManager.isRunning()) {
            page = WebPage.shown();
            assertTrue(page.url(), page.url().matches("https://.*/profile/.*&userId=1002"));
            page.close("status=dismiss");
        }
    }

    @Test
    public void syncSocialAccountAndCheckFacebookStatusAnswerWhatThePageReturns() {
        List<List<String>> lists = new ArrayList<List<String>>();
        Service.syncSocialAccountWithParams(activity, Arrays.asList("SOCIAL_ACCOUNT_TYPE"), Arrays.asList("playgame"),
                (status, error, keys, values) -> {
                    results.add(status);
                    lists.add(keys);
                    lists.add(values);
                });
        WebPage page = WebPage.shown();
        assertTrue(page.url(), page.url().matches("https://.*/syncSocialAccount/.*&SOCIAL_ACCOUNT_TYPE=playgame"));
        // Pairs other than status come back in order, so playGamePlayerId=g42 gives keys
        // [playGamePlayerId] and values [g42].
        page.close("status=success&playGamePlayerId=g42");
        assertEquals(Arrays.asList(Arrays.asList("playGamePlayerId"), Arrays.asList("g42")), lists);

        Service.checkFacebookStatus(activity, (status, error, token, uid, appScopedId) ->
                results.addAll(Arrays.asList(status, token, uid, appScopedId)));
        page = WebPage.shown();
        assertTrue(page.url(), page.url().matches("https://.*/syncSocialAccount/.*&SOCIAL_ACCOUNT_TYPE=facebook"));
        page.close("status=success&userId=1002&facebookId=77&facebookAccessToken=fbtok");
        // The first success comes from the sync call. The check call then gives success and its
        // three strings in order: user id 1002, Facebook id 77 and access token fbtok.
        assertEquals(Arrays.asList(SimpleAPIStatus.success, SimpleAPIStatus.success, "1002", "77", "fbtok"), results);
    }

    @Test
    public void socialAccountAndFacebookIdReadTheSavedCredentials() {
        GameRun.signIn(server, "1001");
        OAuthCredentials credentials = OAuthCredentials.getInstance(RuntimeEnvironment.getApplication());
        credentials.setFacebookId("77");
        credentials.setFacebookAccessToken("");
        credentials.setPlayGamePlayerId("g42");
        Service.getSocialAccount((status, error, keys, values) -> results.addAll(Arrays.asList(status, keys, values)));
        // getSocialAccount answers at once from the saved credentials, without a page. It gives
        // the user id from signIn plus the facebookId and playGamePlayerId that were set.
        assertEquals(Arrays.asList(SimpleAPIStatus.success, Arrays.asList("userId", "facebookId", "playGamePlayerId"),
                Arrays.asList("1001", "77", "g42")), results);
        results.clear();
        Service.getFacebookId((status, error, userId, facebookId) -> results.addAll(Arrays.asList(status, userId, facebookId)));
        assertEquals(Arrays.asList(SimpleAPIStatus.success, "1001", "77"), results);

        credentials.setUserId("");
        Service.getFacebookId((status, error, userId, facebookId) -> results.add(error.getCode()));
        Service.getSocialAccount((status, error, keys, values) -> results.add(error.getCode()));
        // After the clear, getFacebookId filled indexes 0 to 2, so its error code lands at 3 and
        // getSocialAccount's lands at 4. With the user id cleared, both report NO_AUTH_TOKEN.
        assertEquals(Arrays.asList(ErrorMap.NO_AUTH_TOKEN.getCode(), ErrorMap.NO_AUTH_TOKEN.getCode()), results.subList(3, 5));
    }

    @Test
    public void pauseAndResumeReachEveryWebViewsTimers() {
        ShadowTimersWebView.calls.clear();
        Service.pauseWebViewCoreThread(activity);
        Service.resumeWebViewCoreThread(activity);
        GameRun.idle();
        // The expected order is onPause and pauseTimers for the pause call, then onResume and
        // resumeTimers for the resume call. idle runs anything posted to the main looper before
        // the list is compared.
        assertEquals(Arrays.asList("onPause", "pauseTimers", "onResume", "resumeTimers"), ShadowTimersWebView.calls);
    }
}
