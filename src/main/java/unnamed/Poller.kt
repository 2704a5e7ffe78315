/*
 * Fetches an account's message stream over HTTP, turns it into typed results, and keeps one
 * polling service per account. MessagesRequest builds the GET /messages query and maps HTTP errors
 * to API errors and I/O failures to ExpectedPollException. Its parse then sorts each message by
 * type into notifications, reward grants, task completions, balance changes and progress
 * snapshots, and records any dropped message with a reason. NotificationPoller owns the current
 * PollService: until resetForAccount has built one, applySettings, start, stop and fetch do
 * nothing. The disabled-feature set lives on the shared MessagesRequest, so parse sees a change on
 * its next run.
 */
package unnamed

import co.gartelor.sdk.api.GartelorBalanceChange
import co.gartelor.sdk.api.GartelorCompletedTask
import co.gartelor.sdk.api.GartelorConfig
import co.gartelor.sdk.api.GartelorFeature
import co.gartelor.sdk.api.GartelorInGameReward
import co.gartelor.sdk.api.GartelorInGameRewardGrant
import co.gartelor.sdk.api.GartelorLogger
import co.gartelor.sdk.api.GartelorMoney
import co.gartelor.sdk.api.GartelorNotification
import co.gartelor.sdk.api.GartelorProgress
import co.gartelor.sdk.api.GartelorRewardPoints
import co.gartelor.sdk.api.GartelorTask
import co.gartelor.sdk.api.GartelorTaskCompletion
import co.gartelor.sdk.api.GartelorTaskProgress
import java.io.IOException
import java.net.URLEncoder
import java.time.OffsetDateTime
import java.util.Currency
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/** A failure the poller expects now and then (the network): logged, not reported to the app. */
class ExpectedPollException(cause: Throwable) : Exception(cause.message, cause)

class UnknownMessage(val type: String)
class UnsupportedAction(val action: String)
class FeatureDisabledMessage(val type: String)
/**
 * type is null when the element was not an object or had no string "type"; otherwise it names the
 * message whose fields failed to read.
 */
class MalformedMessage(val type: String?)

/** What one poll of the message stream brought. */
class PollResult(
    val nextToken: String?,
    val notifications: List<GartelorNotification> = emptyList(),
    val rewardGrants: List<GartelorInGameRewardGrant> = emptyList(),
    val taskCompletions: List<GartelorTaskCompletion> = emptyList(),
    val balanceChanges: List<GartelorBalanceChange> = emptyList(),
    val progressSnapshots: List<GartelorProgress> = emptyList(),
    val droppedMessages: List<Any> = emptyList(),
    val unsupportedCurrencies: Set<String> = emptySet(),
)

/** A telemetry event the poller sends through the event tracker. */
open class TrackingEvent(val name: String, private val body: JsonObject) {
    fun body(): JsonObject = body
}

/**
 * Each list becomes a JSON array of strings in the order given, and an empty list still yields an
 * empty array, so the body always has all three keys.
 */
class DropReport(types: List<String>, actions: List<String>, malformed: List<String>) : TrackingEvent(
    "link_messages_dropped",
    buildJsonObject {
        putJsonArray("unknown_types") { types.forEach { add(it) } }
        putJsonArray("unsupported_actions") { actions.forEach { add(it) } }
        putJsonArray("malformed") { malformed.forEach { add(it) } }
    },
)

class UnsupportedCurrencyReport(currencies: List<String>) : TrackingEvent(
    "link_currency_unsupported",
    buildJsonObject { putJsonArray("currencies") { currencies.forEach { add(it) } } },
)

class NotificationReceipt(ids: List<String>) {
    val payload: JsonObject = buildJsonObject { putJsonArray("notification_ids") { ids.forEach { add(it) } } }
}

object TimestampParser {
    /** Epoch milliseconds of an ISO-8601 timestamp, or null when it does not parse. */
    fun parse(timestamp: String): Long? = runCatching { OffsetDateTime.parse(timestamp).toInstant().toEpochMilli() }.getOrNull()
}

/** The poller's request: GET /messages with the account and the stream token, read into a [PollResult]. */
class MessagesRequest(private val client: NetworkClient, private val endpoints: Endpoints) {
    /**
     * Written through NotificationPoller.disabledFeatures and read by parse on the polling side;
     * volatile makes a new set visible to the next parse.
     */
    @Volatile var disabledFeatures: Set<GartelorFeature> = emptySet()

