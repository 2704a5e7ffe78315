/*
 * Defines the JSON shapes exchanged with the game over the bridge and the code that fills them.
 * Requests from the game decode into classes such as InitRequest through BridgeJson's shared Json.
 * Each SDK object sent to the game is first copied into a plain serializable payload by an
 * encodeToString overload, and balanceValue, taskPayload and completedPayload build the nested
 * amount and task parts. BridgeInitLogger forwards SDK log lines to Android's Log.
 */
package unnamed

import android.util.Log
import co.gartelor.sdk.api.GartelorBalanceChange
import co.gartelor.sdk.api.GartelorError
import co.gartelor.sdk.api.GartelorInAppScreenResult
import co.gartelor.sdk.api.GartelorInGameRewardGrant
import co.gartelor.sdk.api.GartelorLogLevel
import co.gartelor.sdk.api.GartelorLogger
import co.gartelor.sdk.api.GartelorNotification
import co.gartelor.sdk.api.GartelorProgress
import co.gartelor.sdk.api.GartelorRewardPoints
import co.gartelor.sdk.api.GartelorScreen
import co.gartelor.sdk.api.GartelorTask
import co.gartelor.sdk.api.GartelorCompletedTask
import co.gartelor.sdk.api.GartelorTaskCompletion
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** The game's initialize request. apiKey is the integration key; empty texts count as unset. */
@Serializable
class InitRequest(
    val apiKey: String,
    val userId: String? = null,
    val sessionId: String? = null,
    val gameVersion: String? = null,
    val countryCode: String? = null,
    val platform: String? = null,
    val locale: String? = null,
    val timeoutSeconds: Int = 60,
    val bundleId: String? = null,
    val storeName: String? = null,
    val deviceId: String? = null,
    val advertisingId: String? = null,
    val bridgeVersion: String? = null,
    val bridgeFeatures: List<String> = emptyList(),
)

/**
 * Pass this to BridgeJson.decodeFromString to read the game's initialize JSON. Absent optional
 * keys take the defaults above, so a missing timeoutSeconds gives 60.
 */
val InitRequestSerializer = InitRequest.serializer()

/** The ids the game shows notifications under (trackNotificationsShow). */
@Serializable
class NotificationIds(val campaignIds: List<String> = emptyList(), val creativeIds: List<String> = emptyList())

val NotificationIdsSerializer = NotificationIds.serializer()

/** OnStatusChanged's payload. */
@Serializable
data class BridgeStatus(val kind: String, val rawReason: String?, val canShowRewardHub: Boolean, val canShowOffer: Boolean)

val BridgeStatusSerializer = BridgeStatus.serializer()

/** OnError's (and OnLinkFailed's) payload. */
@Serializable
class ErrorPayload(val kind: String, val message: String?)

val ErrorPayloadSerializer = ErrorPayload.serializer()

/**
 * Each state carries its wire text in value, e.g. LINKED has "linked".
 */
enum class PromoState(val value: String) { ELIGIBLE("eligible"), LINKED("linked"), HIDDEN("hidden") }

@Serializable class LinkPayload(val linkedAt: String)
@Serializable class ScreenPayload(val screen: String)
@Serializable class ScreenDismissedPayload(val screen: String, val result: String, val reason: String?)
@Serializable class NotificationItem(val id: String, val title: String, val body: String, val timestamp: String, val display: String, val iconUrl: String?)
@Serializable class NotificationsPayload(val notifications: List<NotificationItem>)
@Serializable class RewardItem(val amount: Long, val code: String)
@Serializable class RewardGrantPayload(val id: String, val timestamp: String, val rewards: List<RewardItem>)
@Serializable class MoneyValue(val amount: Double, val currency: String)
/**
 * Every amount is sent as coins plus two money values, one in the player's currency and one in
 * USD.
 */
@Serializable class AmountValue(val coins: Long, val inPlayerCurrency: MoneyValue, val inUsd: MoneyValue)
@Serializable class TaskProgressValue(val value: Long, val target: Long)
@Serializable class TaskPayload(val id: String, val kind: String, val title: String, val reward: AmountValue, val progress: TaskProgressValue?, val rewardDropsAt: String?)
@Serializable class CompletedTaskPayload(val task: TaskPayload, val completedAt: String, val actualReward: AmountValue)
@Serializable class ProgressSnapshot(
    val id: String, val timestamp: String, val username: String?, val balance: AmountValue, val earned: AmountValue,
    val pending: List<TaskPayload>, val completed: List<CompletedTaskPayload>, val expired: List<TaskPayload>,
)
@Serializable class ProgressUpdate(val available: Boolean, val progress: ProgressSnapshot?)
@Serializable class TaskCompletedPayload(val id: String, val task: CompletedTaskPayload)
@Serializable class BalanceChangedPayload(val id: String, val balance: AmountValue, val change: AmountValue)

