/*
 * Stands in for the exchange server (my.tourism.exchange.api.ExchangeApi) under /exchange/: user ids,
 * currencies, estimates from the rates of data/exchange/pairs.json, address checks by each
 * currency's pattern, payments and their history kept in memory.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExchangeRoutes {

    private final File dataDir;
    private final List<JsonObject> payments = new ArrayList<>();
    private int nextUser = 1;

    private ExchangeRoutes(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void register(HttpServer server, File dataDir) {
        server.createContext("/exchange/", new ExchangeRoutes(dataDir)::handle);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = TaskRoutes.query(exchange.getRequestURI().getRawQuery());
            JsonElement answer;
            switch (exchange.getRequestURI().getPath()) {
                case "/exchange/get_id":
                    JsonObject id = new JsonObject();
                    id.addProperty("id", "user" + nextUser++);
                    answer = id;
                    break;
                case "/exchange/currencies":
                    JsonObject selection = new JsonObject();
                    selection.add("input", currencies());
                    selection.add("output", currencies());
                    selection.addProperty("selectedInput", 0);
                    selection.addProperty("selectedOutput", 1);
                    answer = selection;
                    break;
                case "/exchange/price":
                    answer = price(query);
                    break;
                case "/exchange/check_wallet":
                    answer = checkWallet(query.get("currency"), query.get("address"));
                    break;
                case "/exchange/pay":
                    answer = pay(query);
                    break;
                case "/exchange/history":
                    JsonArray history = new JsonArray();
                    payments.stream().filter(p -> p.get("userId").getAsString().equals(query.get("uid"))).forEach(history::add);
                    answer = history;
                    break;
                default:
                    answer = null;
            }
            TaskRoutes.send(exchange, answer == null ? 400 : 200, answer == null ? "{}" : answer.toString());
        } finally {
            exchange.close();
        }
    }

    private JsonArray currencies() throws IOException {
        JsonArray items = new JsonArray();
        for (JsonElement element : pairs()) {
            JsonObject currency = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            for (String key : new String[]{"code", "name", "min", "max"}) {
                item.add(key, currency.get(key));
            }
            items.add(item);
        }
        return items;
    }

    private JsonObject currency(String code) throws IOException {
        for (JsonElement element : pairs()) {
            if (element.getAsJsonObject().get("code").getAsString().equals(code)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** amount_to = amount × rate(from) / rate(to); null when a currency or the amount is unknown. */
    private JsonObject price(Map<String, String> query) throws IOException {
        JsonObject from = currency(query.get("from"));
        JsonObject to = currency(query.get("to"));
        if (from == null || to == null) {
            return null;
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(query.get("amount"));
        } catch (RuntimeException e) {
            return null;
        }
        JsonObject estimate = new JsonObject();
        estimate.addProperty("from", query.get("from"));
        estimate.addProperty("to", query.get("to"));
        estimate.addProperty("amount_from", amount.toPlainString());
        estimate.addProperty("amount_to", amount.multiply(from.get("usd").getAsBigDecimal())
                .divide(to.get("usd").getAsBigDecimal(), 8, RoundingMode.DOWN).stripTrailingZeros().toPlainString());
        return estimate;
    }

    private JsonObject checkWallet(String code, String address) throws IOException {
        JsonObject currency = currency(code);
        JsonObject result = new JsonObject();
        result.addProperty("valid", currency != null && address != null && address.matches(currency.get("address").getAsString()));
        result.addProperty("currency", code);
        result.addProperty("address", address);
        return result;
    }

    /** Creates the payment when the amount lies within the input's limits and the address is valid. */
    private JsonObject pay(Map<String, String> query) throws IOException {
        JsonObject estimate = price(query);
        JsonObject from = currency(query.get("from"));
        if (estimate == null || !checkWallet(query.get("to"), query.get("address")).get("valid").getAsBoolean()) {
            return null;
        }
        BigDecimal amount = new BigDecimal(query.get("amount"));
        if (amount.compareTo(from.get("min").getAsBigDecimal()) < 0 || amount.compareTo(from.get("max").getAsBigDecimal()) > 0) {
            return null;
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("transactionId", "t" + (payments.size() + 1));
        payment.addProperty("userId", query.get("uid"));
        payment.addProperty("curIn", query.get("from"));
        payment.addProperty("curOut", query.get("to"));
        payment.addProperty("amountIn", estimate.get("amount_from").getAsString());
        payment.addProperty("amountOut", estimate.get("amount_to").getAsString());
        payment.addProperty("status", "waiting");
        payment.addProperty("createdAt", String.valueOf(System.currentTimeMillis() / 1000));
        payments.add(payment);
        JsonObject action = new JsonObject();
        action.addProperty("type", "url");
        action.addProperty("is_inner_url", true);
        action.addProperty("path", "exchange/payment.html?id=" + payment.get("transactionId").getAsString());
        action.addProperty("header", query.get("title"));
        action.addProperty("text", query.get("title"));
        return action;
    }

    private JsonArray pairs() throws IOException {
        String json = new String(Files.readAllBytes(new File(dataDir, "exchange/pairs.json").toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("currencies");
    }
}
