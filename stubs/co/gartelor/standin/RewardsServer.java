package co.gartelor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

/**
 * Stand-in for the rewards server (the real one can't be had here): a small HTTP server on 127.0.0.1
 * and a free port, answering the SDK's paths from what it holds and receives.
 * <ul>
 * <li>GET /config: the remote config (the linking strategy and partner apps set for the key by
 * {@link #config}, else the in-app WebView); an integration key it does not know is refused (403).</li>
 * <li>GET /state?account_id=ID: the player's status. A player not linked is eligible, with the linking
 * URL /link on this server; a linked player is linked since that time, with the reward hub (/hub) and
 * offer (/offer) URLs. A feature that the request's X-Disabled-Features names gets no URL. Stamps sort
 * in time order as text. Without an account id (a game that names no player) the player is the device:
 * its X-Alid header.</li>
 * <li>POST /events: a batch of tracking events, kept in {@link #events()}, for the batch's account_id, else
 * the X-Alid header.</li>
 * <li>GET /messages?account_id=ID&amp;token=T: the player's message stream, as queued with {@link #queue}:
 * the messages after the token (at most {@value #PAGE} at a time) and the next token. A token is the
 * position read up to; no token reads from the start, and a token this stream never gave out is refused (400).</li>
 * <li>GET /link, /hub, /offer: the pages, as a browser or WebView asks for them (no integration key), for
 * the player of the account_id, else of the X-Alid header that the in-app WebView sends. A visit to /link
 * marks that player linked.</li>
 * </ul>
 * New paths are added with {@link #route}.
 */
public final class RewardsServer implements AutoCloseable {
    /** Answers one request: the status code and the JSON body. */
    public interface Route {
        Answer answer(HttpExchange exchange, String body) throws IOException;
    }

    public static final class Answer {
        final int code;
        final String json;

        public Answer(int code, String json) {
            this.code = code;
            this.json = json;
        }
    }

    /** One tracking event as received: the player it came for, its name and its properties. */
    public static final class Event {
        public final String accountId;
        public final String name;
        public final JsonObject properties;

        Event(String accountId, String name, JsonObject properties) {
            this.accountId = accountId;
            this.name = name;
            this.properties = properties;
        }

        @Override
        public String toString() {
            return name + " " + properties + " (player " + accountId + ")";
        }
    }

    private final HttpServer server;
    private final Set<String> integrationKeys;
    private final Map<String, String> linkedAt = new ConcurrentHashMap<>();
    private final Set<String> seen = ConcurrentHashMap.newKeySet();
    private final List<Event> events = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, List<JsonElement>> streams = new ConcurrentHashMap<>();
    private final AtomicInteger caughtUpReads = new AtomicInteger();
    static final int PAGE = 10;
    private final Map<String, List<String>> configs = new ConcurrentHashMap<>();
    private static final java.time.format.DateTimeFormatter STAMP =
            java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'").withZone(java.time.ZoneOffset.UTC);

    public RewardsServer(String... integrationKeys) throws IOException {
        this.integrationKeys = Set.of(integrationKeys);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        route("/config", this::config);
        route("/state", this::state);
        route("/events", this::receiveEvents);
        route("/messages", this::messages);
        for (String page : new String[]{"/link", "/hub", "/offer"}) {
            server.createContext(page, this::page);
        }
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves [path] with [route]; a request without a known integration key is refused first. */
    public void route(String path, Route route) {
        server.createContext(path, exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            String key = exchange.getRequestHeaders().getFirst("X-Integration-Key");
            Answer answer = integrationKeys.contains(key)
                    ? route.answer(exchange, body)
                    : error(403, "forbidden", "Unknown integration key");
            send(exchange, answer.code, "application/json", answer.json);
        });
    }

