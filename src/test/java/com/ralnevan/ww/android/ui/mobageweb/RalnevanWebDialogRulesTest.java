/*
 * Tests RalnevanWebManager's web dialog under Robolectric. Each test starts a dialog for an Action
 * and plays its page through WebPage. It then reads what the completion callback appended to
 * results. The checks cover how a closing query maps to a DismissableAPIStatus and an error code,
 * and that a second dialog is refused while the first is being started or is showing. They also
 * cover the UI-visible notifications, the back key, load errors and the load watchdog, whose
 * network error reaches the callback only after OK is pressed on its alert.
 */
package com.ralnevan.ww.android.ui.mobageweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.notification.RalnevanNotifications;
import com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android.CarFabricBox2D;
import com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android.GameRun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import platformserver.PlatformServer;

/** The rules of the one web dialog that may run at a time, and how its result maps to a status. */
@RunWith(RobolectricTestRunner.class)
public class RalnevanWebDialogRulesTest {
    private PlatformServer server;
    private CarFabricBox2D activity;
    /**
     * The callback in start() appends two entries, the status and then the error code or null, so
     * a successful run adds success followed by null. Tests that pass their own callback add only
     * what that callback adds.
     */
    private final List<Object> results = new ArrayList<Object>();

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

    private WebPage start() {
        return start(100);
    }

    private WebPage start(int loadPercent) {
        RalnevanWebManager.start(activity, RalnevanWebManager.Action.TEST, null, (status, error, info) -> {
            results.add(status);
            results.add(error == null ? null : error.getCode());
        });
        // The load percent goes to the chrome client's onProgressChanged. 100 means fully loaded,
        // while 60 leaves the page still loading, which the watchdog tests need.
        return WebPage.shown(loadPercent);
    }

