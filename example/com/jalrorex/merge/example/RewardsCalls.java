package com.jalrorex.merge.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import co.gartelor.sdk.api.Gartelor;
import co.gartelor.sdk.bridge.GartelorBridge;
import co.gartelor.standin.RewardsServer;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;

import org.robolectric.RuntimeEnvironment;

/**
 * GartelorBridge.initialize json, GartelorBridge.track... [argument], GartelorBridge.notifyPlayerQuitting,
 * GartelorBridge.fetchNotifications, .startNotificationPolling, .stopNotificationPolling: the game's calls
 * to the rewards SDK. Messages to the game are printed as they come (the UnityPlayer stand-in prints
 * them); after a track call, the events that reached the stand-in server are printed; after a
 * notifications call, the stream token or polling flag that the SDK keeps in its preferences.
 * The stand-in server starts with the first call, and the endpoints_base_url preference points at it.
 * {@link StandIn} takes the RewardsServer lines.
 */
class RewardsCalls implements Example.Calls {
    private static RewardsServer server;
    private int eventsShown;

    @Override
    public void call(String method, String args) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server();
        int messages = UnityPlayer.MESSAGES.size();
        int events = server.events().size();
        int caughtUp = server.caughtUpReads();
        switch (method) {
            case "initialize":
                GartelorBridge.INSTANCE.initialize(context, args);
                waitFor(() -> UnityPlayer.MESSAGES.size() > messages);
                System.out.println("  Gartelor.status = " + Gartelor.INSTANCE.getStatus());
                return;
            case "notifyPlayerQuitting":
                GartelorBridge.notifyPlayerQuitting();
                return;
            case "fetchNotifications":
                GartelorBridge.INSTANCE.fetchNotifications();
                // The fetch ends with a read that finds nothing new (or with an error to the game).
                waitFor(() -> server.caughtUpReads() > caughtUp || UnityPlayer.MESSAGES.size() > messages
                        && "OnError".equals(UnityPlayer.MESSAGES.get(UnityPlayer.MESSAGES.size() - 1)[1]));
                System.out.println("  stream token kept: " + preference("message_stream_token"));
                System.out.println("  Gartelor.progress = " + Gartelor.INSTANCE.getProgress());
                return;
            case "startNotificationPolling":
            case "stopNotificationPolling":
                boolean on = method.startsWith("start");
                if (on) {
                    GartelorBridge.INSTANCE.startNotificationPolling();
                } else {
                    GartelorBridge.INSTANCE.stopNotificationPolling();
                }
                waitFor(() -> String.valueOf(on).equals(preference("notification_polling_enabled")));
                System.out.println("  polling flag kept: " + preference("notification_polling_enabled"));
                return;
            case "trackPopupShow":
                GartelorBridge.INSTANCE.trackPopupShow();
                break;
            case "trackPopupDismiss":
                GartelorBridge.INSTANCE.trackPopupDismiss();
                break;
            case "trackPopupCtaClick":
                GartelorBridge.INSTANCE.trackPopupCtaClick();
                break;
            case "trackPromoLoad":
                GartelorBridge.INSTANCE.trackPromoLoad(args);
                break;
            case "trackPromoClick":
                GartelorBridge.INSTANCE.trackPromoClick(args);
                break;
            case "trackNotificationsShow":
                GartelorBridge.INSTANCE.trackNotificationsShow(args);
                break;
            case "trackNotificationClick":
                GartelorBridge.INSTANCE.trackNotificationClick(args);
                break;
            case "trackInGameRewardGrantDelivered":
                GartelorBridge.INSTANCE.trackInGameRewardGrantDelivered(args);
                break;
            default:
                System.out.println("  unknown call: GartelorBridge." + method);
                return;
        }
        waitFor(() -> server.events().size() > events || UnityPlayer.MESSAGES.size() > messages);
        for (RewardsServer.Event event : server.events().subList(eventsShown, server.events().size())) {
            System.out.println("  server received " + event);
        }
        eventsShown = server.events().size();
    }

    /** The stand-in server, started on first use; the SDK's endpoints_base_url preference points at it. */
    static RewardsServer server() throws Exception {
        if (server == null) {
            server = new RewardsServer("demo-key");
            File preferences = new File(RuntimeEnvironment.getApplication().getFilesDir(), "datastore/link_sdk_preferences.json");
            preferences.getParentFile().mkdirs();
            Files.writeString(preferences.toPath(), "{\"endpoints_base_url\":\"" + server.baseUrl() + "\"}");
            System.out.println("  (stand-in rewards server at " + server.baseUrl() + ")");
        }
        return server;
    }

    /** A value that the SDK keeps in its preferences file. */
    private static String preference(String key) {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "datastore/link_sdk_preferences.json");
        try {
            JsonElement value = JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(Files.readString(file.toPath()))).get(key);
            return value == null ? null : JsonElementKt.getJsonPrimitive(value).getContent();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * RewardsServer.link player (the player linked the account on the server earlier),
     * RewardsServer.queue player json (a message for the player's stream), RewardsServer.wait seconds
     * (time passes; prints how often the SDK read the stream meanwhile).
     */
    static final class StandIn implements Example.Calls {
        @Override
        public void call(String method, String args) throws Exception {
            String[] words = args.split("\\s+", 2);
            switch (method) {
                case "link":
                    server().link(words[0]);
                    return;
                case "queue":
                    server().queue(words[0], words[1]);
                    return;
                case "wait":
                    long reads = server().requests().stream().filter(r -> r.startsWith("GET /messages")).count();
                    long end = System.currentTimeMillis() + (long) (Double.parseDouble(words[0]) * 1000);
                    waitFor(() -> System.currentTimeMillis() >= end);
                    long now = server.requests().stream().filter(r -> r.startsWith("GET /messages")).count();
                    System.out.println("  the SDK read the message stream " + (now - reads) + " time(s) meanwhile");
                    return;
                default:
                    System.out.println("  unknown call: RewardsServer." + method);
            }
        }
    }

    /** Runs the main looper (paused under Robolectric) until the condition holds, for 20 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
