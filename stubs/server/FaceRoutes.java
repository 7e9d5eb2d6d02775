/*
 * Stands in for the face-search server (my.tourism.ui.start.api.FindFaceApi): POST /face/search takes
 * the multipart upload of one or two faces and answers a SearchResult for the faces it received.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceRoutes {

    private static final Pattern CONFIDENCE = Pattern.compile("name=\"confidence\\d?\"\\r?\\n(?:[^\\r\\n]+\\r?\\n)*\\r?\\n([0-9.]+)");
    private static final Pattern FILE = Pattern.compile("name=\"file\\d?\"; filename=");

    public static void register(HttpServer server) {
        server.createContext("/face/search", FaceRoutes::handle);
    }

    /** position = the mean confidence of the received faces in percent; size = how many faces came. */
    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            int files = 0;
            for (Matcher m = FILE.matcher(body); m.find(); ) {
                files++;
            }
            double sum = 0;
            int count = 0;
            for (Matcher m = CONFIDENCE.matcher(body); m.find(); count++) {
                sum += Double.parseDouble(m.group(1));
            }
            if (!"POST".equals(exchange.getRequestMethod()) || files == 0) {
                TaskRoutes.send(exchange, 400, "{}");
                return;
            }
            JsonObject result = new JsonObject();
            result.addProperty("position", (int) Math.round(count == 0 ? 0 : sum / count * 100));
            result.addProperty("size", String.valueOf(files));
            result.addProperty("size_text", "Faces: %s");
            result.addProperty("description", files + " face(s) received");
            TaskRoutes.send(exchange, 200, result.toString());
        } finally {
            exchange.close();
        }
    }
}