    /** The error alert shows the message of that code; OK closes it. */
    private void pressOkOnAlert(String message) {
        // The alert is posted to the UI thread, so the looper is idled before the latest alert is
        // read. The second idle lets the result that follows OK reach the callback.
        GameRun.idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(message, shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        GameRun.idle();
    }

    @Test
    public void statusMapping() {
        // These queries map as follows: success gives success with no code, and dismiss gives
        // dismiss. "error=10001" gives error 10001. An error code turns even a success into error
        // 60002. The unknown code 424242 gives UNKNOWN_ERROR, and a query without a status gives
        // INVALID_URL_RESPONSE.
        String[] pages = { "status=success", "status=dismiss", "status=error&error=10001", "status=success&error=60002",
                "status=error&error=424242", "error=" };
        for (String query : pages) {
            start().close(query);
        }
        assertEquals(Arrays.asList(DismissableAPIStatus.success, null, DismissableAPIStatus.dismiss, null,
                DismissableAPIStatus.error, 10001, DismissableAPIStatus.error, 60002,
                DismissableAPIStatus.error, ErrorMap.UNKNOWN_ERROR.getCode(),
                DismissableAPIStatus.error, ErrorMap.INVALID_URL_RESPONSE.getCode()), results);
    }

    @Test
    public void pageValuesKeepTheirEncodedCharacters() {
        List<String> values = new ArrayList<String>();
        RalnevanWebManager.start(activity, RalnevanWebManager.Action.TEST, null, (status, error, info) -> values.add(info.get("name")));
        // Each escape is decoded exactly once. The decoded "&" and "=" do not split the value into
        // more parameters, and "%2B" becomes "+" rather than a space.
        WebPage.shown().close("status=success&name=Tom%20%26%20Jerry%3D50%25%2B");
        assertEquals(Arrays.asList("Tom & Jerry=50%+"), values);
    }

    @Test
    public void securePagesLoadNoInsecureContent() {
        WebPage page = start();
        // This setting blocks plain-http content inside an https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.view.getSettings().getMixedContentMode());
        page.close("status=dismiss");
    }

    @Test
    public void aSecondStartBeforeTheFirstDialogShowsFailsAtOnce() throws Exception {
        List<Error> second = new ArrayList<Error>();
        // The game calls from its own thread, so each start posts its dialog to the UI thread.
        Thread game = new Thread(() -> {
            // Both starts run back to back on the game thread, before the UI thread has shown the
            // first dialog. The second start is still refused with UI_ACTIVITY_ALREADY_SHOWING,
            // and its callback has run by the time join returns, with no idling needed.
            RalnevanWebManager.start(activity, RalnevanWebManager.Action.TEST, null, (status, error, info) -> results.add(status));
            RalnevanWebManager.start(activity, RalnevanWebManager.Action.LOGIN, null, (status, error, info) -> second.add(error));
        });
        game.start();
        game.join();
        // This test's first callback adds only the status, so results ends as just [success].
        assertEquals(ErrorMap.UI_ACTIVITY_ALREADY_SHOWING.getCode(), second.get(0).getCode());
        WebPage.shown().close("status=success");
        assertEquals(Arrays.asList(DismissableAPIStatus.success), results);
    }

    @Test
    public void aSecondDialogWhileOneShowsFailsAtOnce() {
        WebPage page = start();
        List<Error> second = new ArrayList<Error>();
        RalnevanWebManager.start(activity, RalnevanWebManager.Action.LOGIN, null, (status, error, info) -> second.add(error));
        assertEquals(ErrorMap.UI_ACTIVITY_ALREADY_SHOWING.getCode(), second.get(0).getCode());
        // The refusal leaves the first dialog showing, and its callback has not been called.
        assertTrue(page.dialog.isShowing());
        page.close("status=success");
        assertEquals(Arrays.asList(DismissableAPIStatus.success, null), results);
    }

    @Test
    public void uiVisibleIsPostedOnShowAndClose() {
        List<Boolean> visible = new ArrayList<Boolean>();
        // The observer is removed in finally, so it does not stay in the NotificationCenter
        // instance if an assertion fails.
        Observer observer = NotificationCenter.__private.getInstance().addObserver("RalnevanUIVisible",
                n -> visible.add(((RalnevanNotifications.RalnevanUIVisible) n).getVisible()));
        try {
            WebPage page = start();
            assertEquals(Arrays.asList(true), visible);
            page.close("status=dismiss");
            assertEquals(Arrays.asList(true, false), visible);
        } finally {
            NotificationCenter.__private.getInstance().removeObserver(observer);
        }
    }

    @Test
    public void backGoesToThePageOnlyOnceItAskedForCapabilities() {
        WebPage page = start();
        String launch = page.url();
        // The page has not asked for capabilities yet, so back neither navigates nor closes the
        // dialog. After getCapabilities, back is handed to the page as the script
        // "javascript:onBackKeyDown()", and the dialog stays open.
        page.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(launch, page.url());
        assertTrue(page.dialog.isShowing());
        page.open("getCapabilities", "1", "");
        page.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:onBackKeyDown()", page.url());
        assertTrue(page.dialog.isShowing());
        page.close("status=dismiss");
    }

    @Test
    public void aPageThatFailsToLoadReportsTheNetworkAfterTheAlert() {
        WebPage page = start();
        page.open("getCapabilities", "1", "");
        // Once the page has asked for capabilities, a load error leaves the dialog open.
        shadowOf(page.view).getWebViewClient().onReceivedError(page.view, WebViewClient.ERROR_HOST_LOOKUP, "lost", page.url());
        assertTrue(page.dialog.isShowing());
        page.close("status=dismiss");
        // The first close added [dismiss, null], so results is cleared and the check below sees
        // only the second dialog's entries.
        results.clear();

        page = start();
        // With no capabilities asked for, the same error closes the dialog. Nothing is reported
        // until OK is pressed on the "Network Unavailable" alert, and then the callback gets error
        // 10002.
        shadowOf(page.view).getWebViewClient().onReceivedError(page.view, WebViewClient.ERROR_HOST_LOOKUP, "lost", page.url());
        GameRun.idle();
        assertFalse(page.dialog.isShowing());
        assertTrue(results.isEmpty());
        pressOkOnAlert("Network Unavailable");
        assertEquals(Arrays.asList(DismissableAPIStatus.error, 10002), results);
    }

    @Test
    public void theWatchdogReportsTheNetworkAloneEvenWhenItsDismissalComesFirst() {
        WebPage page = start(60);
        // Run on the UI thread, the dismissal reaches the dialog before the watchdog's own report.
        ((RalnevanWebChromeClient) shadowOf(page.view).getWebChromeClient()).new LoadTimeoutTask().run();
        // The watchdog task is run directly while the page stands at 60%. It closes the dialog,
        // and even though that dismissal comes first, results holds a single report: error 10002,
        // after OK.
        assertFalse(page.dialog.isShowing());
        pressOkOnAlert("Network Unavailable");
        assertEquals(Arrays.asList(DismissableAPIStatus.error, 10002), results);
    }

    @Test
    public void thePageIsGivenUpFifteenSecondsAfterItsLastProgressWhileItsDialogShows() throws Exception {
        // A page that closes itself before it has fully loaded leaves its dialog's watchdog behind.
        start(60).close("status=success");
        // Timeline: the first dialog's last progress is at about t=0 and the second's at about
        // t=2. The check after the sleep falls near t=15.5, past fifteen seconds for the first
        // dialog but only 13.5 seconds for the second. So the watchdog left by the first dialog
        // must not give up the second: no alert shows and the dialog is still up. The second
        // dialog's own watchdog closes it later.
        Thread.sleep(2000);
        WebPage page = start(60);
        Thread.sleep(13500);
        GameRun.idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(alert != null && alert.isShowing());
        assertTrue(page.dialog.isShowing());
        GameRun.await(() -> !page.dialog.isShowing());
        pressOkOnAlert("Network Unavailable");
        // The first dialog's success and null, then the watchdog's error 10002 for the second
        // dialog.
        assertEquals(Arrays.asList(DismissableAPIStatus.success, null, DismissableAPIStatus.error, 10002), results);
    }
}
