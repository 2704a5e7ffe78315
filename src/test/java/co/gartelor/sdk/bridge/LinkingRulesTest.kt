/*
 * Checks the decisions underneath linking: which route the configured strategy takes, how link
 * URLs are assembled, which game messages each ending of a linking attempt produces, and which
 * errors disabled features and wrong statuses give. The three keys let one test give three
 * strategies to one server, by re-initializing under each key in turn. Most steps start linking,
 * wait for the started intent or the dialog, then read the link_started properties or the game's
 * messages.
 */
package co.gartelor.sdk.bridge

import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import androidx.lifecycle.Lifecycle
import co.gartelor.sdk.RewardsTestHost
import co.gartelor.sdk.api.Gartelor
import co.gartelor.sdk.api.GartelorConfig
import co.gartelor.sdk.api.GartelorPlacementType
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.ConfigUrlParams
import unnamed.GartelorLinkJsInterface
import unnamed.LinkParamDefaults
import unnamed.LinkParams
import unnamed.LinkUrlBuilder

/** The rules that linking and the screens rest on: strategy, URLs, results on return, disabled features. */
@RunWith(RobolectricTestRunner::class)
class LinkingRulesTest {
    private val host = RewardsTestHost("key-1", "key-2", "key-3")

    @After
    fun tearDown() = host.close()

    /** The last link_started event's properties, once the SDK sent it. */
    private fun linkStarted(): String {
        // Counts the link_started events already received first, so the wait is for the new one
        // rather than an earlier one still at the server.
        host.sentEvents("link_started", host.server.events().count { it.name == "link_started" })
        return host.server.events().last { it.name == "link_started" }.properties.toString()
    }

    @Test
    fun theConfiguredStrategyPicksBrowserPartnerAppOrDialog() {
        // An unknown strategy falls back to the system browser.
        host.server.config("key-1", "carrier_pigeon")
        host.initialize("p1")
        GartelorBridge.startLinking(host.game, "popup")
        // A null package means a plain view intent with no target app, which is how the browser
        // route opens.
        assertEquals(null, host.startedActivity().`package`)
        // The event records both the configured strategy and the one actually used, so an unknown
        // strategy is visible after its fallback.
        assertTrue(linkStarted().contains("\"strategy_configured\":\"carrier_pigeon\",\"strategy\":\"system_browser\""))

        // app_or_webview: the partner app that the config names takes the URL...
        host.server.config("key-2", "app_or_webview", "com.example.partner")
        host.initialize("p1", "key-2")
        GartelorBridge.startLinking(host.game, "popup")
        // With the config naming com.example.partner, the intent is aimed at that package.
        assertEquals("com.example.partner", host.startedActivity().`package`)
        assertTrue(linkStarted().contains("\"route\":\"app\",\"route_detail\":\"package\",\"fc_app_installed\":true"))

        // ...and without it installed the dialog opens instead.
        shadowOf(host.context).checkActivities(true)
        host.server.config("key-3", "app_or_webview", "com.example.partner")
        host.initialize("p1", "key-3")
        GartelorBridge.startLinking(host.game, "popup")
        assertEquals("LINKING", host.dialog().screen.name)
        // With no app installed, the route falls back to webview, and the event reports
        // fc_app_installed as false.
        assertTrue(linkStarted().contains("\"route\":\"webview\",\"route_detail\":\"no_app_fallback\",\"fc_app_installed\":false"))
    }

    @Test
    fun linkUrlsCarryClickIdPlacementShortParametersAndAccount() {
        // Worked example for the URL below: "p 1" is encoded as "p+1"; ref=a is kept and the new
        // parameters follow with &; the 251-character locale does not appear in the URL.
        val config = GartelorConfig("k", accountId = "p 1", gameVersion = "7.10", countryCode = "DE", locale = "x".repeat(251))
        val clickId = UUID.fromString("00000000-0000-0000-0000-000000000001")
        assertEquals(
            "https://h/link?ref=a&click_id=$clickId&placement=reward_hub&sdk_version=1.3.1&game_version=7.10&country_code=DE&account_id=p+1",
            LinkUrlBuilder.build("https://h/link?ref=a", clickId, LinkParams(GartelorPlacementType.REWARD_HUB, ConfigUrlParams.collect(config)), config.accountId),
        )
        // With LinkParamDefaults.NONE and a null account, only click_id and sdk_version are added,
        // after ? since the base URL has no query.
        assertEquals("https://h/hub?click_id=$clickId&sdk_version=1.3.1", LinkUrlBuilder.build("https://h/hub", clickId, LinkParamDefaults.NONE, null))
    }