    suspend fun request(accountId: String?, token: String?): PollResult {
        // A null argument leaves its part out and each value is form-encoded: account "a b" with
        // no token gives "?account_id=a+b", and with both null the path is plain "/messages".
        val query = listOfNotNull(accountId?.let { "account_id=" + URLEncoder.encode(it, "UTF-8") }, token?.let { "token=" + URLEncoder.encode(it, "UTF-8") })
        val body = try {
            withContext(Dispatchers.IO) {
                client.sendRequestForString(endpoints.baseUrl(), "/messages" + if (query.isEmpty()) "" else "?" + query.joinToString("&"), HttpMethod.GET, wrapEmptyBodyAs = null) { it } as String
            }
        } catch (e: HttpErrorException) {
            throw co.gartelor.sdk.api.GartelorError.ApiError(e.statusCode).apply { initCause(e) }
        } catch (e: InvalidResponseException) {
            // Its own catch ahead of the IOException branch keeps it from being wrapped as
            // ExpectedPollException.
            throw e
        } catch (e: IOException) {
            // Every other I/O failure becomes the expected kind, which is logged rather than
            // reported to the app.
            throw ExpectedPollException(e)
        }
        // This sits outside the try, so a body that is not JSON, or not a JSON object, fails
        // request unwrapped.
        return parse(RepositoryJson.parseToJsonElement(body).jsonObject)
    }

    /**
     * One bad message never stops the rest, and each list keeps the order of the "messages" array.
     */
    fun parse(answer: JsonObject): PollResult {
        val notifications = mutableListOf<GartelorNotification>()
        val grants = mutableListOf<GartelorInGameRewardGrant>()
        val completions = mutableListOf<GartelorTaskCompletion>()
        val balances = mutableListOf<GartelorBalanceChange>()
        val progress = mutableListOf<GartelorProgress>()
        val dropped = mutableListOf<Any>()
        // LinkedHashSet keeps each unknown code once, in first-seen order: two messages priced in
        // "QQQ" add it once.
        val currencies = LinkedHashSet<String>()
        // A missing "messages" key gives an empty result that still carries next_token.
        for (element in answer["messages"]?.jsonArray ?: JsonArray(emptyList())) {
            val message = element as? JsonObject
            val type = message?.string("type")
            // Non-object elements and objects without a string "type" are counted as malformed.
            if (message == null || type == null) {
                dropped += MalformedMessage(null)
                continue
            }
            try {
                // Only "notification" checks the disabled features; "action" messages are never
                // delivered, only recorded.
                when (type) {
                    "notification" -> if (GartelorFeature.NOTIFICATIONS in disabledFeatures) dropped += FeatureDisabledMessage(type) else
                        notifications += GartelorNotification(message.req("id"), message.req("title"), message.req("body"), message.req("timestamp"),
                            co.gartelor.sdk.api.GartelorNotificationDisplay.fromString(message.string("display")), message.string("icon_url"))
                    "reward_grant" -> grants += GartelorInGameRewardGrant(message.req("id"), message.req("timestamp"),
                        message.array("rewards").map { GartelorInGameReward(it.jsonObject.req("amount").toLong(), it.jsonObject.req("code")) })
                    "task_completed" -> completions += GartelorTaskCompletion(message.req("id"), completedTask(message, currencies))
                    "balance_changed" -> balances += GartelorBalanceChange(message.req("id"), points(message.obj("balance"), currencies), points(message.obj("change"), currencies))
                    "progress" -> progress += GartelorProgress(
                        message.req("id"), message.req("timestamp"), message.string("username"),
                        points(message.obj("balance"), currencies), points(message.obj("earned"), currencies),
                        message.array("pending").map { task(it.jsonObject, currencies) },
                        message.array("completed").map { completedTask(it.jsonObject, currencies) },
                        message.array("expired").map { task(it.jsonObject, currencies) },
                    )
                    "action" -> dropped += UnsupportedAction(message.string("action") ?: "unreadable")
                    else -> dropped += UnknownMessage(type)
                }
            } catch (e: RuntimeException) {
                // Items are appended only after they are fully built, so a failed message adds
                // nothing to the lists; codes that points already added for it stay in the
                // currencies set.
                dropped += MalformedMessage(type)
            }
        }
        // A missing or JSON-null next_token gives null.
        return PollResult(answer.string("next_token"), notifications, grants, completions, balances, progress, dropped, currencies)
    }

    private fun completedTask(o: JsonObject, currencies: MutableSet<String>) =
        GartelorCompletedTask(task(o.obj("task"), currencies), o.req("completed_at"), points(o.obj("actual_reward"), currencies))

