/*
 * Drives the SDK only through the game's bridge and checks three outputs: the messages recorded
 * for the game by method name, the status the SDK exposes, and the requests and events the host's
 * server received. Initialize and the trackers run on background coroutines, and the main looper
 * only advances inside host.waitFor, so each step counts the messages before a call and waits for
 * the count to change before asserting. Each test builds a RewardsTestHost that accepts two
 * integration keys, so a test can re-initialize under the second key. tearDown closes the host,
 * which shuts the SDK down and clears its statics, so the next test starts from nothing.
 */
package co.gartelor.sdk.bridge

import androidx.lifecycle.Lifecycle
import co.gartelor.sdk.RewardsTestHost
import co.gartelor.sdk.api.Gartelor
import co.gartelor.sdk.api.GartelorError
import co.gartelor.sdk.api.GartelorNotAvailableReason
import co.gartelor.sdk.api.GartelorStatus
import co.gartelor.standin.RewardsServer
import kotlinx.coroutines.isActive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.SdkState

@RunWith(RobolectricTestRunner::class)
class GartelorBridgeTest {
    /**
     * Only these two keys are given to the server; the refused-config test uses a key outside them
     * to get a refusal.
     */
    private val host = RewardsTestHost("key-1", "key-2")
    private val server = host.server
    private val context = host.context

    @After
    fun tearDown() = host.close()

    private fun messages(method: String) = host.messages(method)

    /**
     * The JSON is built by a string template with no escaping, so key and user must not contain
     * quotes or backslashes.
     */
    private fun request(key: String, user: String) = "{\"apiKey\":\"$key\",\"userId\":\"$user\",\"advertisingId\":\"ad-1\"}"

    @Test
    fun initializeFetchesConfigAndStatusOnceAndReportsTheStatus() {
        host.initialize("p1")
        // The game's message and Gartelor.status are checked separately: the message carries the
        // reward-hub and offer flags, and the status carries canShowLink.
        assertEquals("{\"kind\":\"eligible\",\"rawReason\":null,\"canShowRewardHub\":false,\"canShowOffer\":false}", messages("OnStatusChanged")[0])
        assertEquals(GartelorStatus.Eligible(canShowLink = true), Gartelor.status)
        // POSTs are dropped because event batches can arrive at any moment; the rest shows exactly
        // one config fetch and one state fetch per initialize.
        assertEquals(listOf("GET /config", "GET /state?account_id=p1"), server.requests().filter { !it.startsWith("POST") })

        // Another config shuts the first instance down; the linked player is reported as linked.
        server.link("p2")
        // Kept so that, after the re-initialize, the test can check that this instance's coroutine
        // scope was cancelled.
        val first = Gartelor.instance!!
        // Called directly rather than through host.initialize, so the wait below can require the
        // exact count of 2.
        GartelorBridge.initialize(context, request("key-1", "p2"))
        host.waitFor { messages("OnStatusChanged").size == 2 }
        assertTrue(messages("OnStatusChanged")[1].contains("\"kind\":\"linked\""))
        assertTrue(Gartelor.status is GartelorStatus.Linked)
        // The first instance's scope is no longer active once a new config has replaced it.
        assertFalse(first.scope.isActive)
        assertEquals(listOf("GET /config", "GET /state?account_id=p1", "GET /config", "GET /state?account_id=p2"), server.requests().filter { !it.startsWith("POST") })

        // After the player quits nothing reaches the game, until the next initialize.
        GartelorBridge.notifyPlayerQuitting()
        // Malformed JSON here would otherwise be expected to raise an OnError; after
        // notifyPlayerQuitting, the test expects nothing to reach the game.
        GartelorBridge.trackNotificationsShow("not json")
        // A new initialize, here under key-2, lets messages through again; its status is the third
        // OnStatusChanged.
        GartelorBridge.initialize(context, request("key-2", "p1"))
        host.waitFor { messages("OnStatusChanged").size == 3 }
        assertTrue(messages("OnError").isEmpty())
    }

