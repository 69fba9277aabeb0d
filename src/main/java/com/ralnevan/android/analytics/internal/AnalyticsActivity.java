/*
 * Ties one analytics session to activity lifecycle callbacks. Start and resume open a session from
 * the factory if none is open, pause and stop shut it down, and report forwards events to the
 * current session. All three paths lock on the instance, so replacing the session and reporting do
 * not interleave.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsActivity;
import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.global.android.util.Logger;

public final class AnalyticsActivity implements IAnalyticsActivity {
    final String                 tag        = "AnalyticsActivity";

    /**
     * Null until the first successful ensureSession; after that it keeps the last session, whether
     * open or shut down.
     */
    IEventReporterSession        session;
    final String                 sessionKey;
    EventReporterSessionFactory  sessionFactory;

    public AnalyticsActivity(String sessionKey, EventReporterSessionFactory sessionFactory) {
        this.sessionKey = sessionKey;
        this.sessionFactory = sessionFactory;
    }

    private void ensureSession() {

        synchronized (this) {
            try {
                // An open session is reused, so onStart followed by onResume creates only one
                // session.
                if (this.session != null && this.session.isOpen()) {
                    return;
                }

                this.session = this.sessionFactory.createSession(this.sessionKey);

            } catch (IEventReporter.EventReportException e) {
                Logger.error(this.tag, "Error creating session", e);
            }
        }

    }

    private void closeSession() {

        synchronized (this) {
            try {
                if (this.session != null && this.session.isOpen()) {
                    // shutdown() is used rather than close(). The reference stays in the field, so
                    // ensureSession replaces it once it is no longer open.
                    this.session.shutdown();
                }

            } catch (Exception e) {
                Logger.error(this.tag, "Error closing session", e);
            }
        }
    }

    @Override
    public final void onPause() {
        this.closeSession();
    }

    @Override
    public final void onResume() {
        this.ensureSession();
    }

    @Override
    public final void onStart() {
        this.ensureSession();
    }

    @Override
    public final void onStop() {
        this.closeSession();
    }

    @Override
    public final void report(IAnalyticsEvent event) throws IEventReporter.EventReportException {

        synchronized (this) {
            // Only a session that was never created is refused. After onPause or onStop, the
            // shut-down session still receives the event.
            if (this.session == null) {
                throw new IEventReporter.EventReportException(
                    "Couldn't send analytics event - ensure that onStart or onResume are called before sending event.",
                    null);
            }
            this.session.report(event);
        }
    }

}
