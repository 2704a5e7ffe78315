// Stand-in for the payment-links billing server (not rebuilt here): a small local HTTP server on
// 127.0.0.1 and a free port. It serves boot.json for the checkout keys it knows, computed from the
// key and its own address so that every path in the reply points back at it, refuses unknown keys
// with 401 as the server would, and keeps the analytics events and logs posted to it. It answers
// unpaid: a purchase's order exists once its checkout page was opened, and stays pending, never paid
// (an order asked for before is not found); it cancels the sessions that it is asked to cancel; its
// checkout page takes no payment and sends the player back by the deeplink that the page was given,
// with the status "cancel". It keeps the order, cancel and checkout requests.
package com.solvivo.paymentlinks.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaymentServerStub {
    private static final Pattern BOOT = Pattern.compile("/checkout/android/2-0-0/config/([^/]+)/boot\\.json");
    private static final Pattern POSTED = Pattern.compile("/([^/]+)/(events|logs)");
    private static final Pattern ORDER = Pattern.compile("/([^/]+)/orders/([^/]+)/player/([^/]+)");
    private static final Pattern CANCEL = Pattern.compile("/([^/]+)/cancel");
    private static final Pattern CHECKOUT = Pattern.compile("/([^/]+)/checkout/([^/]+)/([^/]+)");

    private final HttpServer server;
    /** Known checkout keys and the log severity that their boot sets. */
    private final Map<String, String> keys = new ConcurrentHashMap<>();
    private final List<String> events = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    /** The purchases whose checkout page was opened: those that have an order. */
    private final Set<String> purchases = ConcurrentHashMap.newKeySet();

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

    /** The order-state, cancel-session and checkout-page requests, in order of arrival. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The address of the checkout page of a purchase's session, as the game's server would give it. */
    public String checkoutUrl(String key, String purchaseId, String sessionToken) {
        return baseUrl() + "/" + key + "/checkout/" + purchaseId + "/" + sessionToken;
    }

    /** The state of a purchase's order: this stand-in takes no payment, so the order waits for one. */
    protected String orderState(String purchaseId) {
        return "payment_pending";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher boot = BOOT.matcher(path);
        Matcher posted = POSTED.matcher(path);
        Matcher order = ORDER.matcher(path);
        Matcher checkout = CHECKOUT.matcher(path);
        if ("GET".equals(exchange.getRequestMethod()) && boot.matches()) {
            String severity = keys.get(boot.group(1));
            if (severity == null) {
                reply(exchange, 401, "{\"message\":\"Unauthorized\"}");
            } else {
                reply(exchange, 200, bootJson(boot.group(1), severity));
            }
        } else if (!keys.containsKey(path.split("/", 3)[1])) {
            reply(exchange, 404, "");
        } else if ("GET".equals(exchange.getRequestMethod()) && order.matches()) {
            received("GET " + exchange.getRequestURI());
            if (!purchases.contains(order.group(2))) {
                reply(exchange, 404, "{\"message\":\"Purchase not found\"}");
                return;
            }
            reply(exchange, 200, "{\"state\":\"" + orderState(order.group(2)) + "\",\"purchaseId\":\"" + order.group(2)
                    + "\",\"userId\":\"" + order.group(3) + "\",\"orderId\":\"order-" + order.group(2) + "\",\"products\":[]}");
        } else if ("POST".equals(exchange.getRequestMethod()) && CANCEL.matcher(path).matches()) {
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            received("POST " + path + " (" + authorization + ")");
            boolean bearer = authorization.startsWith("Bearer ") && authorization.length() > 7;
            reply(exchange, bearer ? 200 : 401, bearer
                    ? "{\"isOrderCancelled\":true,\"message\":\"Session " + authorization.substring(7) + " cancelled\"}"
                    : "{\"message\":\"Unauthorized\"}");
        } else if ("GET".equals(exchange.getRequestMethod()) && checkout.matches()) {
            received("GET " + path);
            String redirect = query(exchange, "redirectUrl");
            if (redirect == null) {
                reply(exchange, 400, "{\"message\":\"No redirectUrl\"}");
                return;
            }
            String purchaseId = checkout.group(2);
            purchases.add(purchaseId);
            exchange.getResponseHeaders().set("Location", redirect + "?status=cancel&purchaseId=" + purchaseId
                    + "&orderId=order-" + purchaseId + "&sessionId=" + checkout.group(3) + "&products=%5B%5D");
            reply(exchange, 302, "");
        } else if ("POST".equals(exchange.getRequestMethod()) && posted.matches()) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                (posted.group(2).equals("events") ? events : logs).add(body);
            }
            reply(exchange, 200, "");
        } else {
            reply(exchange, 404, "");
        }
    }

    private synchronized void received(String request) {
        requests.add(request);
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private String bootJson(String key, String severity) {
        String base = baseUrl() + "/" + key;
        return "{\"paths\":{\"baseUrl\":\"" + base + "\",\"cancelPath\":\"/cancel\",\"getOrderPath\":\"/orders\","
                + "\"orderAwardAckPath\":\"/orders/award\",\"orderNonAwardAckPath\":\"/orders/non-award\","
                + "\"manageSubscriptionsPath\":\"/subscriptions\",\"wrapperUrl\":\"" + base + "/wrapper\","
                + "\"logUrl\":\"" + base + "/logs\",\"eventsUrl\":\"" + base + "/events\"},"
                + "\"settings\":{\"presentation\":{\"useCheckoutWrapper\":false},"
                + "\"network\":{\"orderValidation\":{\"timeout\":3000,\"rate\":200,\"retry\":5},"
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
