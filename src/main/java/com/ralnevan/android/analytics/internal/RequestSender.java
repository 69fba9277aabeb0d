package com.ralnevan.android.analytics.internal;

import com.ralnevan.ww.android.network.AsyncResponseHandler;

/**
 * Sends request bodies to the analytics server until it is closed.
 */
public interface RequestSender {
    void send(String request, AsyncResponseHandler handler) throws Exception;

    void close() throws Exception;

    boolean isOpen();
}
