/*
 * Robolectric tests for BatchingEventSender. Most tests send to a local PlatformServer obtained
 * from GameRun and keep failed batches in a NetworkClient store tagged "analytics". The other
 * tests use Answering, a fake RequestSender that records each request on the calling thread and
 * either answers it or throws. The tests check that a large event is sent at once and a small one
 * only after the timer, that an unconfirmed batch raises retryDelay, and that a failed batch is
 * stored and resent first. They also check the exception path, a reply that is not JSON, and a
 * login that happens while an event is being decorated.
 */
package com.ralnevan.android.analytics.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android.GameRun;
import com.ralnevan.ww.android.network.AsyncResponseHandler;
import com.ralnevan.ww.android.network.http.NetworkClient;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.apache.http.HttpHost;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class BatchingEventSenderTest {
    private PlatformServer server;
    private NetworkClient store;

    @Before
    public void setUp() {
        // Each test gets a running server, and tearDown stops it; one test replaces it with a
        // restarted server.
        server = GameRun.server();
        store = new NetworkClient(RuntimeEnvironment.getApplication());
        // The tag matches the one used by storeRequest below.
        store.setTag("analytics");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The sender posts to localhost on the given port, so its sends fail while no server listens
     * there.
     */
    private BatchingEventSender sender(int port) {
        return new BatchingEventSender(new HttpTransport(new HttpHost("127.0.0.1", port, "http"),
                RuntimeEnvironment.getApplication()), store);
    }

    private int port() {
        return Integer.parseInt(server.url().substring(server.url().lastIndexOf(':') + 1));
    }

    /** Takes each request on the calling thread and throws (answer null) or answers it. */
    private static final class Answering implements RequestSender {
        /**
         * A concurrent list, because the test thread reads it while a sender thread may be adding
         * to it.
         */
        final List<String> sent = new CopyOnWriteArrayList<String>();
        final String answer;
        boolean open = true;

        Answering(String answer) {
            this.answer = answer;
        }

        @Override
        public void send(String request, AsyncResponseHandler handler) throws Exception {
            sent.add(request);
            if (answer == null) {
                // With a null answer, every send records the request and then throws.
                throw new IOException("network unreachable");
            }
            handler.onSuccess(answer);
        }

        @Override
        public void close() {
            open = false;
        }

        @Override
        public boolean isOpen() {
            return open;
        }
    }

    private int events() {
        JSONArray events = server.store().optJSONArray("events");
        // Counts the events the server has stored, or 0 when the "events" array is absent.
        return events == null ? 0 : events.length();
    }

    @Test
    public void aFullBufferGoesAtOnceAndASmallOneWithTheTimer() throws Exception {
        BatchingEventSender sender = sender(port());
        StringBuilder big = new StringBuilder("{\"evid\":\"big\",\"pad\":\"");
        // The event is padded to at least 32 * 1024 characters, so it is expected to go out
        // without waiting for the timer.
        while (big.length() < 32 * 1024) {
            big.append("xxxxxxxxxxxxxxxx");
        }
        sender.send(big.append("\"}").toString(), new AsyncResponseHandler());
        GameRun.await(() -> events() == 1);

        long start = System.currentTimeMillis();
        sender.send("{\"evid\":\"small\"}", new AsyncResponseHandler());
        // Right after send, the small event has not reached the server yet; it must arrive no
        // sooner than 500 ms later.
        assertEquals(1, events());
        GameRun.await(() -> events() == 2);
        assertTrue(System.currentTimeMillis() - start >= 500);
        sender.close();
    }

    @Test
    public void anUnconfirmedBatchBacksOff() throws Exception {
        BatchingEventSender sender = sender(port());
        sender.send("not json", new AsyncResponseHandler());
        GameRun.await(() -> server.lastReceived("/events") != null);
        // Waits until the server has received the request and the sender's retryDelay has become
        // 2000 ms.
        GameRun.await(() -> sender.retryDelay == 2000L);
        sender.close();
    }

    @Test
    public void aFailedBatchIsStoredAndResentWithTheNextEvent() throws Exception {
        int port = port();
        // The port is kept and the server stopped, so the first send fails and the restarted
        // server listens at the same address.
        server.stop();
        BatchingEventSender sender = sender(port);
        sender.send("{\"evid\":\"lost\"}", new AsyncResponseHandler());
        // The failed batch must end up in the store.
        GameRun.await(() -> store.getNextRequest() != null);

        server = PlatformServer.fromSeed().start(port);
        sender.send("{\"evid\":\"next\"}", new AsyncResponseHandler());
        GameRun.await(() -> events() == 2);
        assertNull(store.getNextRequest());
        // Once the next event is sent, the store is empty and the lost event is the first one the
        // server holds.
        assertEquals("lost", server.store().getJSONArray("events").getJSONObject(0).getString("evid"));
        sender.close();
    }

    @Test
    public void aSendThatThrowsKeepsTheBatchAndFreesTheResendLockAndTheSender() throws Exception {
        store.storeRequest("analytics", "{\"evid\":\"kept\"}");
        Answering throwing = new Answering(null);
        BatchingEventSender sender = new BatchingEventSender(throwing, store);
        // The transport is closed before the send, yet both requests are still attempted.
        throwing.close();
        sender.send("{\"evid\":\"new\"}", new AsyncResponseHandler());
        // Two sends: the batch stored beforehand and the new event.
        assertEquals(2, throwing.sent.size());
        // After the throw, the store's read lock must be available again and the sending flag must
        // be false.
        assertTrue(store.tryAcquireReadLock());
        assertFalse(sender.sending.get());
        store.deleteRequest(store.getNextRequest().getId());
        // Once the kept request is deleted, the new event is the next one in the store, ending
        // with "\r\n".
        assertEquals("{\"evid\":\"new\"}\r\n", store.getNextRequest().getRequest());
        sender.close();
    }

    @Test
    public void aReplyThatIsNotJsonFailsTheBatchOnce() throws Exception {
        final int[] failures = new int[1];
        BatchingEventSender sender = new BatchingEventSender(new Answering("<html>busy</html>"), store);
        sender.sendRequests("{\"evid\":\"one\"}", false, new AsyncResponseHandler() {
            @Override
            public void onFailure(Throwable e, String content) {
                failures[0]++;
            }
        });
        // The non-JSON reply must reach onFailure exactly once.
        assertEquals(1, failures[0]);
        sender.close();
    }

    @Test
    public void aLoginWhileAnEventIsDecoratedLeavesTheEventWhole() throws Exception {
        final Semaphore decorating = new Semaphore(0);
        final Semaphore loggedIn = new Semaphore(0);
        Answering answering = new Answering("{\"success\":true}");
        ExecutorService executor = Executors.newSingleThreadExecutor();
        EventReporterSessionImpl session = new EventReporterSessionImpl(executor, answering,
                Arrays.<EventDecorator>asList(base -> {
                    decorating.release();
                    loggedIn.acquireUninterruptibly();
                }), "Game", "custom", RuntimeEnvironment.getApplication());
        // Waits until decoration has begun before logging in.
        decorating.acquire();
        session.login(7, "racer");
        loggedIn.release();
        GameRun.await(() -> answering.sent.size() == 1);
        // The one request sent must contain the session's id.
        assertTrue(answering.sent.get(0).contains(session.getSessionId()));
        executor.shutdown();
    }
}
