/*
 * Starts a local HTTP server that records each request as one line and answers with whatever
 * status and body the test has set. post() points a fresh ConnectionManager at that server, places
 * a POST with an accept header and the recording listener, then keeps running the main looper
 * until the listener has recorded something. Each test then checks the recorded request line and
 * the single recorded event.
 */
package com.sec.android.app.shealth.common.connectionmanager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A POST to a server on 127.0.0.1 and the dispatch of its reply to the listener. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

    private HttpServer server;
    /**
     * Written by the server's handler thread and read by the test thread, so a copy-on-write list
     * is used.
     */
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private final List<Object> events = new CopyOnWriteArrayList<Object>();
    /**
     * Defaults to 200; volatile because the test thread sets it and the server thread reads it.
     */
    private volatile int status = 200;
    private volatile String reply;

    @Before
    public void startServer() throws Exception {
        // Port 0 makes the system pick a free port, which post() reads back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            // Joins method, URI, accept header, Content-Type and body with spaces, so one string
            // comparison checks all of them; a missing header prints as "null".
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("accept") + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + body.toString("UTF-8"));
            // Each test must set reply before posting, since the handler reads it here.
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * A reply is recorded as "reqId privateId response tag", a cancel as "cancelled", and an error
     * as the NetException itself so the test can cast it back.
     */
    private final IOnResponseListener listener = new IOnResponseListener() {
        @Override
        public void onResponseReceived(long reqId, int privateId, Object response, Object tag) {
            events.add(reqId + " " + privateId + " " + response + " " + tag);
        }

        @Override
        public void onRequestCancelled(long reqId, int privateId, Object tag, Object requester) {
            events.add("cancelled");
        }

        @Override
        public void onExceptionReceived(long reqId, int privateId, NetException e, Object tag, Object requester) {
            events.add(e);
        }
    };

    private long post(String body) throws Exception {
        ConnectionManager manager = ConnectionManagerFactory.createInstance("test");
        manager.initConnectionManager(false, null, null);
        manager.setAddress("127.0.0.1", server.getAddress().getPort());
        HashMap<String, String[]> headers = new HashMap<String, String[]>();
        headers.put("accept", new String[] { "application/json" });
        long id = manager.placeRequest(this, 300, MethodType.POST, "platform/common/setAccessoryActivation", null,
                body, listener, "tag", headers);
        assertNotEquals(0, id);
        // Waits at most 500 rounds of 10 ms, about 5 s, and runs the main looper each round so
        // callbacks posted to it are delivered.
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one callback is expected, so a reply followed by an error would also fail here.
        assertEquals(1, events.size());
        return id;
    }

    @Test
    public void postSendsBodyAndHeadersAndDeliversTheReply() throws Exception {
        reply = "\"success\"";
        long id = post("{\"accType\":\"Gear Fit\"}");
        assertEquals("POST /platform/common/setAccessoryActivation application/json "
                + "application/json; charset=UTF-8 {\"accType\":\"Gear Fit\"}", requests.get(0));
        assertEquals(id + " 300 \"success\" tag", events.get(0));
    }

    @Test
    public void httpErrorGoesToOnExceptionReceived() throws Exception {
        status = 500;
        reply = "broken";
        // A null body still has to produce a request that reaches the server.
        post(null);
        NetException e = (NetException) events.get(0);
        assertEquals(500, e.getHttpResCode());
        assertEquals(NetException.ERR_CLIENT_UNEXPECTED, e.getCode());
        assertEquals("broken", e.getMessage());
    }
}
