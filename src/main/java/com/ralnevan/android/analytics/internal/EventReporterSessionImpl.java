/*
 * Turns analytics events into JSON, runs each through a list of decorators on an executor thread,
 * and hands the resulting string to a request sender. Construction builds the decorator list in
 * order (an optional LoginSession, then the given decorators, then a SessionInfo), keeps the
 * session id, and reports a session-start event. Both report and begin end in dispatch. Shutdown
 * reports a session-end event and then closes the sender.
 */
package com.ralnevan.android.analytics.internal;

import android.content.Context;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.global.android.models.JSONBuilder;
import com.ralnevan.global.android.util.Distribution;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.AsyncResponseHandler;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics event reporter.
 */
public final class EventReporterSessionImpl implements IEventReporterSession {
    private String sessionId;
    private Context context;
    private RequestSender sender;
    private ExecutorService executor;
    
    /**
     * A copy-on-write list lets login add a decorator while executor tasks iterate the list; each
     * iteration sees a snapshot taken when it starts.
     */
    private CopyOnWriteArrayList<EventDecorator> processors = new CopyOnWriteArrayList<EventDecorator>();
    
    public EventReporterSessionImpl(ExecutorService executor, 
            RequestSender sender, Iterable<EventDecorator> processors,
            long userId, String userGrade, String sessionKey,
            String customId, Context context) throws IEventReporter.EventReportException {
        // Added before init runs, so the login data is applied ahead of the caller's decorators.
        this.processors.add(new LoginSession(userId, userGrade));
        init(executor, sender, processors, sessionKey, customId, context);
    }

    public EventReporterSessionImpl(ExecutorService executor,
            RequestSender sender, Iterable<EventDecorator> processors,
            String sessionKey, String customId, Context context) throws IEventReporter.EventReportException {
        init(executor, sender, processors, sessionKey, customId, context);
    }
    
    private void init(ExecutorService executor, 
            RequestSender sender, Iterable<EventDecorator> processors,
            String sessionKey, String customId, Context context) throws IEventReporter.EventReportException {
        this.context = context;
        this.executor = executor;
        this.sender = sender;

        for (EventDecorator processor : processors) {
            this.processors.add(processor);
        }
        
        // SessionInfo goes last, so it is applied after every other decorator.
        SessionInfo sessionInfo = new SessionInfo(sessionKey);
        this.processors.add(sessionInfo);
        this.sessionId = sessionInfo.getSessionId();

        // The start event is reported only after sessionId is set; a failed conversion makes the
        // constructor throw EventReportException.
        SessionStartEvent event = new SessionStartEvent(customId);
        report(event);
    }
    
    private void dispatch(final JSONObject json) throws IEventReporter.EventReportException {
        executor.submit(new Runnable() {
            @Override
            public final void run() {
                String eventJSON;
                try {
                    // This check runs before any decorator, so it sees srcty exactly as the event
                    // was built; only "PC" events with an evpl object get the distribution name.
                    if (json.has("srcty") && "PC".equals(json.getString("srcty")) && json.has("evpl")) {
                        json.getJSONObject("evpl").put("distribution", 
                                Distribution.loadDistributionName(context));
                    }
                	for (EventDecorator processor : processors) {
                		processor.apply(json);
                	}
                    eventJSON = json.toString();
                } catch (Exception e) {
                    Logger.info("EventReporterSession", "Exception sending event:", e);
                    // A conversion or decorator error does not stop the send: the empty string is
                    // still passed to the sender.
                    eventJSON = "";
                }
                try {
                    // The handler overrides nothing, so the outcome of the send is not observed
                    // here.
                    sender.send(eventJSON, new AsyncResponseHandler() {
                    });
                } catch (Exception e) {
                    Logger.info("EventReporterSession", "Exception sending event:", e);
                }
            }
        });
    }

    @Override
    public final String getSessionId() {
        return this.sessionId;
    }
    
    @Override
    public final void login(long userId, String userGrade) throws AlreadyLoggedInException {
        // Scans for an existing LoginSession, so a second login throws instead of adding a
        // duplicate decorator.
        LoginSession loginSession = null;
        for (EventDecorator decorator : this.processors) {
            if (decorator instanceof LoginSession) {
                loginSession = (LoginSession) decorator;
                break;
            }
        }
        if (loginSession != null) {
            throw new AlreadyLoggedInException("User already logged in");
        }
        else {
            this.processors.add(new LoginSession(userId, userGrade));
        }
    }
    
    @Override
    public final void begin(String json) throws IEventReporter.EventReportException {
        try {
            dispatch(new JSONObject(json));
        } catch (JSONException e) {
            throw new IEventReporter.EventReportException("Error constructing event request", e);
        }
    }
    
    @Override
    public final void close() {
    }
    
    @Override
    public final void shutdown() throws Exception {
        // report only queues the end event on the executor, so sender.close() can run before that
        // event reaches the sender.
        synchronized (this) {
            SessionEndEvent event = new SessionEndEvent();
            report(event);
            sender.close();
        }
    }
    
    @Override
    public final boolean isOpen() {
        return sender.isOpen();
    }
    
    @Override
    public final void report(IAnalyticsEvent event) throws IEventReporter.EventReportException {
        try {
            // Conversion happens on the caller's thread, so its errors reach the caller, while
            // decorator errors in dispatch are only logged.
            JSONObject json = new JSONBuilder().toJSONObject(event);
            
            dispatch(json);
        } catch (JSONBuilder.JSONConversionException e) {
            throw new IEventReporter.EventReportException("Error constructing event request", e);
        }
    }
}
