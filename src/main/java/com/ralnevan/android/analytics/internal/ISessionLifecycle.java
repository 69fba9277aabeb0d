package com.ralnevan.android.analytics.internal;

/**
 * The lifecycle of a reporter session: open until shutdown.
 */
public interface ISessionLifecycle {
    void shutdown() throws Exception;

    boolean isOpen();
}
