/*
 * Declares the analytics reporting contract. report hands over one event, and a failure surfaces
 * as the checked EventReportException, which always carries both a message and the underlying
 * cause.
 */
package com.ralnevan.android.analytics;

import com.ralnevan.annotations.proguard.PublicAPI;

/**
 * Reports analytics events.
 */
@PublicAPI
public interface IEventReporter {
    void report(IAnalyticsEvent event) throws EventReportException;

    /**
     * Thrown when an event cannot be reported.
     */
    @PublicAPI
    public static class EventReportException extends Exception {
        private static final long serialVersionUID = 1L;

        public EventReportException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
