package com.jalrorex.merge.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import co.gartelor.sdk.api.Gartelor;
import co.gartelor.sdk.bridge.GartelorBridge;
import co.gartelor.standin.RewardsServer;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import androidx.startup.InitializationProvider;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.InAppScreenDialog;

/**
 * GartelorBridge.initialize json, GartelorBridge.track... [argument], GartelorBridge.notifyPlayerQuitting,
 * GartelorBridge.fetchNotifications, .startNotificationPolling, .stopNotificationPolling: the game's calls
 * to the rewards SDK. Messages to the game are printed as they come (the UnityPlayer stand-in prints
 * them); after a track call, the events that reached the stand-in server are printed; after a
 * notifications call, the stream token or polling flag that the SDK keeps in its preferences.
 * The stand-in server starts with the first call, and the endpoints_base_url preference points at it; its
 * config names the system browser for the key browser-key and the in-app WebView for demo-key.
 * GartelorBridge.startLinking placement, .engage, .showRewardHub, .showOffer are called with the game's
 * activity: they print the URL that the browser, the partner app or the dialog's WebView was given (and the
 * dialog's headers); a browser or app sends the game to the background. The host's part: Host.visitLinkingUrl
 * loads that URL from the stand-in as the player's browser would, Host.returnToApp brings the game back to the
 * foreground, Host.closeDialog taps the dialog's close button, Host.pressBack presses back. After each call the
 * requests and events that reached the stand-in are printed. {@link StandIn} takes the RewardsServer lines.
 */
class RewardsCalls implements Example.Calls {
    private static RewardsServer server;
    /** The game's activity (UnityPlayer.currentActivity in the game). */
    static ActivityController<Activity> game;
    private static String lastUrl;
    private static Dialog lastDialog;
    private static boolean inBackground;
    private static int eventsShown;
    private static int requestsShown;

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
                printServer();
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
            case "startLinking":
                GartelorBridge.INSTANCE.startLinking(game.get(), args);
                showScreen(messages);
                return;
            case "engage":
                GartelorBridge.INSTANCE.engage(game.get());
                showScreen(messages);
                return;
            case "showRewardHub":
                GartelorBridge.INSTANCE.showRewardHub(game.get());
                showScreen(messages);
                return;
            case "showOffer":
                GartelorBridge.INSTANCE.showOffer(game.get());
                showScreen(messages);
                return;
            case "visitLinkingUrl":
                visit("browser", lastUrl, Map.of());
                printServer();
                return;
            case "returnToApp":
                if (!inBackground) {
                    System.out.println("  (the game is in the foreground)");
                    return;
                }
                System.out.println("  (the game comes back to the foreground)");
                inBackground = false;
                game.restart().resume();
                settle();
                System.out.println("  Gartelor.status = " + Gartelor.INSTANCE.getStatus());
                printServer();
                return;
            case "closeDialog":
            case "pressBack":
                InAppScreenDialog dialog = (InAppScreenDialog) ShadowDialog.getLatestDialog();
                if (dialog == null || !dialog.isShowing()) {
                    System.out.println("  (no dialog is showing)");
                    return;
                }
                if (method.equals("closeDialog")) {
                    dialog.closeButton.performClick();
                } else {
                    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                settle();
                System.out.println("  dialog showing: " + dialog.isShowing() + ", Gartelor.status = " + Gartelor.INSTANCE.getStatus());
                printServer();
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
        printServer();
    }

    /** Prints the requests (events aside) and the events that reached the stand-in since the last call. */
    static void printServer() {
        for (String request : server.requests().subList(requestsShown, server.requests().size())) {
            if (!request.startsWith("POST /events")) {
                System.out.println("  server got " + request);
            }
        }
        requestsShown = server.requests().size();
        for (RewardsServer.Event event : server.events().subList(eventsShown, server.events().size())) {
            System.out.println("  server received " + event);
        }
        eventsShown = server.events().size();
    }

    /**
     * Waits for what a screen call opens: an Activity (the browser or the partner app, given the URL; the game
     * then goes to the background) or the dialog (its WebView's URL and headers), or a message to the game.
     */
    static void showScreen(int messages) throws InterruptedException {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() != lastDialog || UnityPlayer.MESSAGES.size() > messages, 3_000);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Dialog shown = ShadowDialog.getLatestDialog();
        if (started != null) {
            lastUrl = started.getDataString();
            System.out.println("  " + (started.getPackage() == null ? "browser" : "app " + started.getPackage()) + " given " + lastUrl);
            System.out.println("  (the game goes to the background)");
            game.pause().stop();
            inBackground = true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } else if (shown != lastDialog) {
            lastDialog = shown;
            InAppScreenDialog dialog = (InAppScreenDialog) shown;
            lastUrl = shadowOf(dialog.webView).getLastLoadedUrl();
            System.out.println("  dialog " + dialog.screen + " shown, its WebView given " + lastUrl);
            System.out.println("  with headers " + shadowOf(dialog.webView).getLastAdditionalHttpHeaders());
        } else if (UnityPlayer.MESSAGES.size() == messages) {
            System.out.println("  (nothing opened, no message to the game)");
        }
        settle();
        printServer();
    }

    /** Loads [url] from the stand-in, with [headers], as the player's browser or a screen's WebView ([loader]) would. */
    static void visit(String loader, String url, Map<String, String> headers) throws Exception {
        if (url == null) {
            System.out.println("  (no URL was given to a browser or dialog)");
            return;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        headers.forEach(connection::setRequestProperty);
        int code = connection.getResponseCode();
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            System.out.println("  " + loader + " loads " + url + ": " + code + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Runs the main looper until nothing new reached the game or the server for 0.7 s (10 s at most). */
    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        long quietSince = System.currentTimeMillis();
        int seen = -1;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 700) {
            shadowOf(Looper.getMainLooper()).idle();
            int now = UnityPlayer.MESSAGES.size() + server.requests().size();
            if (now != seen) {
                seen = now;
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
    }

    /** Runs the main looper (paused under Robolectric) until the condition holds, for 20 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 20_000);
    }

    private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in server, started on first use; the SDK's endpoints_base_url preference points at it. */
    static RewardsServer server() throws Exception {
        if (server == null) {
            server = new RewardsServer("demo-key", "browser-key");
            server.config("browser-key", "system_browser");
            // Android starts the app's declared startup provider (which starts ProcessLifecycleOwner), then the game.
            Robolectric.setupContentProvider(InitializationProvider.class, "com.jalrorex.merge.androidx-startup");
            game = Robolectric.buildActivity(Activity.class).setup();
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
}