    @Test
    fun theLinkingResultDecidesWhatTheGameHears() {
        // The linking page fails to load: OnLinkFailed.
        host.initialize("p1")
        GartelorBridge.startLinking(host.game, "popup")
        val failing = host.dialog()
        // The request points at the URL the WebView loaded and is marked as main frame, so the
        // error counts as the linking page failing.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(shadowOf(failing.webView).lastLoadedUrl)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        shadowOf(failing.webView).webViewClient.onReceivedError(failing.webView, request, error)
        host.waitFor { host.messages("OnLinkFailed").isNotEmpty() }
        assertTrue(host.messages("OnLinkFailed")[0].contains("\"kind\":\"linkingFailed\""))
        assertTrue(host.messages("OnLinkFailed")[0].contains("ERR_NAME_NOT_RESOLVED"))

        // The page links the player and asks for a status sync: the SDK ends the screen, then reports the link.
        host.waitFor { Gartelor.instance!!.screenPresenter.currentScreen == null }
        GartelorBridge.startLinking(host.game, "popup")
        host.waitFor { host.dialog() !== failing }
        val linking = host.dialog()
        // Loading the URL links p1 at the server before the page asks for a status sync.
        assertEquals(200, host.visit(shadowOf(linking.webView).lastLoadedUrl))
        (shadowOf(linking.webView).getJavascriptInterface("GartelorLink") as GartelorLinkJsInterface).syncStatus()
        host.waitFor { host.messages("OnLinkCompleted").isNotEmpty() }
        assertTrue(!linking.isShowing)
        assertEquals("{\"screen\":\"linking\",\"result\":\"Completed\",\"reason\":null}", host.messages("OnScreenDismissed").last())
        // Completing the link does not also report a cancellation.
        assertEquals(listOf<String>(), host.messages("OnLinkCancelled"))

        // Back from the browser without a visit: the status is fetched again, and no link message follows.
        host.server.config("key-2", "system_browser")
        host.initialize("p2", "key-2")
        GartelorBridge.startLinking(host.game, "popup")
        host.startedActivity()
        // Counts the state fetches before the return, so the wait below sees the one the return
        // triggers.
        val fetches = host.server.requests().count { it == "GET /state?account_id=p2" }
        host.moveApp(Lifecycle.Event.ON_STOP)
        host.moveApp(Lifecycle.Event.ON_START)
        host.waitFor { host.server.requests().count { it == "GET /state?account_id=p2" } > fetches }
        // The linkingOpened flag is cleared once the return has been handled, which marks the end
        // point of this check.
        host.waitFor { Gartelor.instance!!.linkingOpened.get().not() }
        // Both counts remain 1 from the earlier parts of this test, so the return without a visit
        // added neither message.
        assertEquals(1, host.messages("OnLinkCompleted").size)
        assertEquals(1, host.messages("OnLinkFailed").size)
    }

    @Test
    fun disabledFeaturesAndWrongStatusesGiveTheNamedErrors() {
        // Linking disabled: the status carries no linking URL, so linking fails.
        host.initialize("p1", extra = ",\"bridgeFeatures\":[\"linking\"]")
        GartelorBridge.startLinking(host.game, "popup")
        host.waitFor { host.messages("OnLinkFailed").isNotEmpty() }
        assertTrue(host.messages("OnLinkFailed")[0].contains("no linking URL is available"))

        // The offer disabled for a linked player: no offer screen; linking a linked player is refused.
        host.server.link("p2")
        host.initialize("p2", extra = ",\"bridgeFeatures\":[\"offer\"]")
        GartelorBridge.showOffer(host.game)
        GartelorBridge.startLinking(host.game, "popup")
        // Only one error arrives here: the disabled offer opens nothing and reports nothing, and
        // linking a linked player is refused as invalidState. The count of 2 awaited below depends
        // on this.
        host.waitFor { host.messages("OnError").isNotEmpty() }
        assertTrue(host.messages("OnError")[0].contains("\"kind\":\"invalidState\""))
        GartelorBridge.showRewardHub(host.game)
        host.dialog()
        // Only the reward hub was presented, which confirms that the disabled offer showed no
        // screen.
        assertEquals(listOf("{\"screen\":\"reward_hub\"}"), host.messages("OnScreenPresented"))

        // A switched-off SDK refuses linking as disabled.
        GartelorBridge.initialize(host.context, "{\"apiKey\":\"unknown\",\"userId\":\"p3\",\"advertisingId\":\"ad-1\"}")
        host.waitFor { host.messages("OnError").size == 2 }
        GartelorBridge.startLinking(host.game, "popup")
        host.waitFor { host.messages("OnError").size == 3 }
        // Once the SDK is switched off, startLinking is refused with kind "disabled".
        assertTrue(host.messages("OnError")[2].contains("\"kind\":\"disabled\""))
    }
}
