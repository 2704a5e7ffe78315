/*
 * Robolectric tests of GartelorLinkBridge, the Unity front of the SDK, run through a
 * RewardsTestHost that supplies a server, a game object and the shown dialog. Each test calls the
 * bridge's static methods, then checks what UnityPlayer delivered to the "GartelorLink" object,
 * the requests and events the server received, and the files the SDK wrote. The player is the
 * device's ALID from AlidStore, so server.link(player) links this device. Every test goes through
 * initialized(), and tearDown closes the host after each test.
 */
package co.gartelor.link.bridge

import co.gartelor.link.api.GartelorLink
import co.gartelor.sdk.RewardsTestHost
import co.gartelor.sdk.api.Gartelor
import co.gartelor.sdk.api.GartelorConfig
import co.gartelor.sdk.api.GartelorError
import co.gartelor.sdk.api.GartelorNotAvailableReason
import co.gartelor.sdk.api.GartelorSdkPlatform
import co.gartelor.sdk.api.GartelorStatus
import android.os.Looper
import com.unity3d.player.UnityPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AlidStore
import unnamed.SdkState

/** The rewards SDK's other front: this bridge's own request parsing and messages, on the same engine. */
@RunWith(RobolectricTestRunner::class)
class GartelorLinkBridgeTest {
    /**
     * An apiToken of "key-1" initializes; "unknown" makes the server report the SDK as disabled.
     */
    private val host = RewardsTestHost("key-1")
    private val server = host.server
    private val game = host.game

    /** This front's game names no player: the stand-in knows the device's by its ALID. */
    private val player = AlidStore.from(host.context, Gartelor.logger).alid

    @After
    fun tearDown() = host.close()

    /** What this bridge sent to its game object under [method]. */
    private fun sent(method: String) = UnityPlayer.MESSAGES.filter { it[0] == "GartelorLink" && it[1] == method }.map { it[2] }

    /**
     * The first OnStatusChanged shows that the initial state fetch has finished.
     */
    private fun initialized(request: String = "{\"apiToken\":\"key-1\"}") {
        GartelorLinkBridge.initialize(game, request)
        host.waitFor { sent("OnStatusChanged").isNotEmpty() }
    }

    @Test
    fun initializeReadsThisFrontsRequestAndReportsToItsGameObject() {
        // A request with apiKey instead of apiToken fails to parse, and the two errors arrive in
        // call order.
        GartelorLinkBridge.initialize(game, "{\"apiKey\":\"key-1\"}")
        GartelorLinkBridge.initialize(game, "{\"apiToken\":\"unknown\"}")
        host.waitFor { sent("OnError").size == 2 }
        assertEquals("{\"kind\":\"invalidConfiguration\",\"message\":\"Failed to parse initialize request\"}", sent("OnError")[0])
        assertEquals("{\"kind\":\"disabled\",\"message\":\"Operation not allowed: SDK is disabled\"}", sent("OnError")[1])

        // The apiToken is the integration key; the reward hub's look has no place in the SDK's config.
        initialized("{\"apiToken\":\"key-1\",\"offerScreenLayout\":\"\",\"rewardHubPrimaryColor\":\"#FF8800\",\"disableStrictApiMode\":true}")
        // The config keeps only the key and the UNITY_ANDROID platform; the other request fields
        // leave no trace in it.
        assertEquals(GartelorConfig("key-1", sdkPlatform = GartelorSdkPlatform.UNITY_ANDROID), Gartelor.instance!!.config)
        // canShowLink does not carry over: the bridge's JSON shows both screen flags as false.
        assertEquals("{\"kind\":\"eligible\",\"rawReason\":null,\"canShowRewardHub\":false,\"canShowOffer\":false}", sent("OnStatusChanged")[0])
        assertEquals(GartelorStatus.Eligible(canShowLink = true), GartelorLink.status)
        assertTrue(server.requests().contains("GET /state"))
    }