    @Test
    fun aServerErrorOnTheStatusIsRetriedThenReportedToTheGame() {
        // Under /busy the stand-in gives the config, and a busy status (503, retry after 1 s) every time.
        server.route("/busy", RewardsServer.Route { exchange, _ ->
            val busy = exchange.requestURI.path == "/busy/state"
            // A one-second Retry-After keeps the repeated attempts well inside waitFor's 20-second
            // bound.
            if (busy) exchange.responseHeaders.set("Retry-After", "1")
            RewardsServer.Answer(if (busy) 503 else 200, if (busy) "{\"error\":\"busy\",\"message\":\"Try later\"}" else "{}")
        })
        // Rewrites the preferences after the host's constructor, so /config and /state resolve
        // under /busy; the config gets the plain {} answer.
        host.pointAt(server.baseUrl() + "/busy")
        GartelorBridge.initialize(context, request("key-1", "p1"))
        host.waitFor { messages("OnError").isNotEmpty() }
        assertEquals("{\"kind\":\"serverError\",\"message\":\"Try later\"}", messages("OnError")[0])
        // Five state requests in total before the SDK gives up and reports the server's message as
        // a serverError.
        assertEquals(5, server.requests().count { it == "GET /busy/state?account_id=p1" })
        // No status ever arrived, so the status stays NotInitialized and the game gets no
        // OnStatusChanged.
        assertEquals(GartelorStatus.NotInitialized, Gartelor.status)
        assertTrue(messages("OnStatusChanged").isEmpty())
    }

    @Test
    fun trackingEventsAndSessionTelemetryReachTheServerInBatches() {
        host.initialize("p1")
        GartelorBridge.trackPopupShow()
        GartelorBridge.trackPopupDismiss()
        GartelorBridge.trackPopupCtaClick()
        GartelorBridge.trackPromoLoad("eligible")
        GartelorBridge.trackPromoClick("linked")
        GartelorBridge.trackNotificationsShow("{\"campaignIds\":[\"c-1\",\"c-2\"],\"creativeIds\":[\"k-1\"]}")
        GartelorBridge.trackNotificationClick("c-1")
        GartelorBridge.trackInGameRewardGrantDelivered("g-1")
        // Nine events: session_start from initialize plus the eight tracking calls above.
        host.waitFor { server.events().size == 9 }

        // The app goes to the foreground (the event is kept in the store), then to the background, which sends
        // what waits at once.
        host.moveApp(Lifecycle.Event.ON_START)
        // Waits on the store file rather than the server, because the foreground change is stored
        // and not yet sent.
        host.waitFor { host.trackingEvents.readText().contains("foreground") }
        host.moveApp(Lifecycle.Event.ON_STOP)
        // A shorter bound than the default, so a background send left to the tracker's timer would
        // make this wait fail.
        host.waitFor(4_000) { server.events().any { it.properties.toString().contains("background") } }

        assertEquals(
            listOf(
                "session_start {\"orientation\":\"portrait\",\"sdks\":[\"unity\"]}", "link_popup_show {}", "link_popup_dismiss {}",
                "link_popup_cta_click {}", "link_promo_load {\"state\":\"eligible\"}", "link_promo_click {\"state\":\"linked\"}",
                "link_notifications_show {\"notification_ids\":[\"c-1\",\"c-2\"]}", "link_notification_click {\"notification_id\":\"c-1\"}",
                "link_in_game_reward_grant_delivered {\"grant_id\":\"g-1\"}",
                "session_change {\"state\":\"foreground\",\"orientation\":\"portrait\"}",
                "session_change {\"state\":\"background\",\"orientation\":\"portrait\"}",
            ),
            server.events().map { it.name + " " + it.properties },
        )
        assertTrue(server.events().all { it.accountId == "p1" })
        // Eleven events arrived in fewer than eleven POSTs, so at least one batch carried more
        // than one event.
        assertTrue(server.requests().count { it == "POST /events" } < 11)
        // Sent events leave the tracking-events store.
        host.waitFor { host.trackingEvents.readText() == "[]" }
    }

