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
    private String userName;
    private String gameId;
    private String customId;
    private Context context;
    
    public ResettableEventReporterSession(ExecutorService executor, RequestSender sender, 
            Iterable<EventDecorator> processors,
            String gameId, String customId, Context context) throws IEventReporter.EventReportException {
        this.executor = executor;
        this.sender = sender;
        this.processors = processors;
        // An id of 0 with a null name means no user, so rebuildSession makes an anonymous session.
        this.userId = 0;
        this.userName = null;
        this.gameId = gameId;
        this.customId = customId;
        this.context = context;

        rebuildSession();
    }
    
    private synchronized void rebuildSession() throws IEventReporter.EventReportException {
        // The login constructor is used only with a non-zero id and a name.
        if (userId == 0 || userName == null) {
            this.session = new EventReporterSessionImpl(executor, sender, processors, 
                    gameId, customId, context);
        }
        else {
            this.session = new EventReporterSessionImpl(executor, sender, processors, 
                    userId, userName, gameId, customId, context);
        }
    }
    
    @Override
    public final String getSessionId() {
        return session.getSessionId();
    }

    @Override
    synchronized public final void login(long userId, String userName)
            throws AlreadyLoggedInException {
        // Kept for a later rebuild. The current session is logged in directly, not rebuilt. If it
        // is already logged in, it throws after these fields are set.
        this.userId = userId;
        this.userName = userName;
        this.session.login(userId, userName);
    }

    @Override
    public final void begin(String json) throws IEventReporter.EventReportException {
        this.session.begin(json);
    }

    @Override
    synchronized public final void close() throws IEventReporter.EventReportException {
        this.userId = 0;
        this.userName = null;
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
