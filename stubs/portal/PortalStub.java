package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the IPTV portal that PortalClient calls at http://iptv-portal.example/: a small
 * HTTP server on 127.0.0.1 answering act.php, pack.php and channels.php from the data file
 * portal.txt beside it, and serving logo.png. The app reaches it through the JVM's
 * http.proxyHost/http.proxyPort. Run alone: java stubs/portal/PortalStub.java [port]
 */
public final class PortalStub {

    private static final Path DIR = Paths.get("stubs", "portal");

    private final List<String[]> records = new ArrayList<>();

    private PortalStub(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                records.add(line.split("\\|", -1));
            }
        }
    }

    /** Starts the stand-in on 127.0.0.1 (port 0 takes a free one). */
    public static HttpServer start(int port) throws IOException {
        PortalStub portal = new PortalStub(DIR.resolve("portal.txt"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/act.php", exchange -> portal.answer(exchange, portal.activate(query(exchange))));
        server.createContext("/pack.php", exchange -> portal.answer(exchange, portal.packages(query(exchange))));
        server.createContext("/channels.php", exchange -> portal.answer(exchange, portal.channels(query(exchange))));
        server.createContext("/logo.png", exchange -> send(exchange, 200, "image/png", Files.readAllBytes(DIR.resolve("logo.png"))));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Portal stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }

    private String activate(Map<String, String> query) {
        for (String[] record : records) {
            if (record[0].equals("account") && record[1].equals(query.get("login"))) {
                return "{\"authentification\":[{\"status\":\"001\",\"msg\":" + quote(record[2]) + "}]}";
            }
        }
        return "{\"authentification\":[{\"status\":\"002\",\"msg\":\"Unknown activation code\"}]}";
    }

    private String packages(Map<String, String> query) {
        List<String> items = new ArrayList<>();
        for (String[] record : records) {
            if (record[0].equals("package") && record[1].equals(query.get("login"))) {
                items.add("{\"id\":" + quote(record[2]) + ",\"name\":" + quote(record[3]) + ",\"logo\":" + quote(record[4]) + "}");
            }
        }
        return "{\"packages\":[" + String.join(",", items) + "]}";
    }

    private String channels(Map<String, String> query) {
        List<String> items = new ArrayList<>();
        for (String[] record : records) {
            if (record[0].equals("channel") && record[1].equals(query.get("login")) && record[2].equals(query.get("pack_id"))) {
                items.add("{\"ch\":" + quote(record[3]) + ",\"name\":" + quote(record[4]) + ",\"logo\":" + quote(record[5]) + "}");
            }
        }
        return "{\"channels\":[" + String.join(",", items) + "]}";
    }

    private void answer(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