    @Test
    fun anUnchangedStatusIsSentOnce() {
        host.initialize("p1", "key-2")
        val controller = Gartelor.instance!!
        host.runInBackground {
            // The same status, one that the game is told the same way, then two holdouts with other raw reasons.
            controller.applyStatus(SdkState(GartelorStatus.Eligible(canShowLink = true)), true, null)
            controller.applyStatus(SdkState(GartelorStatus.Eligible(canShowLink = false)), true, null)
            controller.applyStatus(SdkState(GartelorStatus.NotAvailable(GartelorNotAvailableReason.HOLDOUT, "holdout_a")), true, null)
            controller.applyStatus(SdkState(GartelorStatus.NotAvailable(GartelorNotAvailableReason.HOLDOUT, "holdout_b")), true, null)
        }
        // Only three messages: the one from initialize, then one per holdout. Both Eligible calls
        // add none, because the game would be told the same thing; the canShow flags are cut off
        // before comparing.
        assertEquals(
            listOf("{\"kind\":\"eligible\",\"rawReason\":null", "{\"kind\":\"notAvailable\",\"rawReason\":\"holdout_a\"", "{\"kind\":\"notAvailable\",\"rawReason\":\"holdout_b\""),
            messages("OnStatusChanged").map { it.substringBefore(",\"canShow") },
        )
    }

    @Test
    fun aRefusedConfigSwitchesTheSdkOffAndErrorsReachTheGameByKind() {
        // An unknown key makes the server refuse the config, which leaves the SDK Disabled and
        // sends an error of kind "disabled".
        GartelorBridge.initialize(context, request("unknown-key", "p1"))
        host.waitFor { messages("OnError").isNotEmpty() }
        assertTrue(Gartelor.status is GartelorStatus.Disabled)

        // No apiKey fails request parsing, and a blank apiKey fails as an empty integrationKey;
        // both are reported as invalidConfiguration.
        GartelorBridge.initialize(context, "{\"userId\":\"p1\"}")
        GartelorBridge.initialize(context, "{\"apiKey\":\" \"}")
        host.waitFor { messages("OnError").size == 3 }
        // A timeoutSeconds of 4 is refused with the polling-interval message below, which requires
        // at least 5.
        GartelorBridge.initialize(context, "{\"apiKey\":\"key-1\",\"timeoutSeconds\":4}")
        host.waitFor { messages("OnError").size == 4 }
        assertTrue(messages("OnError")[1].contains("Failed to parse initialize request"))
        assertTrue(messages("OnError")[2].contains("integrationKey must not be empty"))
        assertTrue(messages("OnError")[3].contains("Polling interval must be greater than or equal to 5"))

        // Errors passed straight to Gartelor.onError map to kinds: ApiError(429) to rateLimited,
        // NetworkError to networkFailure, and InvalidState to invalidState.
        Gartelor.onError(GartelorError.ApiError(429))
        Gartelor.onError(GartelorError.NetworkError("offline"))
        Gartelor.onError(GartelorError.InvalidState("not yet"))
        // An exception thrown inside a coroutine that the bridge launched reaches the game with
        // kind "unexpected".
        GartelorBridge.launchThrowingForTest(IllegalStateException("boom"))
        host.waitFor { messages("OnError").size == 8 }
        assertEquals(
            listOf("disabled", "invalidConfiguration", "invalidConfiguration", "invalidConfiguration", "rateLimited", "networkFailure", "invalidState", "unexpected"),
            messages("OnError").map { it.substringAfter("\"kind\":\"").substringBefore('"') },
        )
    }
}
