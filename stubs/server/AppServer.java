/*
 * Stands in for the app server (TourismApi, my.tourism.api): a small HTTP server on 127.0.0.1.
 * GET serves the files of stubs/server/data/ by path (config.json, ads.json, …); POST answers {},
 * but POST /message (message_path) answers with the push message it accepted.
 * Later issues add their endpoints here.
 */
package stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import my.tourism.util.AppUtilsKt;

public class AppServer {

    /** The port of api_host in src/main/res/values/api.xml. */
    public static final int DEFAULT_PORT = 8765;

    private final File dataDir;
    private HttpServer server;
    public final ReferralRoutes referrals = new ReferralRoutes();
    /** The JSON of each push message accepted at message_path, in order. */
    public final List<String> messages = new CopyOnWriteArrayList<>();

    /** Serves stubs/server/data/ of the working directory (the project's root). */
    public AppServer() {
        this(new File("stubs/server/data"));
    }

    public AppServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on the port (0 = any free port) and returns the port it listens on. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        FeedbackRoutes.register(server);
        TaskRoutes.register(server, dataDir);
        ExchangeRoutes.register(server, dataDir);
        FaceRoutes.register(server);
        server.createContext("/ref/", referrals);
        server.createContext("/message", this::message);
        server.start();
        return getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Base URL as the app's hosts are written, e.g. http://127.0.0.1:8765/ */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod())) {
                readAll(exchange.getRequestBody());
                send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(dataDir, path);
            boolean inside = file.getCanonicalPath().startsWith(dataDir.getCanonicalPath() + File.separator);
            if ("GET".equals(exchange.getRequestMethod()) && inside && file.isFile()) {
                String type = path.endsWith(".json") ? "application/json" : "application/octet-stream";
                send(exchange, 200, type, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /** The body is the app's encoded payload as a JSON string; the decoded message is echoed. */
    private void message(HttpExchange exchange) throws IOException {
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String json = AppUtilsKt.decodePayload(new Gson().fromJson(body, String.class), true, true);
            messages.add(json);
            send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Starts the server on the port given (default 8765) and keeps running. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        AppServer appServer = new AppServer();
        appServer.start(port);
        System.out.println("App server stand-in on " + appServer.getUrl());
    }
}
