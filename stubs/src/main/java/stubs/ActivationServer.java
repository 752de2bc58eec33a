// Stands in for the fitness platform's accessory activation server that the manager app's
// SHealthFirstBeatRegisterThread posts to (POST /platform/common/setAccessoryActivation, a JSON body
// {"deviceUID":..,"deviceModel":..,"accType":..}). It remembers the device ids it activated: the first
// post of an id answers the JSON string "success", a later one "Already activated"; a body without a
// device id gets 400. Binds 127.0.0.1 only; close() stops it.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivationServer implements AutoCloseable {
    private static final Pattern DEVICE_UID = Pattern.compile("\"deviceUID\"\\s*:\\s*\"([^\"]+)\"");
    private final HttpServer server;
    /** The device ids activated, in order. */
    public final List<String> activated = new ArrayList<>();
    /** How many activations were asked for. */
    public volatile int requests;

    public ActivationServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/platform/common/setAccessoryActivation", this::activate);
        server.start();
    }

    /** The base URL, as the wms.activation.url setting takes it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void activate(HttpExchange ex) throws IOException {
        requests++;
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher uid = DEVICE_UID.matcher(body);
        if (!ex.getRequestMethod().equals("POST") || !uid.find()) {
            send(ex, 400, "\"Invalid request\"");
            return;
        }
        synchronized (activated) {
            if (activated.contains(uid.group(1))) {
                send(ex, 200, "\"Already activated\"");
            } else {
                activated.add(uid.group(1));
                send(ex, 200, "\"success\"");
            }
        }
    }

    private static void send(HttpExchange ex, int status, String reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        HttpExchanges.send(ex, status, reply);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
