package com.jalrorex.merge.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import co.gartelor.sdk.api.Gartelor;
import co.gartelor.sdk.bridge.GartelorBridge;
import co.gartelor.standin.RewardsServer;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * GartelorBridge.initialize json, GartelorBridge.track... [argument], GartelorBridge.notifyPlayerQuitting:
 * the game's calls to the rewards SDK. Messages to the game are printed as they come (the UnityPlayer
 * stand-in prints them); after a track call, the events that reached the stand-in server are printed.
 * The stand-in server starts with the first call, and the endpoints_base_url preference points at it.
 */
class RewardsCalls implements Example.Calls {
    private static RewardsServer server;
    private int eventsShown;

    @Override
    public void call(String method, String args) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        if (server == null) {
            server = new RewardsServer("demo-key");
            File preferences = new File(context.getFilesDir(), "datastore/link_sdk_preferences.json");
            preferences.getParentFile().mkdirs();
            Files.writeString(preferences.toPath(), "{\"endpoints_base_url\":\"" + server.baseUrl() + "\"}");
            System.out.println("  (stand-in rewards server at " + server.baseUrl() + ")");
        }
        int messages = UnityPlayer.MESSAGES.size();
        int events = server.events().size();
        switch (method) {
            case "initialize":
                GartelorBridge.INSTANCE.initialize(context, args);
                waitFor(() -> UnityPlayer.MESSAGES.size() > messages);
                System.out.println("  Gartelor.status = " + Gartelor.INSTANCE.getStatus());
                return;
            case "notifyPlayerQuitting":
                GartelorBridge.notifyPlayerQuitting();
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

    /** Runs the main looper (paused under Robolectric) until the condition holds, for 20 s at most. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
