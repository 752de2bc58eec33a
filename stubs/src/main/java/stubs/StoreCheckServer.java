// Stands in for the app store's check server (SHealthDownloadManager's client asks it):
// GET /?appId=<package>[&versionCode=<installed version code>] answers
// {"appId":..,"resultCode":..,"versionCode":..,"version":..} from the packages it offers:
// result "0" for a package it does not offer; asked without a version code "1" (offered);
// with one "2" when it holds a higher version code, else "1" (the asker has the latest).
// Binds 127.0.0.1 only; close() stops it.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class StoreCheckServer implements AutoCloseable {
    private final HttpServer server;
    /** Package name to {version code, version name}. */
    private final Map<String, String[]> offered = new HashMap<>();
    private final AtomicInteger checks = new AtomicInteger();

    public StoreCheckServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::check);
        server.start();
    }

    /** The base URL the check's query goes to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The store offers this version of the package. */
    public synchronized StoreCheckServer offer(String packageName, int versionCode, String versionName) {
        offered.put(packageName, new String[] {String.valueOf(versionCode), versionName});
        return this;
    }

    /** How many checks were answered. */
    public int checks() {
        return checks.get();
    }

    private void check(HttpExchange ex) throws IOException {
        Map<String, String> q = HttpExchanges.query(ex);
        String[] app;
        synchronized (this) {
            app = offered.get(q.get("appId"));
        }
        String result = app == null ? "0" : !q.containsKey("versionCode") ? "1"
                : Integer.parseInt(app[0]) > Integer.parseInt(q.get("versionCode")) ? "2" : "1";
        String reply = "{\"appId\":\"" + q.getOrDefault("appId", "") + "\",\"resultCode\":\"" + result + "\""
                + (app == null ? "" : ",\"versionCode\":" + app[0] + ",\"version\":\"" + app[1] + "\"") + "}";
        ex.getResponseHeaders().set("Content-Type", "application/json");
        HttpExchanges.send(ex, 200, reply);
        checks.incrementAndGet();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
