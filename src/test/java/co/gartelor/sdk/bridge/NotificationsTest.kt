/*
 * Exercises the bridge's notification calls against a local server that keeps a message queue per
 * player, and checks what the bridge forwards to the game as UnityPlayer messages. Setup links and
 * initializes player p1 before each test, and the host is closed after it. A fetch turns each
 * queued message into one game message chosen by its type, with the server's snake_case fields
 * renamed to camelCase. Polling repeats fetches until it is stopped. The token and the polling
 * switch are both observed through the host's preferences file. Assertions wait through
 * host.waitFor because fetches finish off the test thread.
 */
package co.gartelor.sdk.bridge

import co.gartelor.sdk.RewardsTestHost
import co.gartelor.sdk.api.Gartelor
import com.unity3d.player.UnityPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The notification jobs through the game's bridge, against the stand-in server's message stream. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val host = RewardsTestHost("key-1")
    private val server = host.server

    @Before
    fun initializeALinkedPlayer() {
        server.link("p1")
        // The extra text is spliced into the initialization JSON, which is why it starts with a
        // comma.
        host.initialize("p1", extra = ",\"timeoutSeconds\":5")
        // Setup stops here unless the first status message reports the link, so every test starts
        // with a linked player.
        assertTrue(messages("OnStatusChanged")[0].contains("\"kind\":\"linked\""))
    }

    @After
    fun tearDown() = host.close()

    private fun messages(method: String) = host.messages(method)

    private fun preferences() = host.preferences.readText()

    /**
     * Counts the message-stream reads the server received, so the stop test can show that no
     * further fetch took place.
     */
    private fun reads() = server.requests().count { it.startsWith("GET /messages") }

    /**
     * Builds points JSON as the server sends it, in snake_case and with the same amount in USD and
     * in player currency; the game payloads expected below use camelCase keys in another order.
     */
    private fun points(coins: Int, usd: Double) =
        "{\"coins\":$coins,\"in_usd\":{\"amount\":$usd,\"currency\":\"USD\"},\"in_player_currency\":{\"amount\":$usd,\"currency\":\"USD\"}}"

    private fun notification(id: String) =
        "{\"type\":\"notification\",\"id\":\"$id\",\"title\":\"Hi\",\"body\":\"Welcome\",\"timestamp\":\"2025-05-01T10:00:00Z\",\"display\":\"tray\"}"

    @Test
    fun aFetchDeliversEachQueuedMessageOnceAndKeepsTheStreamToken() {
        // Five messages of five different types are queued, and each one should reach its own game
        // method exactly once.
        val task = "{\"id\":\"t-1\",\"kind\":\"daily\",\"title\":\"Play\",\"reward\":${points(100, 0.1)},\"progress\":{\"value\":3,\"target\":3}}"
        val completed = "\"task\":$task,\"completed_at\":\"2025-05-01T10:02:00Z\",\"actual_reward\":${points(100, 0.1)}"
        server.queue("p1", notification("n-1"))
        server.queue("p1", "{\"type\":\"reward_grant\",\"id\":\"g-1\",\"timestamp\":\"2025-05-01T10:01:00Z\",\"rewards\":[{\"amount\":500,\"code\":\"coins\"}]}")
        server.queue("p1", "{\"type\":\"task_completed\",\"id\":\"tc-1\",$completed}")
        server.queue("p1", "{\"type\":\"balance_changed\",\"id\":\"b-1\",\"balance\":${points(1500, 1.5)},\"change\":${points(100, 0.1)}}")
        server.queue("p1", "{\"type\":\"progress\",\"id\":\"pr-1\",\"timestamp\":\"2025-05-01T10:03:00Z\",\"username\":\"Sam\"," +
            "\"balance\":${points(1500, 1.5)},\"earned\":${points(100, 0.1)},\"pending\":[],\"completed\":[{$completed}],\"expired\":[]}")

        GartelorBridge.fetchNotifications()
        // The fetch is asynchronous, so the assertions wait until the server has counted one
        // caught-up read.
        host.waitFor { server.caughtUpReads() == 1 }
        val amount = "{\"coins\":100,\"inPlayerCurrency\":{\"amount\":0.1,\"currency\":\"USD\"},\"inUsd\":{\"amount\":0.1,\"currency\":\"USD\"}}"
        val completedPayload = "{\"task\":{\"id\":\"t-1\",\"kind\":\"daily\",\"title\":\"Play\",\"reward\":$amount,\"progress\":{\"value\":3,\"target\":3}," +
            "\"rewardDropsAt\":null},\"completedAt\":\"2025-05-01T10:02:00Z\",\"actualReward\":$amount}"
        // Notifications are wrapped in a list and gain iconUrl null when the server sent no icon.
        assertEquals(listOf("{\"notifications\":[{\"id\":\"n-1\",\"title\":\"Hi\",\"body\":\"Welcome\",\"timestamp\":\"2025-05-01T10:00:00Z\",\"display\":\"tray\",\"iconUrl\":null}]}"),
            messages("OnNotifications"))
        assertEquals(listOf("{\"id\":\"g-1\",\"timestamp\":\"2025-05-01T10:01:00Z\",\"rewards\":[{\"amount\":500,\"code\":\"coins\"}]}"),
            messages("OnInGameRewardGrantRequested"))
        // The nested task gains rewardDropsAt null, a field the server's task did not carry.
        assertEquals(listOf("{\"id\":\"tc-1\",\"task\":$completedPayload}"), messages("OnTaskCompleted"))
        assertEquals(listOf("{\"id\":\"b-1\",\"balance\":{\"coins\":1500,\"inPlayerCurrency\":{\"amount\":1.5,\"currency\":\"USD\"}," +
            "\"inUsd\":{\"amount\":1.5,\"currency\":\"USD\"}},\"change\":$amount}"), messages("OnBalanceChanged"))
        // Progress is wrapped with available true, and its completed list reuses the same task
        // shape as OnTaskCompleted.
        assertTrue(messages("OnProgressUpdated").single().startsWith("{\"available\":true,\"progress\":{\"id\":\"pr-1\""))
        assertTrue(messages("OnProgressUpdated").single().contains("\"completed\":[$completedPayload]"))
        assertEquals("pr-1", Gartelor.progress?.id)
        // The stream token is persisted, and the second fetch below depends on it to deliver
        // nothing again.
        assertTrue(preferences().contains("\"message_stream_token\":\"5\""))

        // Fetching again brings nothing new.
        val sent = UnityPlayer.MESSAGES.size
        GartelorBridge.fetchNotifications()
        host.waitFor { server.caughtUpReads() == 2 }
        // Comparing the raw message count shows that the second fetch sent no message at all, not
        // even an empty list.
        assertEquals(sent, UnityPlayer.MESSAGES.size)
    }

    @Test
    fun pollingFetchesOnTheIntervalUntilStopped() {
        GartelorBridge.startNotificationPolling()
        // Polling state lives in preferences; waiting for it ensures polling has started before
        // any message is queued.
        host.waitFor { preferences().contains("\"notification_polling_enabled\":true") }
        server.queue("p1", notification("n-1"))
        host.waitFor { messages("OnNotifications").size == 1 }
        val first = System.currentTimeMillis()
        server.queue("p1", notification("n-2"))
        host.waitFor { messages("OnNotifications").size == 2 }
        // The next fetch came after the 5 s interval.
        assertTrue(System.currentTimeMillis() - first > 3500)

        GartelorBridge.stopNotificationPolling()
        host.waitFor { preferences().contains("\"notification_polling_enabled\":false") }
        val reads = reads()
        server.queue("p1", notification("n-3"))
        // The wait of 6.5 s is longer than the 5 s interval, so a poll that was still alive would
        // have made at least one more read.
        val end = System.currentTimeMillis() + 6500
        host.waitFor { System.currentTimeMillis() > end }
        assertEquals(reads, reads())
        // n-3 stays undelivered, so only n-1 and n-2 were forwarded.
        assertEquals(2, messages("OnNotifications").size)
    }

    @Test
    fun theGameReportsAGrantDeliveredToTheServer() {
        GartelorBridge.trackInGameRewardGrantDelivered("g-1")
        host.waitFor { server.events().any { it.name == "link_in_game_reward_grant_delivered" } }
        val event = server.events().single { it.name == "link_in_game_reward_grant_delivered" }
        // The grant id becomes the event's grant_id property, and the event is attributed to the
        // linked account p1.
        assertEquals("{\"grant_id\":\"g-1\"}", event.properties.toString())
        assertEquals("p1", event.accountId)
    }
}
