/*
 * Builds analytics reporting sessions that share one single-thread executor, one network client
 * and two app/device decorators. Each session gets its own transport and fresh per-session
 * decorators. The stored user grade decides the kind of session. Without a grade, sessions are
 * resettable and tracked in a weak map so that reset and login can reach them. With a grade, they
 * start logged in and are not tracked. Methods that touch this state synchronize on the factory.
 */
package com.ralnevan.android.analytics.internal;

import android.content.Context;

import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.AppConfig;
import com.ralnevan.ww.android.network.http.NetworkClient;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpHost;

public final class EventReporterSessionFactory {
    /**
     * Built once in the constructor and placed at the head of every session's decorator list, so
     * all sessions use the same instances.
     */
    private List<EventDecorator>                    sharedDecorators;
    private ExecutorService                         executor;
    /**
     * Set by login and cleared by reset. createSession reads them only when a grade is present.
     */
    long                                            userId;
    String                                          userGrade;
    String                                          customId;
    private TargetServer                            targetServer;
    private NetworkClient                           networkClient;
    private Context                                 context;
    /**
     * Used as a weak set: values are always null, and a session no longer referenced elsewhere
     * leaves the map once it is collected.
     */
    private WeakHashMap<IEventReporterSession, Void> sessions;

    public EventReporterSessionFactory(TargetServer targetServer, String appFamily,
        String appSku, String appVersion, String sdkVersion, String customId, Context context)
        throws IEventReporter.EventReportException {

        this.sessions = new WeakHashMap<IEventReporterSession, Void>();
        this.targetServer = targetServer;
        this.sharedDecorators = new ArrayList<EventDecorator>();
        this.customId = customId;

        this.sharedDecorators.add(new AppInfoDecorator(appFamily, appSku, appVersion, sdkVersion));
        this.sharedDecorators.add(new DeviceInfoDecorator(context));

        this.context = context;
        this.networkClient = new NetworkClient(context);
        networkClient.setTag("analytics");
        // One worker thread serves every session this factory creates.
        this.executor = Executors.newFixedThreadPool(1);

    }

    private BatchSink createTransport() throws IEventReporter.EventReportException {
        HttpHost host;
        try {
            // A null targetServer throws NullPointerException at the switch, and the catch below
            // wraps it in an EventReportException.
            switch (this.targetServer) {
                case sandbox:
                    host = new HttpHost("analytics-sandbox.example", 443, "https");
                    break;
                case staging:
                    host = new HttpHost("analytics-sandbox.example", 443, "https");
                    break;
                case production:
                    host = new HttpHost("analytics.example", 443, "https");
                    break;
                default:
                    throw new Exception("Unsupport target server value:"
                        + this.targetServer.toString());
            }
        } catch (Exception e) {
            throw new IEventReporter.EventReportException("Error getting http host", e);
        }
        // The server setting, when given, replaces the analytics host as it does the others.
        String server = System.getProperty(AppConfig.SERVER_PROPERTY);
        if (server != null && server.length() > 0) {
            // URI.create throws an unchecked IllegalArgumentException for a malformed value; it is
            // not wrapped and propagates out of createSession. If the value has no port, getPort
            // returns -1.
            URI uri = URI.create(server);
            host = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
        }

        // Each call builds a new transport and batching sender around the shared network client.
        return new BatchingEventSender(new HttpTransport(host, this.context), this.networkClient);
    }

    private List<EventDecorator> createDecorators() {

        // A fresh list per session: shared decorators first, then new timestamp, session,
        // sanitizer and payload decorators, in that order.
        List<EventDecorator> decorators = new ArrayList<EventDecorator>();

        decorators.addAll(this.sharedDecorators);
        decorators.add(new TimestampDecorator());
        decorators.add(new SessionDecorator());
        decorators.add(new EventKeySanitizer());
        decorators.add(new PayloadDecorator());

        return decorators;
    }

    public final synchronized IEventReporterSession createSession(String sessionKey)
        throws IEventReporter.EventReportException {
        // Create a new session. If there is an existing session, attempt to
        // create a new session with the same user id and grade
        IEventReporterSession session;

        // With a stored grade, the session is created already logged in and is not tracked. reset
        // therefore does not close it, and login does not reach it.
        if (this.userGrade != null) {
            session = new EventReporterSessionImpl(this.executor, createTransport(),
                createDecorators(), this.userId, this.userGrade, sessionKey, this.customId,
                this.context);
        } else {
            session = new ResettableEventReporterSession(this.executor, createTransport(),
                createDecorators(), sessionKey, this.customId, this.context);

            // track sessions using weakhashmap + updates as they
            // may get GC'd from underneath us
            synchronized (this) {
                // The method is already synchronized, so this inner lock is reentrant and adds no
                // extra wait.
                this.sessions.put(session, null);
            }
        }

        return session;
    }

    public final void reset() {
        // reset the user id and the user grade
        synchronized (this) {
            // Clearing the grade makes the next createSession build a resettable, tracked session
            // again.
            this.userId = 0;
            this.userGrade = null;

            // Closed sessions stay in the map until collected, so a later login still calls login
            // on them.
            for (IEventReporterSession session : this.sessions.keySet()) {
                try {
                    session.close();
                } catch (IEventReporter.EventReportException e) {
                    Logger.error("EventReporterSessionFactory", "EventReportException", e);
                }
            }
        }
    }

    public final void login(long userId, String userGrade) {

        synchronized (this) {
            this.userId = userId;
            this.userGrade = userGrade;

            for (IEventReporterSession session : this.sessions.keySet()) {
                try {
                    // A session that throws AlreadyLoggedInException is logged as a warning, and
                    // the loop continues with the remaining sessions.
                    session.login(userId, userGrade);
                } catch (IEventReporterSession.AlreadyLoggedInException e) {
                    Logger.warn("EventReporterSessionFactory",
                        "Already logged in for a analytics session.");
                }
            }
        }
    }

    public enum TargetServer {
        sandbox, staging, production
    }

}
