/*
 * Each test initializes through the host, calls a bridge entry point with the game's activity, and
 * then finds what the SDK opened. For the browser or a partner app that is the next started
 * intent; for in-app screens it is the latest InAppScreenDialog. Results reach the game as
 * messages that the tests wait for. The screens' analytics are checked only after sentEvents
 * forces the tracker to flush.
 */
package co.gartelor.sdk.bridge

import android.view.KeyEvent
import androidx.lifecycle.Lifecycle
import co.gartelor.sdk.RewardsTestHost
import co.gartelor.sdk.api.Gartelor
import co.gartelor.sdk.api.GartelorStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The linking jobs through the game's bridge: linking, engage, the reward hub and the offer. */
@RunWith(RobolectricTestRunner::class)
class LinkingJobsTest {
    private val host = RewardsTestHost("key-1")

    @After
    fun tearDown() = host.close()

    @Test
    fun linkingInTheBrowserIsReportedWhenThePlayerComesBack() {
        // The system_browser strategy for key-1 makes startLinking open an intent instead of a
        // dialog.
        host.server.config("key-1", "system_browser")
        host.initialize("p1", extra = ",\"gameVersion\":\"7.10\"")

        GartelorBridge.startLinking(host.game, "popup")
        val url = host.startedActivity().dataString!!
        assertTrue(url, url.startsWith(host.server.baseUrl() + "/link?click_id="))
        // The gameVersion passed through extra appears in the URL, with the account id appended
        // after it at the end.
        assertTrue(url, url.contains("&placement=popup&sdk_version=1.3.1&game_version=7.10&account_id=p1"))
        val events = host.sentEvents("link_browser_opened")
        assertTrue(events.toString(), events.any { it.startsWith("link_started") && it.contains("\"route\":\"browser\"") })
        assertTrue(events.toString(), events.any { it.startsWith("link_browser_opened") })

        // Loading the link URL, as the browser would, is what lets the later status fetch report
        // p1 as linked.
        assertEquals(200, host.visit(url))
        host.moveApp(Lifecycle.Event.ON_STOP)
        // Going to the background and back to the foreground models the player returning from the
        // browser; that return triggers the status fetch that produces OnLinkCompleted.
        host.moveApp(Lifecycle.Event.ON_START)
        host.waitFor { host.messages("OnLinkCompleted").isNotEmpty() }
        assertTrue(host.messages("OnLinkCompleted")[0].startsWith("{\"linkedAt\":\""))
        assertTrue(host.messages("OnStatusChanged").last().contains("\"kind\":\"linked\""))
        assertTrue(Gartelor.status is GartelorStatus.Linked)
    }

    @Test
    fun engageLinksAnEligiblePlayerAndOpensTheRewardHubForALinkedOne() {
        host.initialize("p1")
        // For an eligible player, engage opens the linking screen with the reward_hub placement.
        GartelorBridge.engage(host.game)
        val linking = host.dialog()
        assertEquals("LINKING", linking.screen.name)
        assertTrue(shadowOf(linking.webView).lastLoadedUrl.contains("&placement=reward_hub&"))
        // Closing the linking screen with its close button is reported as a cancelled link.
        linking.closeButton.performClick()
        host.waitFor { host.messages("OnLinkCancelled").isNotEmpty() }

        host.server.link("p2")
        host.initialize("p2")
        GartelorBridge.engage(host.game)
        // host.dialog() would return the old, already loaded dialog at once, so the wait is for a
        // different instance.
        host.waitFor { host.dialog() !== linking }
        assertEquals("REWARD_HUB", host.dialog().screen.name)
    }

    @Test
    fun theRewardHubAndTheOfferShowTheStatusUrlsAndReportTheirResults() {
        host.server.link("p1")
        host.initialize("p1")
        GartelorBridge.showRewardHub(host.game)
        val hub = host.dialog()
        val webView = shadowOf(hub.webView)
        assertTrue(webView.lastLoadedUrl, webView.lastLoadedUrl.startsWith(host.server.baseUrl() + "/hub?click_id="))
        // The hub URL carries no placement or game version, only the click id, the SDK version and
        // the account.
        assertTrue(webView.lastLoadedUrl.endsWith("&sdk_version=1.3.1&account_id=p1"))
        // Only the allowed headers reach the page.
        assertEquals("key-1", webView.lastAdditionalHttpHeaders["X-Integration-Key"])
        assertTrue(webView.lastAdditionalHttpHeaders.keys.none { it == "Content-Type" || it == "Accept" })
        host.waitFor { host.messages("OnScreenPresented").isNotEmpty() }

        // The page closes itself through its JavaScript interface; the status is fetched again.
        val statusFetches = host.server.requests().count { it.startsWith("GET /state") }
        (webView.getJavascriptInterface("GartelorLink") as unnamed.GartelorLinkJsInterface).close()
        // Closing through the JavaScript interface both dismisses the screen and triggers a new
        // GET /state, so the wait covers both.
        host.waitFor { host.messages("OnScreenDismissed").isNotEmpty() && host.server.requests().count { it.startsWith("GET /state") } > statusFetches }
        assertEquals("{\"screen\":\"reward_hub\",\"result\":\"Completed\",\"reason\":null}", host.messages("OnScreenDismissed")[0])
        assertTrue(!hub.isShowing)

        GartelorBridge.showOffer(host.game)
        host.waitFor { host.dialog() !== hub }
        val offer = host.dialog()
        assertTrue(shadowOf(offer.webView).lastLoadedUrl.startsWith(host.server.baseUrl() + "/offer?click_id="))
        // A full back press, key down then key up, dismisses the offer with the result Cancelled
        // rather than Completed.
        offer.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        offer.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        host.waitFor { host.messages("OnScreenDismissed").size == 2 }
        assertEquals("{\"screen\":\"offer\",\"result\":\"Cancelled\",\"reason\":null}", host.messages("OnScreenDismissed")[1])
        val events = host.sentEvents("link_offer_close").map { it.substringBefore(' ') }
        assertTrue(events.toString(), events.containsAll(listOf("link_reward_hub_open", "link_reward_hub_close", "link_offer_open", "link_offer_close")))
    }
}