    /** Answers [exchange] with [code] and [text] (no body when it is empty). */
    private static void send(HttpExchange exchange, int code, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The config that [integrationKey] gets: its linking strategy and the partner apps to try first. */
    public void config(String integrationKey, String linkingStrategy, String... linkingApps) {
        List<String> config = new ArrayList<>(List.of(linkingStrategy));
        config.addAll(List.of(linkingApps));
        configs.put(integrationKey, config);
    }

    /** Marks the player as linked from now on. */
    public void link(String accountId) {
        linkedAt.put(accountId, java.time.Instant.now().toString());
    }

    /**
     * Queues a message for the player: a JSON object with its type (notification, reward_grant,
     * task_completed, balance_changed, progress) and fields, as the server sends it.
     */
    public void queue(String accountId, String json) {
        streams.computeIfAbsent(accountId, id -> new CopyOnWriteArrayList<>()).add(Json.Default.parseToJsonElement(json));
    }

    /** How many stream reads found nothing new (the reader had caught up). */
    public int caughtUpReads() {
        return caughtUpReads.get();
    }

    /** The tracking events received so far, in order. */
    public List<Event> events() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    /** The requests received so far ("GET /state?account_id=..."). */
    public List<String> requests() {
        return Collections.unmodifiableList(new ArrayList<>(requests));
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private Answer config(HttpExchange exchange, String body) {
        List<String> config = configs.getOrDefault(exchange.getRequestHeaders().getFirst("X-Integration-Key"), List.of("webview"));
        List<JsonElement> apps = new ArrayList<>();
        config.subList(1, config.size()).forEach(app -> apps.add(JsonElementKt.JsonPrimitive(app)));
        return new Answer(200, "{\"linking_strategy\":" + JsonElementKt.JsonPrimitive(config.get(0)) + ",\"linking_apps\":" + new JsonArray(apps)
                + ",\"identifiers\":{\"gaid\":true,\"asid\":true,\"adid\":true,\"afid\":true,\"oaid\":true},\"alid\":{\"enabled\":true}}");
    }

    private Answer state(HttpExchange exchange, String body) {
        String accountId = player(exchange, query(exchange.getRequestURI()));
        if (accountId == null || accountId.isEmpty()) {
            return new Answer(200, "{\"status\":\"not_available\",\"reason\":\"unknown\",\"raw_reason\":\"no_account\",\"retryable\":false}");
        }
        boolean returning = !seen.add(accountId);
        String linked = linkedAt.get(accountId);
        String disabled = exchange.getRequestHeaders().getFirst("X-Disabled-Features");
        List<String> off = disabled == null ? List.of() : List.of(disabled.split(","));
        Map<String, JsonElement> state = new LinkedHashMap<>();
        if (linked != null) {
            state.put("status", JsonElementKt.JsonPrimitive("linked"));
            state.put("linked_at", JsonElementKt.JsonPrimitive(linked));
            screen(state, off, "reward_hub", "/hub");
            screen(state, off, "offer", "/offer");
        } else {
            state.put("status", JsonElementKt.JsonPrimitive("eligible"));
            state.put("can_show_link", JsonElementKt.JsonPrimitive(!off.contains("linking")));
            if (!off.contains("linking")) {
                state.put("linking_url", JsonElementKt.JsonPrimitive(baseUrl() + "/link"));
            }
        }
        state.put("message", JsonElementKt.JsonPrimitive(returning ? "Welcome back" : "Welcome"));
        state.put("stamp", JsonElementKt.JsonPrimitive(STAMP.format(java.time.Instant.now())));
        return new Answer(200, new JsonObject(state).toString());
    }

    /** A linked player's screen: its can-show flag and, unless the feature is disabled, its URL. */
    private void screen(Map<String, JsonElement> state, List<String> off, String feature, String path) {
        state.put("can_show_" + feature, JsonElementKt.JsonPrimitive(!off.contains(feature)));
        if (!off.contains(feature)) {
            state.put(feature + "_url", JsonElementKt.JsonPrimitive(baseUrl() + path));
        }
    }

    /** A page as the player's browser or the in-app WebView loads it; a visit to /link links the player. */
    private void page(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        String path = exchange.getRequestURI().getPath();
        String accountId = player(exchange, query(exchange.getRequestURI()));
        int code = 200;
        String text;
        if (accountId == null || accountId.isEmpty()) {
            code = 400;
            text = "No player";
        } else if (path.equals("/link")) {
            link(accountId);
            text = "Account linked: " + accountId;
        } else {
            text = (path.equals("/hub") ? "Reward hub of " : "Offer for ") + accountId;
        }
        send(exchange, code, "text/html; charset=utf-8", "<html><body>" + text + "</body></html>");
    }

    private Answer receiveEvents(HttpExchange exchange, String body) {
        if (!"POST".equals(exchange.getRequestMethod())) {
            return error(405, "method_not_allowed", "POST a batch of events");
        }
        JsonObject batch;
        try {
            batch = JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(body));
        } catch (RuntimeException e) {
            return error(400, "bad_request", "Not a JSON object");
        }
        JsonElement account = batch.get("account_id");
        String named = account instanceof JsonPrimitive ? JsonElementKt.getContentOrNull((JsonPrimitive) account) : null;
        String accountId = player(exchange, named == null ? Map.of() : Map.of("account_id", named));
        JsonArray list = batch.get("events") instanceof JsonArray ? (JsonArray) batch.get("events") : new JsonArray(List.of());
        for (JsonElement element : list) {
            JsonObject event = JsonElementKt.getJsonObject(element);
            events.add(new Event(accountId, JsonElementKt.getJsonPrimitive(event.get("name")).getContent(),
                    JsonElementKt.getJsonObject(event.get("properties"))));
        }
        return new Answer(200, "{\"received\":" + list.size() + "}");
    }

    private Answer messages(HttpExchange exchange, String body) {
        Map<String, String> query = query(exchange.getRequestURI());
        List<JsonElement> stream = List.copyOf(streams.getOrDefault(String.valueOf(player(exchange, query)), List.of()));
        int from;
        try {
            from = Integer.parseInt(query.getOrDefault("token", "0"));
        } catch (NumberFormatException e) {
            from = -1;
        }
        if (from < 0 || from > stream.size()) {
            return error(400, "invalid_token", "Unknown stream token");
        }
        int to = Math.min(stream.size(), from + PAGE);
        if (to == from) {
            caughtUpReads.incrementAndGet();
        }
        return new Answer(200, "{\"messages\":" + new JsonArray(stream.subList(from, to)) + ",\"next_token\":\"" + to + "\"}");
    }

    /** The player a request is for: its account_id, else the device's ALID. */
    private static String player(HttpExchange exchange, Map<String, String> query) {
        String accountId = query.get("account_id");
        return accountId == null || accountId.isEmpty() ? exchange.getRequestHeaders().getFirst("X-Alid") : accountId;
    }

    private static Answer error(int code, String error, String message) {
        return new Answer(code, "{\"error\":\"" + error + "\",\"code\":\"" + error + "\",\"message\":\"" + message + "\"}");
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> values = new LinkedHashMap<>();
        String raw = uri.getRawQuery();
        if (raw == null) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }
}
