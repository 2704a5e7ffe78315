// Stand-in for the payment-links billing server (not rebuilt here): a small local HTTP server on
// 127.0.0.1 and a free port. It serves boot.json for the checkout keys it knows, computed from the
// key and its own address so that every path in the reply points back at it, refuses unknown keys
// with 401 as the server would, and keeps the analytics events and logs posted to it. It answers
// unpaid: it holds no orders.
package com.solvivo.paymentlinks.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PaymentServerStub {
    private static final Pattern BOOT = Pattern.compile("/checkout/android/2-0-0/config/([^/]+)/boot\\.json");
    private static final Pattern POSTED = Pattern.compile("/([^/]+)/(events|logs)");

    private final HttpServer server;
    /** Known checkout keys and the log severity that their boot sets. */
    private final Map<String, String> keys = new ConcurrentHashMap<>();
    private final List<String> events = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();

    public PaymentServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address that the SDK's boot base URL setting points at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void addKey(String key, String logSeverity) {
        keys.put(key, logSeverity);
    }

    /** The bodies posted to the events URLs, in order of arrival. */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    /** The bodies posted to the log URLs, in order of arrival. */
    public synchronized List<String> logs() {
        return new ArrayList<>(logs);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher boot = BOOT.matcher(path);
        Matcher posted = POSTED.matcher(path);
        if ("GET".equals(exchange.getRequestMethod()) && boot.matches()) {
            String severity = keys.get(boot.group(1));
            if (severity == null) {
                reply(exchange, 401, "Unknown checkout key");
            } else {
                reply(exchange, 200, bootJson(boot.group(1), severity));
            }
        } else if ("POST".equals(exchange.getRequestMethod()) && posted.matches() && keys.containsKey(posted.group(1))) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                (posted.group(2).equals("events") ? events : logs).add(body);
            }
            reply(exchange, 200, "");
        } else {
            reply(exchange, 404, "");
        }
    }

    private String bootJson(String key, String severity) {
        String base = baseUrl() + "/" + key;
        return "{\"paths\":{\"baseUrl\":\"" + base + "\",\"cancelPath\":\"/cancel\",\"getOrderPath\":\"/orders\","
                + "\"orderAwardAckPath\":\"/orders/award\",\"orderNonAwardAckPath\":\"/orders/non-award\","
                + "\"manageSubscriptionsPath\":\"/subscriptions\",\"wrapperUrl\":\"" + base + "/wrapper\","
                + "\"logUrl\":\"" + base + "/logs\",\"eventsUrl\":\"" + base + "/events\"},"
                + "\"settings\":{\"presentation\":{\"useCheckoutWrapper\":false},"
                + "\"network\":{\"orderValidation\":{\"timeout\":20000,\"rate\":400,\"retry\":6},"
                + "\"connection\":{\"networkTimeout\":5000,\"requestTimeout\":10000,\"responseTimeout\":10000}},"
                + "\"logs\":{\"severity\":\"" + severity + "\"}},"
                + "\"validations\":{\"purchaseId\":[\"[A-Za-z0-9_-]+\"],\"parsedUrl\":[\"https://\\\\S+\"]}}";
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
