/*
 * Contract for a reporting session. It extends the reporter and lifecycle interfaces with a
 * session id, a begin call taking JSON, close, and login, which may throw the nested
 * AlreadyLoggedInException.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IEventReporter;

public interface IEventReporterSession extends IEventReporter, ISessionLifecycle {

    String getSessionId();

    class AlreadyLoggedInException extends Exception {
        private static final long serialVersionUID = 1L;

        public AlreadyLoggedInException(String message) {
            super(message);
        }
    }

    void begin(String json) throws IEventReporter.EventReportException;

    void close() throws IEventReporter.EventReportException;

    void login(long userId, String userGrade) throws AlreadyLoggedInException;
}
