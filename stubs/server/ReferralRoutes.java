/*
 * Referral endpoints of the app server stand-in (url_set_ref, url_ref_count, url_payout of the miner
 * config) and the campaign task reports, computed from the codes and referrals the server has seen.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReferralRoutes implements HttpHandler {
    private final Set<String> registered = ConcurrentHashMap.newKeySet();
    private final Map<String, String> referrerOf = new ConcurrentHashMap<>();
    private final Map<String, Long> paidByReferrals = new ConcurrentHashMap<>();
    /** Query strings of the campaign tasks reported as completed. */
    public final List<String> completedTasks = new CopyOnWriteArrayList<>();

    /** A code the server knows, as when another install has asked for its counts. */
    public void register(String code) {
        registered.add(code.toLowerCase());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String self = q.getOrDefault("self", "").toLowerCase();
        String ref = q.getOrDefault("ref", "").toLowerCase();
        String body;
        switch (exchange.getRequestURI().getPath()) {
            case "/ref/count":
                register(self);
                long count = referrerOf.values().stream().filter(self::equals).count();
                body = "{\"ref_count\": " + count + ", \"amount\": " + paidByReferrals.getOrDefault(self, 0L) + "}";
                break;
            case "/ref/set":
                boolean ok = md5(ref + self).equals(q.get("hash")) && registered.contains(ref)
                        && !ref.equals(self) && !referrerOf.containsKey(self);
                if (ok) {
                    register(self);
                    referrerOf.put(self, ref);
                }
                body = "{\"accepted\": " + (ok ? 1 : 0) + "}";
                break;
            case "/ref/payout":
                // hash = md5(ref + self + amount + "fu" + counter) followed by the counter
                String hash = q.getOrDefault("hash", "");
                String amount = q.getOrDefault("amount", "0");
                String counter = hash.length() > 32 ? hash.substring(32) : "";
                boolean signed = hash.equals(md5(ref + self + amount + "fu" + counter) + counter)
                        && ref.equals(referrerOf.get(self));
                if (signed) {
                    paidByReferrals.merge(ref, Long.parseLong(amount), Long::sum);
                }
                body = "{\"amount\": " + (signed ? amount : "0") + "}";
                break;
            case "/ref/task":
                completedTasks.add(exchange.getRequestURI().getQuery());
                body = "true";
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
