// Stands in for the two weather services the manager app's location.monitor.AltitudeTask asks for the
// sea-level pressure at a place, to turn the phone's barometer reading into an altitude:
// GET /api/weather.cgi?lat=..&lon=.. answers <weather><press>hPa</press></weather>;
// GET /locations/v1/cities/geoposition/search.json?q=lat,lon&apikey=.. answers {"Key":"<lat>_<lon>"};
// GET /currentconditions/v1/<key>.json?apikey=.. answers [{"Pressure":{"Metric":{"Value":hPa}}}].
// The pressure is the one set for the place asked (seaLevelPressure); a request without its place or
// key gets 400. Binds 127.0.0.1 only; close() stops it.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

public class AltitudeServer implements AutoCloseable {
    private final HttpServer server;
    /** The sea-level pressure the services report, in hPa. */
    public volatile double seaLevelPressure = 1013.25;

    public AltitudeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/weather.cgi", ex -> {
            Map<String, String> q = HttpExchanges.query(ex);
            if (q.containsKey("lat") && q.containsKey("lon")) {
                HttpExchanges.send(ex, 200, "<?xml version=\"1.0\"?><weather><press>" + seaLevelPressure + "</press></weather>");
            } else {
                HttpExchanges.send(ex, 400, "");
            }
        });
        server.createContext("/locations/v1/cities/geoposition/search.json", ex -> {
            String[] place = HttpExchanges.query(ex).getOrDefault("q", "").split(",");
            if (place.length == 2 && HttpExchanges.query(ex).containsKey("apikey")) {
                HttpExchanges.send(ex, 200, "{\"Key\":\"" + place[0] + "_" + place[1] + "\"}");
            } else {
                HttpExchanges.send(ex, 400, "");
            }
        });
        server.createContext("/currentconditions/v1/", ex -> {
            String key = ex.getRequestURI().getPath().substring("/currentconditions/v1/".length());
            if (key.matches("[-0-9.]+_[-0-9.]+\\.json") && HttpExchanges.query(ex).containsKey("apikey")) {
                HttpExchanges.send(ex, 200, "[{\"Pressure\":{\"Metric\":{\"Value\":" + seaLevelPressure + ",\"Unit\":\"mb\"}}}]");
            } else {
                HttpExchanges.send(ex, 400, "");
            }
        });
        server.start();
    }

    /** The base URL, as the wms.altitude.*.url settings take it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
