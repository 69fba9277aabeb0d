package com.ralnevan.android.analytics.internal;

import android.content.Context;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.android.analytics.IEventReporter;

import java.util.concurrent.ExecutorService;

/**
 * Wraps an event reporter session. Resetting it through {@link #close()} drops the
 * login data and builds a new session; after a login the session is rebuilt with
 * the stored user data.
 */
public final class ResettableEventReporterSession implements IEventReporterSession {
    /**
     * Replaced on each rebuild. Callers go through this wrapper, so they always reach the current
     * session.
     */
    private volatile EventReporterSessionImpl session;
    
    private ExecutorService executor;
    private RequestSender sender;
    private Iterable<EventDecorator> processors;
    private long userId;
    private String userGrade;
    private String sessionKey;
    private String customId;
    private Context context;
    
    public ResettableEventReporterSession(ExecutorService executor, RequestSender sender, 
            Iterable<EventDecorator> processors,
            String sessionKey, String customId, Context context) throws IEventReporter.EventReportException {
        this.executor = executor;
        this.sender = sender;
        this.processors = processors;
        // An id of 0 with a null grade means no user, so rebuildSession makes an anonymous session.
        this.userId = 0;
        this.userGrade = null;
        this.sessionKey = sessionKey;
        this.customId = customId;
        this.context = context;

        rebuildSession();
    }
    
    private synchronized void rebuildSession() throws IEventReporter.EventReportException {
        // The login constructor is used only with a non-zero id and a grade.
        if (userId == 0 || userGrade == null) {
            this.session = new EventReporterSessionImpl(executor, sender, processors, 
                    sessionKey, customId, context);
        }
        else {
            this.session = new EventReporterSessionImpl(executor, sender, processors, 
                    userId, userGrade, sessionKey, customId, context);
        }
    }
    
    @Override
    public final String getSessionId() {
        return session.getSessionId();
    }

    @Override
    synchronized public final void login(long userId, String userGrade)
            throws AlreadyLoggedInException {
        // Kept for a later rebuild. The current session is logged in directly, not rebuilt. If it
        // is already logged in, it throws after these fields are set.
        this.userId = userId;
        this.userGrade = userGrade;
        this.session.login(userId, userGrade);
    }

    @Override
    public final void begin(String json) throws IEventReporter.EventReportException {
        this.session.begin(json);
    }

    @Override
    synchronized public final void close() throws IEventReporter.EventReportException {
        this.userId = 0;
        this.userGrade = null;
        rebuildSession();
    }

    @Override
    final public void shutdown() throws Exception {
        // Only shutdown closes the shared sender.
        this.session.shutdown();
    }

    @Override
    public final boolean isOpen() {
        return this.session.isOpen();
    }

    @Override
    public final void report(IAnalyticsEvent event) throws IEventReporter.EventReportException {
        this.session.report(event);
    }
}
