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
 * <li>GET /config: the remote config; an integration key it does not know is refused (403).</li>
 * <li>GET /state?account_id=ID: the player's status. A player it has not seen is eligible, with a
 * linking URL on this server; a player marked linked is linked since that time. Without an account id
 * (a game that names no player) the player is the device: its X-Alid header.</li>
 * <li>POST /events: a batch of tracking events, kept in {@link #events()}.</li>
 * <li>GET /messages?account_id=ID&amp;token=T: the player's message stream, as queued with {@link #queue}:
 * the messages after the token (at most {@value #PAGE} at a time) and the next token. A token is the
 * position read up to; no token reads from the start, and a token this stream never gave out is refused (400).</li>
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

    public RewardsServer(String... integrationKeys) throws IOException {
        this.integrationKeys = Set.of(integrationKeys);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        route("/config", this::config);
        route("/state", this::state);
        route("/events", this::receiveEvents);
        route("/messages", this::messages);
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
            byte[] bytes = answer.json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(answer.code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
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
        return new Answer(200, "{\"linking_strategy\":\"webview\","
                + "\"identifiers\":{\"gaid\":true,\"asid\":true,\"adid\":true,\"afid\":true,\"oaid\":true},\"alid\":{\"enabled\":true}}");
    }

    private Answer state(HttpExchange exchange, String body) {
        String accountId = player(exchange, query(exchange.getRequestURI()));
        if (accountId == null || accountId.isEmpty()) {
            return new Answer(200, "{\"status\":\"not_available\",\"reason\":\"unknown\",\"raw_reason\":\"no_account\",\"retryable\":false}");
        }
        boolean returning = !seen.add(accountId);
        String linked = linkedAt.get(accountId);
        Map<String, JsonElement> state = new LinkedHashMap<>();
        if (linked != null) {
            state.put("status", JsonElementKt.JsonPrimitive("linked"));
            state.put("linked_at", JsonElementKt.JsonPrimitive(linked));
            state.put("can_show_reward_hub", JsonElementKt.JsonPrimitive(true));
            state.put("reward_hub_url", JsonElementKt.JsonPrimitive(baseUrl() + "/hub?account_id=" + accountId));
        } else {
            state.put("status", JsonElementKt.JsonPrimitive("eligible"));
            state.put("can_show_link", JsonElementKt.JsonPrimitive(true));
            state.put("linking_url", JsonElementKt.JsonPrimitive(baseUrl() + "/link?account_id=" + accountId));
        }
        state.put("message", JsonElementKt.JsonPrimitive(returning ? "Welcome back" : "Welcome"));
        state.put("stamp", JsonElementKt.JsonPrimitive(java.time.Instant.now().toString()));
        return new Answer(200, new JsonObject(state).toString());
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
        String accountId = account instanceof JsonPrimitive ? JsonElementKt.getContentOrNull((JsonPrimitive) account) : null;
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
