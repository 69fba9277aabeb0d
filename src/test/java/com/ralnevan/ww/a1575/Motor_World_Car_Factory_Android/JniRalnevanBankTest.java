package com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.ralnevan.global.android.bank.BankAnalyticsManager;
import com.ralnevan.global.android.bank.BillingItem;
import com.ralnevan.global.android.bank.Debit;
import com.ralnevan.global.android.bank.Inventory;
import com.ralnevan.global.android.bank.ItemData;
import com.ralnevan.global.android.bank.Transaction;
import com.ralnevan.global.android.bank.Transaction.TransactionState;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.global.android.util.Distribution;
import com.ralnevan.ww.android.network.auth.OAuthCredentials;
import com.ralnevan.ww.android.ui.mobageweb.RalnevanWebManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJniRalnevan.class)
public class JniRalnevanBankTest {
    /**
     * A new seeded server is made for each test and stopped in tearDown, so the 500 starting
     * balance holds at the start of every test.
     */
    private PlatformServer server;

    @Before
    public void setUp() {
        server = GameRun.server();
        GameRun.start();
        GameRun.initialize();
        GameRun.signIn(server, "1001");
        // Resetting after initialize and sign-in means the counts and last arguments come only
        // from this test's own calls.
        ShadowJniRalnevan.reset();
    }

    @After
    public void tearDown() {
        server.stop();
        // A test that leaves a web dialog open has it finished with dismiss, so the next test does
        // not find the manager still running.
        if (RalnevanWebManager.isRunning()) {
            RalnevanWebManager.finish(DismissableAPIStatus.dismiss, null, null);
        }
    }

