/*
 * Stands in for the feedback server (network/feedback/FeedbackApi, R.string.feedback_request):
 * rate-app.php and mymail.php take every field in the query string. Each request is kept as its
 * decoded fields, and the answer is an empty 200.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FeedbackRoutes {
    private static final Map<String, List<Map<String, String>>> RECEIVED = new ConcurrentHashMap<>();

    private FeedbackRoutes() {
    }

    /** Adds the feedback paths to the server; what earlier servers received is forgotten. */
    public static void register(HttpServer server) {
        RECEIVED.clear();
        server.createContext("/rate-app.php", FeedbackRoutes::handle);
        server.createContext("/mymail.php", FeedbackRoutes::handle);
    }

    /** The requests received on the path (e.g. "/mymail.php"), oldest first, as field maps. */
    public static List<Map<String, String>> received(String path) {
        List<Map<String, String>> requests = RECEIVED.get(path);
        return requests == null ? Collections.emptyList() : new ArrayList<>(requests);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> fields = new LinkedHashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    String name = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
            RECEIVED.computeIfAbsent(exchange.getRequestURI().getPath(), p -> Collections.synchronizedList(new ArrayList<>()))
                    .add(fields);
            exchange.sendResponseHeaders(200, -1);
        } finally {
            exchange.close();
        }
    }
}