    @Test
    fun statusChangesAndRawReasonDriftsReachTheGameOnceEach() {
        initialized()
        val controller = Gartelor.instance!!
        val holdout = GartelorStatus.NotAvailable(GartelorNotAvailableReason.UNKNOWN, "holdout_a")
        host.runInBackground {
            controller.applyStatus(SdkState(GartelorStatus.Eligible(canShowLink = true)), true, null)
            controller.applyStatus(SdkState(holdout), true, null)
            // A drift of the raw reason alone comes through Gartelor's raw-reason callback.
            controller.status = SdkState(holdout.copy(rawReason = "holdout_b"))
            Gartelor.invokeOnRawReasonChanged(controller.status.status)
            controller.applyStatus(SdkState(GartelorStatus.Linked("2025-05-01T10:00:00Z", canShowRewardHub = true)), true, null)
        }
        // Four entries, one per change: the same kind with a new raw reason still counts once.
        assertEquals(
            listOf("eligible null false", "notAvailable holdout_a false", "notAvailable holdout_b false", "linked null true"),
            sent("OnStatusChanged").map {
                // Kind, rawReason and canShowRewardHub are cut from each JSON by substring; an
                // unquoted null stays "null".
                it.substringAfter("\"kind\":\"").substringBefore('"') + " " +
                    it.substringAfter("\"rawReason\":").substringBefore(',').trim('"') + " " +
                    it.substringAfter("\"canShowRewardHub\":").substringBefore(',')
            },
        )
        assertTrue(GartelorLink.screenAvailability.canShowRewardHub)
    }

    @Test
    fun startLinkingTakesTheContextThenThePlacementAndItsOutcomesReachTheGame() {
        initialized()
        GartelorLinkBridge.startLinking(game, "reward_hub")
        val page = shadowOf(host.dialog().webView)
        // The linking page, for the device's player: the WebView names it by its ALID header.
        assertTrue(page.lastLoadedUrl.startsWith(server.baseUrl() + "/link?click_id="))
        assertTrue(page.lastLoadedUrl.contains("&placement=reward_hub&"))
        // The page learns which player it is for from this header.
        assertEquals(player, page.lastAdditionalHttpHeaders["X-Alid"])

        // The page links the player and closes: the SDK reads the status again and reports the link.
        server.link(player)
        (page.getJavascriptInterface("GartelorLink") as unnamed.GartelorLinkJsInterface).close()
        host.waitFor { sent("linkCompleted").isNotEmpty() }
        // These callbacks carry an empty payload.
        assertEquals(listOf(""), sent("screenPresented"))
        assertEquals(listOf(""), sent("screenDismissed"))
        assertTrue(sent("OnStatusChanged")[1].contains("\"kind\":\"linked\""))
        assertEquals(listOf(""), sent("linkCompleted"))

        // A failed link, as the SDK reports it, in this bridge's shape.
        host.runInBackground { Gartelor.invokeOnLinkFailed(GartelorError.LinkingError("Account linking failed: load failed")) }
        // The error's text is not passed on; the game gets an empty payload.
        assertEquals(listOf(""), sent("linkFailed"))
    }

    @Test
    fun engageOpensTheRewardHubOfALinkedPlayerAndAScreenWithoutAUrlIsNotShown() {
        server.link(player)
        initialized()
        // The stand-in gives a linked player the offer's URL too: this status carries none.
        Gartelor.instance!!.apply { status = status.copy(offerUrl = null) }
        GartelorLinkBridge.showOffer(game)
        GartelorLinkBridge.engage(game)
        assertTrue(shadowOf(host.dialog().webView).lastLoadedUrl.startsWith(server.baseUrl() + "/hub?click_id="))
        assertEquals(listOf(""), sent("screenPresented"))
        // Events from both the local tracking file and the server count.
        val tracked = host.trackingEvents.readText() + server.events().map { it.name }
        assertTrue("link_reward_hub_open" in tracked && "link_offer_open" !in tracked)
    }

