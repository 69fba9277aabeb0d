package com.ralnevan.android.analytics.internal;

import android.content.Context;

import com.ralnevan.global.android.util.PlatformInfo;
import com.ralnevan.ww.android.network.AsyncHttpClient;
import com.ralnevan.ww.android.network.AsyncResponseHandler;
import com.ralnevan.ww.android.network.HttpRequest;

import org.apache.http.HttpHost;
import org.apache.http.entity.StringEntity;

/**
 * Uploads each batch it is sent as one POST to the analytics host's "/events" path, the events
 * separated by "\r\n". The server answers {"success": true} when it took the batch.
 */
public final class HttpTransport implements RequestSender {
    static final String PATH = "/events";

    private final AsyncHttpClient client;
    private volatile boolean open = true;

    public HttpTransport(HttpHost host, Context context) {
        this.client = new AsyncHttpClient();
        this.client.setBaseUrl(host.toURI());
        this.client.setUserAgent(context.getPackageName() + " " + PlatformInfo.getPlatformString());
    }

    /**
     * Sends even after close, so a batch flushed or resent while closing still goes out and its
     * handler always hears back.
     */
    @Override
    public final void send(String request, AsyncResponseHandler handler) throws Exception {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setMethod(HttpRequest.POST);
        httpRequest.setPath(PATH);
        StringEntity body = new StringEntity(request, "UTF-8");
        body.setContentType("application/json; charset=UTF-8");
        httpRequest.setBody(body);
        client.sendRequest(httpRequest, handler);
    }

    @Override
    public final void close() {
        open = false;
    }

    @Override
    public final boolean isOpen() {
        return open;
    }
}
