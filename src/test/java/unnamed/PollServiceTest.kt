/*
 * Tests the notification polling job end to end. The bridge's fetchNotifications reads player p1's
 * message stream from a test server, and results reach the host as messages grouped by method
 * name; the stream token is kept in the preferences file. Each test starts through initialize,
 * which points the host at the server, links p1 and starts the SDK, and tearDown closes the host.
 * Assertions read the server's request log, the delivered messages, the preferences text and the
 * analytics events the server received. One test builds its own PollService to read
 * computeBackoffSeconds directly.
 */
package unnamed

import co.gartelor.sdk.RewardsTestHost
import co.gartelor.sdk.api.Gartelor
import co.gartelor.sdk.api.GartelorLogger
import co.gartelor.sdk.api.GartelorSdkPlatform
import co.gartelor.sdk.bridge.GartelorBridge
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the notification jobs rest on: the stream token, the drain bound, the backoff, what is dropped. */
@RunWith(RobolectricTestRunner::class)
class PollServiceTest {
    private val host = RewardsTestHost("key-1")
    private val server = host.server

    /** Starts the SDK through the bridge for the linked player p1, with [preferences] in its preferences file. */
    private fun initialize(preferences: String = "") {
        host.pointAt(server.baseUrl(), preferences)
        server.link("p1")
        host.initialize("p1")
    }

    @After
    fun tearDown() = host.close()

    private fun messages(method: String) = host.messages(method)

    private fun preferences() = host.preferences.readText()

    /**
     * Only the message-stream reads, in order, with their query strings.
     */
    private fun reads() = server.requests().filter { it.startsWith("GET /messages") }

    private fun notification(id: String) =
        "{\"type\":\"notification\",\"id\":\"$id\",\"title\":\"Hi\",\"body\":\"Welcome\",\"timestamp\":\"2025-05-01T10:00:00Z\"}"

    @Test
    fun aStoredTokenIsSentAndForgottenAfterThreeRefusals() {
        // The stream has two messages; the token kept from an earlier run is one it never gave out.
        initialize(",\"last_account_id\":\"p1\",\"message_stream_token\":\"7\"")
        server.queue("p1", notification("n-1"))
        server.queue("p1", notification("n-2"))
        // Waiting until the error count equals the loop number keeps each fetch from overlapping
        // the next.
        for (refusal in 1..3) {
            GartelorBridge.fetchNotifications()
            host.waitFor { messages("OnError").size == refusal }
        }
        // All three reads carry token 7, so the token survives the first two refusals.
        assertEquals(List(3) { "GET /messages?account_id=p1&token=7" }, reads())
        assertTrue(messages("OnError").all { it.contains("\"kind\":\"serverError\"") })
        // After the third refusal the stored token is emptied.
        assertTrue(preferences().contains("\"message_stream_token\":\"\""))

        // The next fetch reads the stream from its start.
        GartelorBridge.fetchNotifications()
        host.waitFor { server.caughtUpReads() == 1 }
        // The read without a token gets both messages in one delivery, and the stored token
        // becomes 2, here the number of messages consumed.
        assertEquals("GET /messages?account_id=p1", reads()[3])
        assertTrue(messages("OnNotifications").single().contains("\"id\":\"n-1\"") && messages("OnNotifications").single().contains("\"id\":\"n-2\""))
        assertTrue(preferences().contains("\"message_stream_token\":\"2\""))
    }

    @Test
    fun aFetchMakesAtMostThreeReadsThatAdvance() {
        initialize()
        repeat(35) { server.queue("p1", notification("n-$it")) }
        GartelorBridge.fetchNotifications()
        // With 35 queued messages, one fetch stops after three reads of 10 messages each and
        // stores token 30; the sleep lets any fourth read show up before the count is checked.
        host.waitFor { preferences().contains("\"message_stream_token\":\"30\"") }
        Thread.sleep(300)
        assertEquals(3, reads().size)
        assertEquals(3, messages("OnNotifications").size)

        // The next fetch goes on from there.
        GartelorBridge.fetchNotifications()
        // The next fetch starts at token 30: one read returns n-30 to n-34, and a read that finds
        // nothing ends it, making five reads in all.
        host.waitFor { server.caughtUpReads() == 1 }
        assertEquals(5, reads().size)
        assertEquals((30..34).map { "n-$it" }, Regex("\"id\":\"(n-\\d+)\"").findAll(messages("OnNotifications")[3]).map { it.groupValues[1] }.toList())
    }