    @Test
    fun notificationsOfTheDevicesPlayerReachTheGameAndPollingIsSwitched() {
        server.link(player)
        initialized()
        // Each queued message type raises its own callback with an empty payload.
        server.queue(player, "{\"type\":\"notification\",\"id\":\"n-1\",\"title\":\"Hi\",\"body\":\"Linked\",\"timestamp\":\"2025-05-01T10:00:00Z\",\"display\":\"popup\"}")
        server.queue(player, "{\"type\":\"reward_grant\",\"id\":\"g-1\",\"timestamp\":\"2025-05-01T10:01:00Z\",\"rewards\":[{\"amount\":5,\"code\":\"coins\"}]}")
        GartelorLinkBridge.fetchNotifications()
        host.waitFor { sent("inGameRewardGrantRequested").isNotEmpty() }
        assertEquals(listOf(""), sent("linkNotifications"))
        assertEquals(listOf(""), sent("inGameRewardGrantRequested"))

        GartelorLinkBridge.startNotificationPolling()
        // The polling flag is persisted in the preferences file.
        host.waitFor { host.preferences.readText().contains("\"notification_polling_enabled\":true") }
        GartelorLinkBridge.stopNotificationPolling()
        host.waitFor { host.preferences.readText().contains("\"notification_polling_enabled\":false") }
    }

    @Test
    fun trackingEventsReachTheServerAndBadArgumentsAreDropped() {
        initialized()
        GartelorLinkBridge.trackPopupShow()
        GartelorLinkBridge.trackPopupDismiss()
        GartelorLinkBridge.trackPopupCtaClick()
        GartelorLinkBridge.trackPromoLoad("eligible")
        // "unknown" is dropped, "hidden" is sent.
        GartelorLinkBridge.trackPromoClick("unknown")
        GartelorLinkBridge.trackPromoClick("hidden")
        // Text that is not JSON sends no event and yields the single OnError checked below.
        GartelorLinkBridge.trackNotificationsShow("not json")
        GartelorLinkBridge.trackNotificationsShow("{\"campaignIds\":[\"c-1\"],\"creativeIds\":[\"k-1\"]}")
        GartelorLinkBridge.trackNotificationClick("c-1")
        // session_start plus the seven accepted calls make eight.
        host.waitFor { server.events().size == 8 }
        assertEquals(
            listOf(
                "session_start", "link_popup_show {}", "link_popup_dismiss {}", "link_popup_cta_click {}",
                "link_promo_load {\"state\":\"eligible\"}", "link_promo_click {\"state\":\"hidden\"}",
                "link_notifications_show {\"notification_ids\":[\"c-1\"]}", "link_notification_click {\"notification_id\":\"c-1\"}",
            ),
            server.events().map { if (it.name == "session_start") it.name else it.name + " " + it.properties },
        )
        assertEquals(listOf("{\"kind\":\"unexpected\",\"message\":\"Failed to parse notification ids\"}"), sent("OnError"))
    }

    @Test
    fun aCallWithoutTheSdkIsRefusedAndNothingReachesTheGameAfterThePlayerQuits() {
        initialized()
        val controller = Gartelor.instance!!
        // Without an instance, the bridge answers with invalidState.
        Gartelor.instance = null
        GartelorLinkBridge.fetchNotifications()
        host.waitFor { sent("OnError").isNotEmpty() }
        assertEquals("{\"kind\":\"invalidState\",\"message\":\"Operation not allowed: GartelorLink not initialized\"}", sent("OnError")[0])
        // Called off the main thread, the game's error callback still runs on it, and what it throws stays in the SDK.
        var thread: Thread? = null
        GartelorLink.onError = { thread = Thread.currentThread(); throw IllegalStateException("game") }
        host.runInBackground { GartelorLink.fetchNotifications() }
        // The exception thrown by onError does not escape runInBackground.
        assertEquals(Looper.getMainLooper().thread, thread)
        Gartelor.instance = controller

        GartelorLinkBridge.notifyPlayerQuitting()
        GartelorLinkBridge.trackNotificationsShow("not json")
        host.runInBackground { Gartelor.invokeOnNotifications(emptyList()) }
        // The one counted message is the earlier invalidState error: after quitting, neither the
        // bad tracking call nor the notifications reach the game.
        assertEquals(1, UnityPlayer.MESSAGES.count { it[0] == "GartelorLink" && it[1] != "OnStatusChanged" })
        GartelorLinkBridge.initialize(game, "{}")
        // initialize still reports to the game after quitting.
        host.waitFor { sent("OnError").size == 2 }
    }
}
