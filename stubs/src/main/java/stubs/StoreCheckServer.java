// Stands in for the app store's download-check server that the manager app's
// service.health.SHealthDownloadManager asks whether the store offers a package (GET <base>?appId=<package>).
// It answers {"appId":<package>,"resultCode":"1","versionCode":<n>} for the packages it offers
// (offer(package, versionCode)) and resultCode "0" for any other; a request without appId gets 400.
// Binds 127.0.0.1 only; close() stops it.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StoreCheckServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, Integer> offered = new ConcurrentHashMap<>();

    public StoreCheckServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/check", this::check);
        server.start();
    }

    /** The store offers this package at this version. */
    public void offer(String packageName, int versionCode) {
        offered.put(packageName, versionCode);
    }

    /** The check URL, as the wms.shealth.downloadcheck.url setting takes it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/check";
    }

    private void check(HttpExchange ex) throws IOException {
        String appId = null;
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("appId=")) {
                appId = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
            }
        }
        byte[] body;
        int status = 200;
        if (appId == null) {
            status = 400;
            body = new byte[0];
        } else {
            Integer version = offered.get(appId);
            body = ("{\"appId\":\"" + appId + "\",\"resultCode\":\"" + (version != null ? "1" : "0")
                    + "\",\"versionCode\":" + (version != null ? version : 0) + "}").getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
