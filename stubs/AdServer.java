// Stand-in for the ad server (not the real one): a small HTTP server on loopback. It answers
// GET /ad?positionId=P&adType=T with the ads of an ads file (one JSON ad a line) of that position
// and type, and the settings line (the one without a position); records and prints each
// GET /report; serves the files beside the ads file (the placeholder images) for the asset URLs.
// "{server}" in the ads file stands for this server's address.
// Run: java stubs/AdServer.java [port] [ads file]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {
    /** Each report received, as "event=E&adId=A&v=V". */
    public final List<String> reports = new CopyOnWriteArrayList<>();
    public final String base;

    public AdServer(int port, Path adsFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/ad", exchange -> {
            Map<String, String> query = query(exchange);
            String settings = "{}";
            StringBuilder ads = new StringBuilder();
            for (String line : Files.readAllLines(adsFile)) {
                line = line.replace("{server}", base);
                if (!line.contains("\"positionId\"")) {
                    settings = line;
                } else if (line.contains("\"positionId\":\"" + query.get("positionId") + "\"")
                        && line.contains("\"adType\":" + query.get("adType") + ",")) {
                    ads.append(ads.length() == 0 ? "" : ",").append(line);
                }
            }
            answer(exchange, 200, ("{\"settings\":" + settings + ",\"ads\":[" + ads + "]}").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/report", exchange -> {
            String report = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            reports.add(report);
            System.out.println("ad server got report: " + report);
            answer(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/", exchange -> {
            Path file = adsFile.resolveSibling(exchange.getRequestURI().getPath().substring(1));
            boolean found = Files.isRegularFile(file);
            answer(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0]);
        });
        server.start();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Path.of(args.length > 1 ? args[1] : "stubs/ads.jsonl"));
        System.out.println("ad server on " + server.base);
    }
}
