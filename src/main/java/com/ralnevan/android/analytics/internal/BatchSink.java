package com.ralnevan.android.analytics.internal;

/**
 * A request sender that collects what it is sent into batches for a sender below it.
 */
public interface BatchSink extends RequestSender {
}