    /**
     * "progress" is optional, and a non-object counts as absent; once present, it needs both value
     * and target.
     */
    private fun task(o: JsonObject, currencies: MutableSet<String>) = GartelorTask(
        o.req("id"), o.req("kind"), o.req("title"), points(o.obj("reward"), currencies),
        (o["progress"] as? JsonObject)?.let { GartelorTaskProgress(it.req("value").toLong(), it.req("target").toLong()) },
        o.string("reward_drops_at"),
    )

    /** Points with their money values; a player currency this SDK does not know shows the USD value. */
    private fun points(o: JsonObject, currencies: MutableSet<String>): GartelorRewardPoints {
        // The USD side is read first, so its missing fields fail before the player currency is
        // looked at.
        val usd = money(o.obj("in_usd"))
        var player = money(o.obj("in_player_currency"))
        // A code the JVM's Currency does not know is recorded, and the player value becomes the
        // USD one: {3.5 "QQQ"} with {1.2 "USD"} yields 1.2 USD for both.
        if (runCatching { Currency.getInstance(player.currency) }.isFailure) {
            currencies += player.currency
            player = usd
        }
        // coins must be an integer text: 12 reads as 12, but 12.5 throws and the message is
        // dropped as malformed.
        return GartelorRewardPoints(o.req("coins").toLong(), player, usd)
    }

    private fun money(o: JsonObject) = GartelorMoney(o.req("amount").toDouble(), o.req("currency"))

    /**
     * Any primitive reads as text, so the number 5 gives "5"; JSON null, arrays and objects give
     * null.
     */
    private fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
    /**
     * IllegalArgumentException is a RuntimeException, so a missing key drops only its message.
     */
    private fun JsonObject.req(key: String): String = string(key) ?: throw IllegalArgumentException("missing $key")
    /**
     * A present value that is not an object also throws IllegalArgumentException from jsonObject.
     */
    private fun JsonObject.obj(key: String): JsonObject = this[key]?.jsonObject ?: throw IllegalArgumentException("missing $key")
    /**
     * A missing or non-array value reads as empty, which makes the pending, completed, expired and
     * rewards lists optional.
     */
    private fun JsonObject.array(key: String): JsonArray = this[key] as? JsonArray ?: JsonArray(emptyList())
}

/**
 * The controller's notification poller: one [PollService] for the current account, with its settings,
 * its polling flag and the features the server disabled.
 */
class NotificationPoller(
    private val scope: CoroutineScope,
    private val config: GartelorConfig,
    private val store: GartelorFileStore,
    private val request: MessagesRequest,
    private val eventTracker: EventTracker,
    private val progress: ProgressStore,
    private val logger: GartelorLogger,
) {
    /**
     * At most one coroutine runs on this dispatcher at a time, so concurrent fetches drain
     * requests one after another.
     */
    val dispatcher = Dispatchers.Default.limitedParallelism(1)
    private var service: PollService? = null
    /**
     * Kept across resetForAccount, so a new service starts with the last known kinds.
     */
    private var knownKinds: Set<String> = emptySet()

    var disabledFeatures: Set<GartelorFeature>
        get() = request.disabledFeatures
        set(value) {
            request.disabledFeatures = value
        }

    /** A new account starts a new stream: its stored token is forgotten. */
    suspend fun resetForAccount(accountId: String?) {
        service?.close()
        // Only a changed account clears its stream token; a reset for the same account goes on
        // where its stream left off.
        store.execute { if (this.accountId != accountId) copy(accountId = accountId, messageToken = "") else this }
        // The interval comes from the config here; applySettings may replace it later.
        service = PollService(scope, accountId, request, store, config.notificationsPollingIntervalSec, eventTracker, knownKinds, config.sdkPlatform, progress, logger)
    }

    fun applySettings(settings: NotificationSettings) {
        // A null list keeps the previous kinds.
        settings.knownKinds?.let { knownKinds = it.toSet() }
        service?.knownKinds = knownKinds
        service?.setPollInterval(settings.pollingIntervalSec)
    }

    suspend fun startPolling() { service?.start() }

    suspend fun stopPolling() { service?.stop() }

    suspend fun stop() = stopPolling()

    suspend fun setPollingEnabled(enabled: Boolean) { service?.persistPollingFlag(enabled) }

    /** One fetch of the stream now; a stalled polling timer starts again. */
    suspend fun fetchNotifications() {
        val poller = service ?: return
        withContext(dispatcher) { poller.drainRequests() }
        // Runs after the drain and outside the single-thread dispatcher.
        poller.restartIfStalled()
    }

    suspend fun refreshState() = fetchNotifications()

    suspend fun close() { service?.close() }
}
