package com.jalrorex.merge.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import co.gartelor.link.api.GartelorLink;
import co.gartelor.link.bridge.GartelorLinkBridge;
import co.gartelor.sdk.api.Gartelor;
import co.gartelor.standin.RewardsServer;

import com.jalrorex.merge.R;
import com.unity3d.player.UnityPlayer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AlidStore;

/**
 * GartelorLinkBridge.initialize json, .startLinking placement, .engage, .showRewardHub, .showOffer,
 * .fetchNotifications, .startNotificationPolling, .stopNotificationPolling, .track... [argument],
 * .notifyPlayerQuitting: the game's calls to the rewards SDK's other front. Its messages to the game object
 * "GartelorLink" are printed as they come; after initialize, the status; after a call that opens an in-app
 * screen, the page that it loads. The calls pass the game's Activity, and the stand-in server, the game and
 * the printing of what opened and of the requests and events that reached the stand-in are RewardsCalls'.
 * This front's game names no player: the stand-in server knows the player by the device's ALID.
 * {@link StandIn} takes the LinkStandIn lines.
 */
class LinkCalls implements Example.Calls {
    @Override
    public void call(String method, String args) throws Exception {
        RewardsServer server = RewardsCalls.server();
        Activity game = RewardsCalls.game.get();
        int messages = UnityPlayer.MESSAGES.size();
        int events = server.events().size();
        int caughtUp = server.caughtUpReads();
        GartelorLinkBridge bridge = GartelorLinkBridge.INSTANCE;
        switch (method) {
            case "initialize":
                bridge.initialize(game, args);
                RewardsCalls.waitFor(() -> UnityPlayer.MESSAGES.size() > messages);
                System.out.println("  GartelorLink.status = " + GartelorLink.INSTANCE.getStatus());
                RewardsCalls.printServer();
                return;
            case "startLinking":
                bridge.startLinking(game, args);
                RewardsCalls.showScreen(messages);
                return;
            case "engage":
                bridge.engage(game);
                RewardsCalls.showScreen(messages);
                return;
            case "showRewardHub":
                bridge.showRewardHub(game);
                RewardsCalls.showScreen(messages);
                return;
            case "showOffer":
                bridge.showOffer(game);
                RewardsCalls.showScreen(messages);
                return;
            case "fetchNotifications":
                bridge.fetchNotifications();
                RewardsCalls.waitFor(() -> server.caughtUpReads() > caughtUp || UnityPlayer.MESSAGES.size() > messages);
                return;
            case "startNotificationPolling":
                bridge.startNotificationPolling();
                return;
            case "stopNotificationPolling":
                bridge.stopNotificationPolling();
                return;
            case "notifyPlayerQuitting":
                GartelorLinkBridge.notifyPlayerQuitting();
                return;
            case "trackPopupShow":
                bridge.trackPopupShow();
                break;
            case "trackPopupDismiss":
                bridge.trackPopupDismiss();
                break;
            case "trackPopupCtaClick":
                bridge.trackPopupCtaClick();
                break;
            case "trackPromoLoad":
                bridge.trackPromoLoad(args);
                break;
            case "trackPromoClick":
                bridge.trackPromoClick(args);
                break;
            case "trackNotificationsShow":
                bridge.trackNotificationsShow(args);
                break;
            case "trackNotificationClick":
                bridge.trackNotificationClick(args);
                break;
            default:
                System.out.println("  unknown call: GartelorLinkBridge." + method);
                return;
        }
        RewardsCalls.waitFor(() -> server.events().size() > events || UnityPlayer.MESSAGES.size() > messages);
        RewardsCalls.printServer();
    }

    /** The WebView of the in-app screen shown last. */
    private static WebView webView() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.gartelorWebView);
    }

    /** The device's player on the stand-in server: the ALID that the SDK sends. */
    private static String player() {
        return AlidStore.Companion.from(RuntimeEnvironment.getApplication(), Gartelor.INSTANCE.getLogger()).getAlid();
    }

    /**
     * LinkStandIn.completeLinking (the player links the account on the linking page, which the screen's WebView
     * loads from the stand-in with its headers; the page closes the screen through its "GartelorLink"
     * JavaScript interface), LinkStandIn.queue json (a message for the device's player).
     */
    static final class StandIn implements Example.Calls {
        @Override
        public void call(String method, String args) throws Exception {
            RewardsServer server = RewardsCalls.server();
            int messages = UnityPlayer.MESSAGES.size();
            switch (method) {
                case "completeLinking":
                    RewardsCalls.visit("the screen's WebView", shadowOf(webView()).getLastLoadedUrl(), shadowOf(webView()).getLastAdditionalHttpHeaders());
                    ((unnamed.GartelorLinkJsInterface) shadowOf(webView()).getJavascriptInterface("GartelorLink")).close();
                    // The screen closes, and the SDK reads the player's status again: the link is reported.
                    RewardsCalls.waitFor(() -> UnityPlayer.MESSAGES.stream().skip(messages).anyMatch(m -> m[1].equals("linkCompleted") || m[1].equals("linkFailed")));
                    System.out.println("  GartelorLink.status = " + GartelorLink.INSTANCE.getStatus());
                    RewardsCalls.printServer();
                    return;
                case "queue":
                    server.queue(player(), args);
                    return;
                default:
                    System.out.println("  unknown call: LinkStandIn." + method);
            }
        }
    }
}
