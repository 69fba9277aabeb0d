package com.ralnevan.ww.android.ui.mobageweb;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * A WebView's address as a device keeps it: a javascript: URL runs in the page that shows, so
 * getUrl() stays the page's address (Robolectric's own shadow gives the script instead).
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
    private String page;

    @Implementation
    protected void loadUrl(String url) {
        if (!url.startsWith("javascript:")) {
            page = url;
        }
        super.loadUrl(url);
    }

    @Implementation
    protected String getUrl() {
        return page;
    }
}