    @Test
    fun failuresDoubleTheWaitUpToItsCapAndTheIntervalStaysWithinItsLimits() {
        initialize()
        val controller = Gartelor.instance!!
        val store = Gartelor.getOrCreateSdkPreferencesStore(host.context)
        // Without the integration key, every read is refused.
        val service = PollService(controller.scope, "p1", MessagesRequest(NetworkClient(emptyMap(), GartelorLogger.Companion.noOp), Endpoints(store)),
            store, 100, controller.eventTracker, emptySet(), GartelorSdkPlatform.UNITY_ANDROID, ProgressStore(0), GartelorLogger.Companion.noOp)
        // This service's first wait is the 100 it was built with.
        val waits = mutableListOf(service.computeBackoffSeconds())
        repeat(3) {
            val drain = controller.scope.launch { service.drainRequests() }
            host.waitFor { drain.isCompleted }
            waits += service.computeBackoffSeconds()
        }
        // Each failed drain doubles the wait: 100, then 200, then 400, which is capped at 300 and
        // stays there.
        assertEquals(listOf(100, 200, 300, 300), waits)

        // An interval above the 300 s cap is its own cap; the server's interval is kept between 1 and 3600 s.
        service.setPollInterval(1000)
        // After three failures the wait is the interval times 8, capped at the larger of 300 and
        // the interval: 1000 gives 1000, 1 gives 8, 0 is raised to 1 and gives 8, and 7200 is
        // lowered to 3600 and gives 3600.
        assertEquals(1000, service.computeBackoffSeconds())
        service.setPollInterval(1)
        assertEquals(8, service.computeBackoffSeconds())
        service.setPollInterval(0)
        assertEquals(8, service.computeBackoffSeconds())
        service.setPollInterval(7200)
        assertEquals(3600, service.computeBackoffSeconds())
        service.setPollInterval(null)
        assertEquals(300, service.computeBackoffSeconds())
    }

    @Test
    fun unreadableMessagesAndUnsupportedCurrenciesAreReportedNotDelivered() {
        initialize()
        // Builds a points value with a coin count, a USD amount and an amount in the currency XYZ.
        fun points(coins: Int, usd: Double, local: Double) =
            "{\"coins\":$coins,\"in_usd\":{\"amount\":$usd,\"currency\":\"USD\"},\"in_player_currency\":{\"amount\":$local,\"currency\":\"XYZ\"}}"
        server.queue("p1", notification("n-1"))
        // n-2 lacks the notification fields, the next message is not a JSON object, and s-1 has a
        // type the SDK does not handle.
        server.queue("p1", "{\"type\":\"notification\",\"id\":\"n-2\"}")
        server.queue("p1", "\"not a message\"")
        server.queue("p1", "{\"type\":\"survey\",\"id\":\"s-1\"}")
        server.queue("p1", "{\"type\":\"balance_changed\",\"id\":\"b-1\",\"balance\":${points(1500, 1.5, 9.9)},\"change\":${points(100, 0.1, 0.6)}}")
        GartelorBridge.fetchNotifications()
        host.waitFor { server.caughtUpReads() == 1 }

        // Of the five messages, only n-1 is delivered as a notification.
        assertEquals(1, messages("OnNotifications").size)
        assertTrue(messages("OnNotifications")[0].contains("\"id\":\"n-1\"") && !messages("OnNotifications")[0].contains("n-2"))
        // A player currency that this SDK does not know shows the USD value.
        assertEquals("{\"id\":\"b-1\",\"balance\":{\"coins\":1500,\"inPlayerCurrency\":{\"amount\":1.5,\"currency\":\"USD\"},\"inUsd\":{\"amount\":1.5,\"currency\":\"USD\"}}," +
            "\"change\":{\"coins\":100,\"inPlayerCurrency\":{\"amount\":0.1,\"currency\":\"USD\"},\"inUsd\":{\"amount\":0.1,\"currency\":\"USD\"}}}",
            messages("OnBalanceChanged").single())
        // The token advances past all five messages, dropped ones included.
        assertTrue(preferences().contains("\"message_stream_token\":\"5\""))

        host.waitFor { server.events().map { it.name }.containsAll(listOf("link_messages_dropped", "link_currency_unsupported")) }
        // All dropped messages are reported in one event: the unknown type by name, and the two
        // malformed ones as "notification" and "unreadable".
        assertEquals("{\"unknown_types\":[\"survey\"],\"unsupported_actions\":[],\"malformed\":[\"notification\",\"unreadable\"]}",
            server.events().single { it.name == "link_messages_dropped" }.properties.toString())
        assertEquals("{\"currencies\":[\"XYZ\"]}", server.events().single { it.name == "link_currency_unsupported" }.properties.toString())
    }
}