/** The bridge's JSON: the game's requests in, and each message to the game out, in its payload shape. */
object BridgeJson {
    // ignoreUnknownKeys lets game requests carry keys these classes lack without failing.
    // encodeDefaults writes properties even when they equal their defaults, so an InitRequest with
    // no features still encodes bridgeFeatures as [].
    val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    // Throws a SerializationException on malformed JSON or a missing required key such as apiKey.
    fun <T> decodeFromString(deserializer: DeserializationStrategy<T>, string: String): T = json.decodeFromString(deserializer, string)

    fun <T> encodeToString(serializer: SerializationStrategy<T>, value: T): String = json.encodeToString(serializer, value)

    fun encodeToString(linkedAt: String) = encodeToString(LinkPayload.serializer(), LinkPayload(linkedAt))

    // Every GartelorError is sent with the fixed kind "linkingFailed" and the error's message.
    fun encodeToString(error: GartelorError) = encodeToString(ErrorPayloadSerializer, ErrorPayload("linkingFailed", error.message))

    fun encodeToString(screen: GartelorScreen) = encodeToString(ScreenPayload.serializer(), ScreenPayload(screen.value))

    // The result text is toString up to the first '(', so "Failed(reason=x)" gives "Failed", and a
    // text with no '(' is kept whole. reason is set only for Failed results and is null otherwise.
    fun encodeToString(screen: GartelorScreen, result: GartelorInAppScreenResult) = encodeToString(
        ScreenDismissedPayload.serializer(),
        ScreenDismissedPayload(screen.value, result.toString().substringBefore('('), (result as? GartelorInAppScreenResult.Failed)?.reason),
    )

    // Copies each notification, sending display as its value text.
    fun encodeToString(notifications: List<GartelorNotification>) = encodeToString(
        NotificationsPayload.serializer(),
        NotificationsPayload(notifications.map { NotificationItem(it.id, it.title, it.body, it.timestamp, it.display.value, it.iconUrl) }),
    )

    fun encodeToString(grant: GartelorInGameRewardGrant) = encodeToString(
        RewardGrantPayload.serializer(),
        RewardGrantPayload(grant.id, grant.timestamp, grant.rewards.map { RewardItem(it.amount, it.code) }),
    )

    // A null progress still yields a message, with available false and progress null.
    fun encodeToString(progress: GartelorProgress?) = encodeToString(
        ProgressUpdate.serializer(),
        ProgressUpdate(progress != null, progress?.let {
            // Pending and expired tasks share taskPayload. Completed ones also carry their
            // completion time and actual reward.
            ProgressSnapshot(it.id, it.timestamp, it.username, balanceValue(it.balance), balanceValue(it.earned),
                it.pending.map(::taskPayload), it.completed.map(::completedPayload), it.expired.map(::taskPayload))
        }),
    )

    fun encodeToString(completion: GartelorTaskCompletion) =
        encodeToString(TaskCompletedPayload.serializer(), TaskCompletedPayload(completion.id, completedPayload(completion.task)))

    fun encodeToString(change: GartelorBalanceChange) = encodeToString(
        BalanceChangedPayload.serializer(),
        BalanceChangedPayload(change.id, balanceValue(change.balance), balanceValue(change.change)),
    )

    // Both money values keep amount and currency as given, with no conversion, and coins is copied
    // as is.
    fun balanceValue(points: GartelorRewardPoints) = AmountValue(
        points.coins,
        MoneyValue(points.inPlayerCurrency.amount, points.inPlayerCurrency.currency),
        MoneyValue(points.inUsd.amount, points.inUsd.currency),
    )

    // A task without progress gets null progress rather than a zero-of-zero value.
    fun taskPayload(task: GartelorTask) = TaskPayload(
        task.id, task.kind, task.title, balanceValue(task.reward),
        task.progress?.let { TaskProgressValue(it.value, it.target) }, task.rewardDropsAt,
    )

    // Shared by the progress snapshot and the task-completed message, so both describe a completed
    // task the same way.
    private fun completedPayload(task: GartelorCompletedTask) =
        CompletedTaskPayload(taskPayload(task.task), task.completedAt, balanceValue(task.actualReward))
}

/** The logger the bridge gives the SDK: Android's log, at every level. */
object BridgeInitLogger : GartelorLogger {
    /**
     * Maps each of the five SDK levels to the Android priority of the same rank.
     */
    override fun log(level: GartelorLogLevel, tag: String, msg: String) {
        val priority = when (level) {
            GartelorLogLevel.VERBOSE -> Log.VERBOSE
            GartelorLogLevel.DEBUG -> Log.DEBUG
            GartelorLogLevel.INFO -> Log.INFO
            GartelorLogLevel.WARNING -> Log.WARN
            GartelorLogLevel.ERROR -> Log.ERROR
        }
        // Log.println takes the priority as a value, so one call serves every level.
        Log.println(priority, tag, msg)
    }
}
