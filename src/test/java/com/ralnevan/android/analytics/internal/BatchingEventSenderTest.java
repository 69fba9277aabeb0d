package com.ralnevan.android.analytics.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnevan.ww.a1575.Motor_World_Car_Factory_Android.GameRun;
import com.ralnevan.ww.android.network.AsyncResponseHandler;
import com.ralnevan.ww.android.network.http.NetworkClient;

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
        server = GameRun.server();
        store = new NetworkClient(RuntimeEnvironment.getApplication());
        store.setTag("analytics");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private BatchingEventSender sender(int port) {
        return new BatchingEventSender(new HttpTransport(new HttpHost("127.0.0.1", port, "http"),
                RuntimeEnvironment.getApplication()), store);
    }

    private int port() {
        return Integer.parseInt(server.url().substring(server.url().lastIndexOf(':') + 1));
    }

    private int events() {
        JSONArray events = server.store().optJSONArray("events");
        return events == null ? 0 : events.length();
    }

    @Test
    public void aFullBufferGoesAtOnceAndASmallOneWithTheTimer() throws Exception {
        BatchingEventSender sender = sender(port());
        StringBuilder big = new StringBuilder("{\"evid\":\"big\",\"pad\":\"");
        while (big.length() < 32 * 1024) {
            big.append("xxxxxxxxxxxxxxxx");
        }
        sender.send(big.append("\"}").toString(), new AsyncResponseHandler());
        GameRun.await(() -> events() == 1);

        long start = System.currentTimeMillis();
        sender.send("{\"evid\":\"small\"}", new AsyncResponseHandler());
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
        GameRun.await(() -> sender.retryDelay == 2000L);
        sender.close();
    }

    @Test
    public void aFailedBatchIsStoredAndResentWithTheNextEvent() throws Exception {
        int port = port();
        server.stop();
        BatchingEventSender sender = sender(port);
        sender.send("{\"evid\":\"lost\"}", new AsyncResponseHandler());
        GameRun.await(() -> store.getNextRequest() != null);

        server = PlatformServer.fromSeed().start(port);
        sender.send("{\"evid\":\"next\"}", new AsyncResponseHandler());
        GameRun.await(() -> events() == 2);
        assertNull(store.getNextRequest());
        assertEquals("lost", server.store().getJSONArray("events").getJSONObject(0).getString("evid"));
        sender.close();
    }
}
