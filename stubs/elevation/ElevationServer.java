// Stand-in for the Elevation API, a server that can't be had here: an HTTP server on 127.0.0.1 that
// answers GET ...?locations=LAT,LNG&key=... with the elevation of the nearest row of its table.
package elevation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class ElevationServer {
    private final HttpServer server;
    private final double[][] table;

    /** Each row of the table is latitude, longitude, elevation. */
    public ElevationServer(double[][] table) throws IOException {
        this.table = table;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** The address to give in place of the Elevation API's. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/maps/api/elevation/json";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String result = "";
        String status = "INVALID_REQUEST";
        try {
            // The key parameter is never checked, whereas the Elevation API refuses a bad key.
            for (String parameter : exchange.getRequestURI().getRawQuery().split("&")) {
                if (!parameter.startsWith("locations=")) continue;
                // Only one point is read; a pipe-separated list, which the Elevation API accepts,
                // fails to parse and gives INVALID_REQUEST.
                String[] location = URLDecoder.decode(parameter.substring(10), "UTF-8").split(",");
                double latitude = Double.parseDouble(location[0]);
                double longitude = Double.parseDouble(location[1]);
                status = "OK";
                double best = Double.MAX_VALUE;
                for (double[] row : table) {
                    double distance = Math.pow(row[0] - latitude, 2) + Math.pow(row[1] - longitude, 2);
                    if (distance < best) {
                        best = distance;
                        // Gives the nearest row's stored elevation with no interpolation and no
                        // resolution field.
                        result = "{\"elevation\":" + row[2] + ",\"location\":{\"lat\":" + row[0] + ",\"lng\":" + row[1] + "}}";
                    }
                }
            }
        } catch (RuntimeException e) {
            result = "";
            status = "INVALID_REQUEST";
        }
        byte[] body = ("{\"results\":[" + result + "],\"status\":\"" + status + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
