package com.ralnevan.ww.android.ui.mobageweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android.GameRun;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the page of the web dialog that shows (the WebView renders nothing under Robolectric): it
 * opens ngcore:// URLs through the dialog's WebViewClient and reads what respondToWeb answered.
 */
public final class WebPage {
    private static final Pattern ANSWER = Pattern.compile("javascript:respondToWeb\\(\"(.*?)\", \"(.*?)\", (.*)\\);");
    public final Dialog dialog;
    public final WebView view;

    private WebPage(Dialog dialog, WebView view) {
        this.dialog = dialog;
        this.view = view;
    }

    /** The web dialog that shows, its page loaded as far as loadPercent. */
    public static WebPage shown(int loadPercent) {
        GameRun.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RalnevanWebDialog && dialog.isShowing());
        WebView view = find(dialog.getWindow().getDecorView());
        shadowOf(view).getWebChromeClient().onProgressChanged(view, loadPercent);
        return new WebPage(dialog, view);
    }

    public static WebPage shown() {
        return shown(100);
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The address the dialog loaded, or the last script it ran. */
    public String url() {
        return shadowOf(view).getLastLoadedUrl();
    }

    /** The page opens ngcore://method/callbackId?query. */
    public WebPage open(String method, String callbackId, String query) {
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "ngcore://" + method + "/" + callbackId + "?" + query);
        GameRun.idle();
        return this;
    }

    public void close(String query) {
        open("closeWebView", "0", query);
        assertTrue(!dialog.isShowing());
    }

    /** The data of the page's last answer, which must be for callbackId with that status. */
    public JSONObject answer(String callbackId, String status) throws Exception {
        Matcher m = ANSWER.matcher(url());
        assertTrue(url(), m.matches());
        assertEquals(callbackId, m.group(1));
        assertEquals(m.group(3), status, m.group(2));
        return new JSONObject(m.group(3));
    }

    /** Waits until the page is answered for callbackId. */
    public JSONObject await(final String callbackId, String status) throws Exception {
        GameRun.await(() -> url().startsWith("javascript:respondToWeb(\"" + callbackId + "\""));
        return answer(callbackId, status);
    }
}