    /**
     * Idles the main looper until the condition holds, for at most ten seconds of real time (the
     * clock of this package is Robolectric's, which stands still).
     */
    private static void until(Callable<Boolean> condition) throws Exception {
        // The condition is checked before the first sleep, so one that already holds returns at
        // once. Otherwise the loop runs up to 500 rounds of a 20 ms sleep and an idle, about ten
        // seconds.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            GameRun.idle();
        }
        // A last check after the loop turns a timeout into an assertion failure with a message.
        assertTrue("timed out waiting", condition.call());
    }

    /** Waits for the native callback and gives its arguments. */
    private static Object[] callback(String name) throws Exception {
        // Counts are reset only in setUp, so waiting again on a name already called in the same
        // test returns at once with the last arguments.
        until(() -> ShadowJniRalnevan.count(name) > 0);
        return ShadowJniRalnevan.last(name);
    }

    /** Waits for a facade callback, which puts its status in result[0] after its other values. */
    private static Object[] waitFor(Object[] result) throws Exception {
        // Every capturing callback writes the status slot last, so a non-null status means the
        // other slots are already filled.
        until(() -> result[0] != null);
        return result;
    }

    /**
     * getDeclaredField looks only at the object's own class, so the named field must be declared
     * there and not in a superclass.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The page the shown web dialog loaded. */
    private static Uri page() throws Exception {
        // Reads the latest dialog's private webView field and parses the last URL Robolectric
        // recorded as loaded into it.
        return Uri.parse(shadowOf((WebView) field(ShadowDialog.getLatestDialog(), "webView")).getLastLoadedUrl());
    }

    /** Plays the page: it opens an ngcore:// URL; gives what the page was answered, if anything. */
    private static String open(String url) throws Exception {
        // The URL goes straight to the dialog's own WebViewClient, the same path a link opened by
        // the page would take.
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView view = (WebView) field(dialog, "webView");
        ((WebViewClient) field(dialog, "webViewClient")).shouldOverrideUrlLoading(view, url);
        GameRun.idle();
        // If the SDK answered the page, this returns the javascript: URL it loaded; otherwise it
        // returns the URL that was loaded before.
        return shadowOf(view).getLastLoadedUrl();
    }

    /** What the page asks the bank server, with the player's token: a JSON answer. */
    private JSONObject asPage(String method, String path, String form) throws Exception {
        // A real HTTP request to the server, authorised with user 1001's oauth2 token in the way
        // the page's own requests would be.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "bearer " + server.user("1001").getString("oauth2_token"));
        // A body is written only when a form is given; GET and the state-changing PUTs send none.
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the scanner return the whole body as one token.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** A debit made by the debit page for the item: new, or authorized as the player confirms. */
    private Transaction pageDebit(String itemId, boolean authorized) throws Exception {
        // The POST creates a debit in state new for one unit of the item. The optional PUT moves
        // it to authorized, as the player's confirmation would.
        JSONObject debit = asPage("POST", "/bank/debit/@app", "id=" + itemId + "&quantity=1");
        if (authorized) {
            debit = asPage("PUT", "/bank/debit/@app/" + debit.getString("id") + "?state=authorized", null);
        }
        return Transaction.createFromJson(debit);
    }

    /** Plays the debit page shown: the player confirms, the page reports the transaction. */
    private String playDebitPage() throws Exception {
        // A page for a new debit carries the item id, and a page continuing one carries
        // transactionId. When the id is missing, the test makes the debit the way the page would.
        Uri page = page();
        assertTrue(page.getPath().startsWith("/debit/"));
        String id = page.getQueryParameter("transactionId");
        if (id == null) {
            id = pageDebit(page.getQueryParameter("id"), false).getId();
        }
        JSONObject debit = asPage("PUT", "/bank/debit/@app/" + id + "?state=authorized", null);
        // The closing URL passes on the transaction id and the server's published and updated
        // values, as the page would report them.
        open("ngcore://closeWebView?status=success&transactionId=" + id + "&published=" + debit.getString("published")
                + "&updated=" + debit.getString("updated"));
        return id;
    }

    /**
     * Reads the balance straight from the server's store, which changes only when a debit is
     * closed, unlike the /bank/balance answer.
     */
    private int balance() throws Exception {
        return server.store().getJSONObject("balance").getInt("1001");
    }

    @Test
    public void itemForIdAndItemsForIds() throws Exception {
        // The last argument is a callback id, handed back unchanged as a long in the callback's
        // fourth argument.
        assertTrue(jniRalnevan.bankInventoryGetItemForIdJNI("engine-v8", 7));
        Object[] args = callback("onCompleteBankInventoryGetItemForIdJNI");
        assertEquals(SimpleAPIStatus.success, args[0]);
        ItemData item = (ItemData) args[2];
        assertEquals("V8 engine", item.getName());
        assertEquals(120, item.getPrice());
        assertEquals(7L, args[3]);
        // The item request asks for exactly this field list.
        assertEquals("id,name,value,description,imageUrl,iapEnabled", server.lastReceived("/bank/inventory/.*").query.get("fields"));

        Object[] result = new Object[2];
        // The items go in before the status so that waitFor sees a filled array.
        Inventory.getItemsForIds(Arrays.asList("engine-v8", "paint-red"), (status, error, items) -> {
            result[1] = items;
            result[0] = status;
        });
        assertEquals(SimpleAPIStatus.success, waitFor(result)[0]);
        List<?> items = (List<?>) result[1];
        assertEquals(2, items.size());
        assertEquals("Red paint", ((ItemData) items.get(1)).getName());
        // Both ids travel in one request, joined by a comma in the path.
        assertEquals("/bank/inventory/@app/engine-v8,paint-red", server.lastReceived("/bank/inventory/.*").path);
    }

    @Test
    public void createAndContinueATransactionThroughTheDebitPage() throws Exception {
        jniRalnevan.bankInventoryGetItemForIdJNI("engine-v8", 7);
        Object item = callback("onCompleteBankInventoryGetItemForIdJNI")[2];
        // The callback does not come back yet: the debit page opens first, and the callback
        // follows only once the page is closed.
        assertTrue(jniRalnevan.createTransactionJNI(item, 1, "for the garage", 8));
        // A new debit's page carries the item id, not a transaction id.
        assertEquals("engine-v8", page().getQueryParameter("id"));
        String id = playDebitPage();
        Object[] args = callback("onCompleteCreateTransactionJNI");
        assertEquals(CancelableAPIStatus.success, args[0]);
        Transaction created = (Transaction) args[2];
        assertEquals(id, created.getId());
        assertEquals("for the garage", created.getComment());
        assertEquals(TransactionState.STATE_AUTHORIZED, created.getState());
        // After the success close, no web dialog is left running.
        assertTrue(!RalnevanWebManager.isRunning());

        // A debit left in state new is finished through continueTransactionJNI, whose page carries
        // its transaction id.
        Transaction left = pageDebit("paint-red", false);
        assertTrue(jniRalnevan.continueTransactionJNI(left, 9));
        assertEquals(left.getId(), page().getQueryParameter("transactionId"));
        playDebitPage();
        args = callback("onCompleteContinueTransactionJNI");
        assertEquals(CancelableAPIStatus.success, args[0]);
        assertEquals(left.getId(), ((Transaction) args[2]).getId());
        // The server confirms that the continued debit ended authorized.
        assertEquals("authorized", asPage("GET", "/bank/debit/@app/" + left.getId(), null).getString("state"));
    }

    @Test
    public void openCloseAndGetATransactionAndReadItsItems() throws Exception {
        // The debit is authorized before the native call opens it.
        Transaction transaction = pageDebit("engine-v8", true);
        assertTrue(jniRalnevan.openTransactionJNI(transaction, 1));
        Object[] args = callback("onCompleteOpenTransactionJNI");
        assertEquals(TransactionState.STATE_OPEN, ((Transaction) args[2]).getState());
        // Opening reserves the item's price: the balance answer shows 500 − 120 = 380 while the
        // stored balance is still 500.
        assertEquals(380, asPage("GET", "/bank/balance", null).getInt("balance"));
        assertEquals(500, balance());

        // The transaction passed to the close is the one the open callback returned.
        assertTrue(jniRalnevan.closeTransactionJNI(args[2], 2));
        args = callback("onCompleteCloseTransactionJNI");
        assertEquals(SimpleAPIStatus.success, args[0]);
        assertEquals(TransactionState.STATE_CLOSED, ((Transaction) args[2]).getState());
        // Closing commits the charge, so the stored balance drops to 380.
        assertEquals(380, balance());

        assertTrue(jniRalnevan.getTransactionJNI(transaction.getId(), 3));
        args = callback("onCompleteGetTransactionJNI");
        assertEquals(TransactionState.STATE_CLOSED, ((Transaction) args[2]).getState());
        // Index 0 selects the first billing item of the fetched transaction.
        BillingItem billingItem = (BillingItem) jniRalnevan.getItemTransactionJNI(args[2], 0);
        assertEquals("engine-v8", billingItem.getItem().getId());
        assertEquals(1, billingItem.getQuantity());
    }

    @Test
    public void openBankDialogShowsTheBankPage() throws Exception {
        assertTrue(jniRalnevan.openBankDialogJNI(4));
        assertTrue(RalnevanWebManager.isRunning());
        // The page path names the app id passed to initialiseRalnevanJNI in GameRun.initialize.
        assertTrue(page().getPath().startsWith("/bank/mwcf-app/"));
        // A dismiss close ends the web dialog.
        open("ngcore://closeWebView?status=dismiss");
        assertTrue(!RalnevanWebManager.isRunning());
    }

    @Test
    public void balanceButtonIsPlacedUpdatedAndShownOnTheOverlay() throws Exception {
        // The arguments are x 20, y 40, width 200 and height 60, which become the left and top
        // margins and the minimum size.
        assertTrue(jniRalnevan.getBalanceButtonJNI(20, 40, 200, 60, 5));
        Object[] args = callback("onCompleteGetBalanceButtonJNI");
        assertEquals(SimpleAPIStatus.success, args[0]);
        Button button = (Button) args[2];
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
        assertEquals(20, params.leftMargin);
        assertEquals(40, params.topMargin);
        assertEquals(200, button.getMinWidth());
        assertEquals(60, button.getMinHeight());
        // The button text is filled in asynchronously with the seeded balance of 500.
        until(() -> "500".equals(button.getText().toString()));

        jniRalnevan.showBalanceButtonJNI(button);
        GameRun.idle();
        // A shown button goes into the overlay layout, child 1 of the activity root.
        assertSame(GameRun.root(CarFabricBox2D.sCurrentActivity).getChildAt(1), button.getParent());
        // Opening a transaction posts BalanceUpdate: the shown button fetches the balance again.
        Debit.openTransaction(pageDebit("engine-v8", true), (status, error, transaction) -> { });
        // The open reserves the 120 price, so the refetched text reads 500 − 120 = 380.
        until(() -> "380".equals(button.getText().toString()));
        jniRalnevan.hideBalanceButtonJNI(button);
        GameRun.idle();
        // Hiding removes the button from its parent.
        assertNull(button.getParent());
        // A click still opens a bank page after the button is hidden.
        button.performClick();
        assertTrue(page().getPath().startsWith("/bank/"));
        open("ngcore://closeWebView?status=dismiss");

        Object[] shown = new Object[1];
        // The Service button is a different path: it adds its own container as the content view's
        // last child, not the overlay.
        Service.showBalanceButton(CarFabricBox2D.sCurrentActivity, 5, 6, 100, 50, (status, error) -> shown[0] = status);
        assertEquals(SimpleAPIStatus.success, waitFor(shown)[0]);
        GameRun.idle();
        ViewGroup content = CarFabricBox2D.sCurrentActivity.findViewById(android.R.id.content);
        View widgetButton = ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        assertEquals(5, ((RelativeLayout.LayoutParams) widgetButton.getLayoutParams()).leftMargin);
        assertEquals(View.VISIBLE, widgetButton.getVisibility());
        Service.hideBalanceButton(CarFabricBox2D.sCurrentActivity);
        GameRun.idle();
        // Hiding this one sets it INVISIBLE and leaves it in place.
        assertEquals(View.INVISIBLE, widgetButton.getVisibility());
    }

    @Test
    public void currentBalanceAndItsDetails() throws Exception {
        Object[] balance = new Object[4];
        Service.getCurrentBalance((status, error, rmt, asc, points) -> {
            balance[1] = rmt;
            balance[2] = asc;
            balance[3] = points;
            balance[0] = status;
        });
        // The array order is status, then rmt, asc and points, which must read "coin", "Coins" and
        // 500.
        assertEquals(Arrays.asList(SimpleAPIStatus.success, "coin", "Coins", 500), Arrays.asList(waitFor(balance)));

        Object[] details = new Object[5];
        // In this callback only rmt, asc and silver are kept, and the status is written last.
        Service.getCurrentBalanceDetails(20, (status, error, rmt, asc, gold, silver) -> {
            details[1] = rmt;
            details[2] = asc;
            details[3] = silver;
            details[0] = status;
        });
        assertEquals(SimpleAPIStatus.success, waitFor(details)[0]);
        assertEquals(500, details[1]);
        assertEquals("coin", details[2]);
        // The silver value is a PNG data URL.
        assertTrue(((String) details[3]).startsWith("data:image/png;base64,iVBORw0KGgo"));
    }

    @Test
    public void ascItemsAndGift() throws Exception {
        Object[] items = new Object[2];
        Service.getASCItems((status, error, list) -> {
            items[1] = list;
            items[0] = status;
        });
        assertEquals(SimpleAPIStatus.success, waitFor(items)[0]);
        List<?> list = (List<?>) items[1];
        assertEquals(2, list.size());
        ItemData coins = (ItemData) list.get(0);
        assertEquals("coins-100", coins.getId());
        assertEquals("$0.99", coins.getOriginPriceLabel());
        // The item list is requested with type credit.
        assertEquals("credit", server.lastReceived("/bank/items").query.get("type"));

        Object[] gift = new Object[3];
        Service.giftASC("WELCOME50", (status, error, asc) -> {
            gift[1] = asc;
            gift[0] = status;
        });
        // The first use of the code adds 50, so the stored balance goes from 500 to 550.
        assertEquals(Arrays.asList(SimpleAPIStatus.success, 50), Arrays.asList(waitFor(gift)).subList(0, 2));
        assertEquals(550, balance());
        Object[] again = new Object[2];
        Service.giftASC("WELCOME50", (status, error, asc) -> {
            again[1] = error;
            again[0] = status;
        });
        assertEquals(SimpleAPIStatus.error, waitFor(again)[0]);
        // Using the code again is answered with 409, and the balance stays 550.
        assertEquals(409, ((Error) again[1]).getCode());
        assertEquals(550, balance());
    }

    @Test
    public void coinPurchaseFromTheBankPage() throws Exception {
        // The page asks to buy an item with callback id cb1, and the SDK answers by loading a
        // respondToWeb call with cb1 and a code.
        String coins = "ngcore://purchaseCoin/cb1?sku=coins-100&value=100&currency=coin&price=0.99";
        jniRalnevan.openBankDialogJNI(4);
        // With the default distribution the purchase is answered with 404.
        assertTrue(open(coins).startsWith("javascript:respondToWeb(\"cb1\", \"404\""));

        // distributionName is static, so it is set to "amazon" here and restored in the finally
        // block for later tests.
        Field name = Distribution.class.getDeclaredField("distributionName");
        name.setAccessible(true);
        Object before = name.get(null);
        name.set(null, "amazon");
        try {
            // Even with that distribution, with no kept receipt and the purchase answer still
            // failing, the answer is 404.
            assertTrue(open(coins).startsWith("javascript:respondToWeb(\"cb1\", \"404\""));
            // A receipt kept from an earlier purchase is resent to the bank instead.
            RuntimeEnvironment.getApplication().getSharedPreferences("amazonBilling", 0).edit().putString("receipt",
                    "{\"user_id\":\"amazon-user\",\"purchase_token\":\"pt-1\",\"request_id\":\"rq-1\"}").commit();
            // The kept receipt credits 100 coins, 500 + 100 = 600, the answer is 205, and the
            // receipt is then removed from preferences.
            open(coins);
            WebView view = (WebView) field(ShadowDialog.getLatestDialog(), "webView");
            until(() -> shadowOf(view).getLastLoadedUrl().startsWith("javascript:respondToWeb(\"cb1\", \"205\""));
            assertEquals(600, balance());
            assertEquals("coins-100", server.lastReceived("/bank/credit").json().getJSONObject("item").getString("sku"));
            assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("amazonBilling", 0).getString("receipt", null));

            // Paid (set here alone): the new receipt is credited and a status-bar notice tells so.
            Field answer = PurchasingManager.class.getDeclaredField("answer");
            answer.setAccessible(true);
            // The static purchase answer is set to success here and set back to failed in the
            // finally block.
            answer.set(null, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL);
            try {
                open(coins);
                until(() -> shadowOf(view).getLastLoadedUrl().startsWith("javascript:respondToWeb(\"cb1\", \"200\""));
            } finally {
                answer.set(null, PurchaseResponse.PurchaseRequestStatus.FAILED);
            }
            // The new purchase credits another 100: 600 + 100 = 700.
            assertEquals(700, balance());
            android.app.Notification notice = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7001);
            assertEquals("Coins added: 100", shadowOf(notice).getContentText().toString());
        } finally {
            name.set(null, before);
        }
        // The dialog is dismissed after the distribution name has been restored.
        open("ngcore://closeWebView?status=dismiss");
    }

    @Test
    public void anExpiredSessionIsReestablishedAndTheRequestResent() throws Exception {
        // Rotating makes the stored tokens stale. The first request then fails, the SDK opens a
        // new session and resends the request.
        server.rotateTokens(server.user("1001"));
        assertTrue(jniRalnevan.bankInventoryGetItemForIdJNI("paint-red", 6));
        Object[] args = callback("onCompleteBankInventoryGetItemForIdJNI");
        assertEquals(SimpleAPIStatus.success, args[0]);
        // The new session is requested with the user's auth token, and the new oauth2 token is
        // kept in the credentials.
        assertEquals("at-1001", server.lastReceived("/session").json().getString("auth_token"));
        assertEquals(server.user("1001").getString("oauth2_token"),
                OAuthCredentials.getInstance(RuntimeEnvironment.getApplication()).getAccessToken());
        // Two inventory requests reach the server: the one that failed and the resent one.
        long sent = server.received().stream().filter(r -> r.path.startsWith("/bank/inventory/")).count();
        assertEquals(2, sent);
    }

    @Test
    public void invalidArgumentsFailAtOnce() throws Exception {
        // Each call here is invalid in its own way: a null item, an empty item id, an empty
        // transaction id, and a transaction with only an id set. Their callbacks are read below
        // without waiting, so each must run before its call returns.
        jniRalnevan.createTransactionJNI(null, 1, "", 1);
        jniRalnevan.bankInventoryGetItemForIdJNI("", 2);
        jniRalnevan.getTransactionJNI("", 3);
        Transaction empty = new Transaction();
        empty.setId("tx-1");
        jniRalnevan.continueTransactionJNI(empty, 4);
        for (String name : new String[] { "onCompleteCreateTransactionJNI", "onCompleteBankInventoryGetItemForIdJNI",
                "onCompleteGetTransactionJNI", "onCompleteContinueTransactionJNI" }) {
            Object[] args = ShadowJniRalnevan.last(name);
            // The callback name is the failure message, so a failing check shows which entry point
            // answered wrongly.
            assertEquals(name, ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT.getCode(), ((Error) args[1]).getCode());
            assertNull(args[2]);
        }
        Object[] gift = new Object[2];
        // An empty gift code is rejected as a bad request before the call returns.
        Service.giftASC("", (status, error, asc) -> {
            gift[1] = error;
            gift[0] = status;
        });
        assertEquals(ErrorMap.BAD_REQUEST.getCode(), ((Error) gift[1]).getCode());
        // No /bank/ request reached the server during any of the invalid calls.
        assertTrue(server.received().stream().noneMatch(r -> r.path.startsWith("/bank/")));
    }

    @Test
    public void serverErrorBodiesReachTheCallbacks() throws Exception {
        // The server's error description for an unknown item is passed on into the callback's
        // Error.
        jniRalnevan.bankInventoryGetItemForIdJNI("no-such-part", 1);
        Object[] args = callback("onCompleteBankInventoryGetItemForIdJNI");
        assertEquals(SimpleAPIStatus.error, args[0]);
        assertTrue(((Error) args[1]).getDescription().contains("No item no-such-part"));

        // A transaction that was never opened cannot be closed.
        jniRalnevan.closeTransactionJNI(pageDebit("paint-red", true), 2);
        // The debit here is authorized but not open, so the server refuses the close and the
        // balance stays 500.
        args = callback("onCompleteCloseTransactionJNI");
        assertEquals(SimpleAPIStatus.error, args[0]);
        assertTrue(((Error) args[1]).getDescription().contains("Cannot go from authorized to closed"));
        assertEquals(500, balance());

        Object[] result = new Object[1];
        // Continuing an unknown transaction fails, and no web dialog is left running afterwards.
        Debit.continueTransaction(CarFabricBox2D.sCurrentActivity, "tx-none", (status, error, transaction) -> result[0] = status);
        assertEquals(CancelableAPIStatus.error, waitFor(result)[0]);
        assertTrue(!RalnevanWebManager.isRunning());
    }

    @Test
    public void aBalanceAnswerWithoutSuccessReportsNoBalance() throws Exception {
        // With the player's wallet entry gone, the balance answer reports an error.
        server.store().getJSONObject("balance").remove("1001");
        Object[] balance = new Object[2];
        Service.getCurrentBalance((status, error, rmt, asc, points) -> {
            balance[1] = error;
            balance[0] = status;
        });
        assertEquals(SimpleAPIStatus.error, waitFor(balance)[0]);
        assertTrue(((Error) balance[1]).getDescription().contains("No wallet"));
    }

    @Test
    public void transactionStateNamesInRequestsAndAnswers() throws Exception {
        // The page debit starts in state new and is then authorized through the facade, which
        // sends state=authorized.
        Transaction fresh = pageDebit("paint-red", false);
        assertEquals(TransactionState.STATE_NEW, fresh.getState());
        Object[] result = new Object[2];
        Debit.authorizeTransaction(fresh, (status, error, transaction) -> {
            result[1] = transaction;
            result[0] = status;
        });
        assertEquals(TransactionState.STATE_AUTHORIZED, ((Transaction) waitFor(result)[1]).getState());
        assertEquals("authorized", server.lastReceived("/bank/debit/.*").query.get("state"));

        // Each pair holds the state name sent in the request and the state string answered: open
        // answers "open", and cancel answers "canceled".
        String[][] steps = { { "open", "open" }, { "cancel", "canceled" } };
        for (String[] step : steps) {
            // The status is cleared before each step so that waitFor waits for that step's own
            // callback.
            result[0] = null;
            if (step[0].equals("open")) {
                Debit.openTransaction(fresh.getId(), (status, error, transaction) -> {
                    result[1] = transaction;
                    result[0] = status;
                });
            } else {
                Debit.cancelTransaction(fresh.getId(), (status, error, transaction) -> {
                    result[1] = transaction;
                    result[0] = status;
                });
            }
            assertEquals(step[1], ((Transaction) waitFor(result)[1]).getStateString());
            assertEquals(step[0], server.lastReceived("/bank/debit/.*").query.get("state"));
        }

        // A separate debit is needed because the first one has been canceled.
        Transaction other = pageDebit("paint-red", true);
        Debit.openTransaction(other, (status, error, transaction) -> { });
        // The open's callback is ignored, and the server is polled until the debit reads open.
        until(() -> "open".equals(asPage("GET", "/bank/debit/@app/" + other.getId(), null).getString("state")));
        result[0] = null;
        Debit.closeTransaction(other.getId(), (status, error, transaction) -> {
            result[1] = transaction;
            result[0] = status;
        });
        assertEquals(TransactionState.STATE_CLOSED, ((Transaction) waitFor(result)[1]).getState());
        // A close is sent with the state name "close".
        assertEquals("close", server.lastReceived("/bank/debit/.*").query.get("state"));
        // Only one debit was closed in this test, so 485 reflects that single charge against the
        // seeded 500.
        assertEquals(485, balance());
    }

    @Test
    public void theBalanceButtonNeedsALoggedInPlayer() throws Exception {
        OAuthCredentials credentials = OAuthCredentials.getInstance(RuntimeEnvironment.getApplication());
        // An empty auth token with a save means no player is logged in for the next call.
        credentials.setAuthToken("");
        credentials.save(RuntimeEnvironment.getApplication());
        // The call itself still returns true; the failure arrives in the callback as UNAUTHORIZED,
        // with no button.
        assertTrue(jniRalnevan.getBalanceButtonJNI(0, 0, 100, 40, 1));
        Object[] args = callback("onCompleteGetBalanceButtonJNI");
        assertEquals(SimpleAPIStatus.error, args[0]);
        assertEquals(ErrorMap.UNAUTHORIZED.getCode(), ((Error) args[1]).getCode());
        assertNull(args[2]);
    }

    @Test
    public void aTransactionKeepsItsStateThroughItsJson() throws Exception {
        Transaction transaction = pageDebit("paint-red", true);
        // A round trip through toJson and createFromJson keeps the authorized state.
        assertEquals(TransactionState.STATE_AUTHORIZED, Transaction.createFromJson(transaction.toJson()).getState());
    }

    @Test
    public void aRestoredReplayAnalyticsManagerStillReplays() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // The manager goes through Java serialization and must still report replay after being
            // restored.
            out.writeObject(new BankAnalyticsManager(true, true));
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertTrue(((BankAnalyticsManager) in.readObject()).isReplay());
        }
    }
}
