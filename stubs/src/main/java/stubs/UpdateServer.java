// Stands in for the manager update server that the installer's QuestionTask asks
// (GET .../update/check?mgrVersion=..&fitVersion=..) and that serves the manager APK it names.
// It answers from a catalogue file, one line per manager release: "<version> <firmware> <apk file>",
// the apk file lying beside the catalogue, and a line "period <hours>" for the update period it tells
// the installer (how often to check again). Binds 127.0.0.1 only; close() stops it.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

public class UpdateServer implements AutoCloseable {
    private final File catalogue;
    private final HttpServer server;

    public UpdateServer(File catalogue) throws IOException {
        this.catalogue = catalogue;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/update/check", this::check);
        server.createContext("/", this::apk);
        server.start();
    }

    /** The check URL, as QuestionTask appends its query to it. */
    public String checkUrl() {
        return base() + "/update/check?";
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The newest release: {version, firmware, apk}. */
    private String[] newest() throws IOException {
        String[] best = null;
        List<String> lines = Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 3 && !f[0].startsWith("#") && (best == null || compare(f[0], best[0]) > 0)) {
                best = f;
            }
        }
        return best;
    }

    /** The hours of the catalogue's "period" line, or null. */
    private String period() throws IOException {
        String hours = null;
        for (String line : Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 2 && f[0].equals("period")) {
                hours = f[1];
            }
        }
        return hours;
    }

    /** Compares dotted versions by number; a missing or "null" version counts as 0. */
    static int compare(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] v, int i) {
        return (i < v.length && !v[i].isEmpty()) ? Integer.parseInt(v[i]) : 0;
    }

    private void check(HttpExchange ex) throws IOException {
        Map<String, String> q = HttpExchanges.query(ex);
        String[] release = newest();
        String reply;
        if (release == null) {
            reply = "{\"resultCode\":1}";
        } else {
            int cmp = compare(q.getOrDefault("mgrVersion", ""), release[0]);
            String type = cmp < 0 ? "U" : cmp > 0 ? "D" : "N";
            String period = period();
            boolean fw = !q.getOrDefault("fitVersion", "").endsWith(release[1]);
            reply = "{\"resultCode\":0,\"mgrUpgradeType\":\"" + type + "\""
                    + (type.equals("N") ? "" : ",\"downloadUrl\":\"" + base() + "/" + release[2] + "\"")
                    + ",\"updateFwYn\":\"" + (fw ? "Y" : "N") + "\""
                    + ",\"releaseNote\":\"Firmware " + release[1] + " with manager " + release[0] + "\""
                    + (period == null ? "" : ",\"updatePeriod\":\"" + period + "\"") + "}";
        }
        HttpExchanges.send(ex, 200, reply.getBytes(StandardCharsets.UTF_8));
    }

    private void apk(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1);
        String[] release = newest();
        File file = new File(catalogue.getParentFile(), name);
        if (release != null && release[2].equals(name) && file.isFile()) {
            HttpExchanges.send(ex, 200, Files.readAllBytes(file.toPath()));
        } else {
            HttpExchanges.send(ex, 404, new byte[0]);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
