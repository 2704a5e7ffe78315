package co.gartelor.sdk.api

/**
 * What the app initializes the SDK with. [integrationKey] identifies the app to the rewards server,
 * [accountId] is the player's id in the game; the other texts are passed on as link parameters.
 */
data class GartelorConfig(
    val integrationKey: String,
    val accountId: String? = null,
    val sessionId: String? = null,
    val gameVersion: String? = null,
    val countryCode: String? = null,
    val platform: String? = null,
    val locale: String? = null,
    val notificationsPollingIntervalSec: Int = 60,
    val bundleId: String? = null,
    val storeName: String? = null,
    val deviceId: String? = null,
    val advertisingId: String? = null,
    val bridgeVersion: String? = null,
    val disabledFeatures: Set<GartelorFeature> = emptySet(),
    val sdkPlatform: GartelorSdkPlatform = GartelorSdkPlatform.ANDROID,
)

/** The config as the Unity bridge hands it on: the same, marked as coming from Unity. */
fun GartelorConfig.toUnityBridgeConfig(): GartelorConfig = copy(sdkPlatform = GartelorSdkPlatform.UNITY_ANDROID)

/** The errors the SDK reports through onError and onLinkFailed. */
sealed class GartelorError(message: String) : Exception(message) {
    class InvalidConfiguration(message: String) : GartelorError(message)
    class ApiError(val statusCode: Int, message: String = "Server error: HTTP $statusCode") : GartelorError(message)
    class NetworkError(message: String) : GartelorError(message)
    class SdkDisabled(message: String = "Operation not allowed: SDK is disabled") : GartelorError(message)
    class LinkingError(message: String) : GartelorError(message)
    class InvalidState(message: String) : GartelorError(message)
    class UnknownError(message: String = "Unexpected error") : GartelorError(message)
}

/** How an in-app screen ended. */
sealed class GartelorInAppScreenResult {
    object Completed : GartelorInAppScreenResult() {
        override fun toString(): String = "Completed"
    }
    object Cancelled : GartelorInAppScreenResult() {
        override fun toString(): String = "Cancelled"
    }
    data class Failed(val reason: String) : GartelorInAppScreenResult()
}

enum class GartelorLogLevel { VERBOSE, DEBUG, INFO, WARNING, ERROR }

fun GartelorLogger.verbose(tag: String, msg: String) = GartelorLoggerKt.verbose(this, tag, msg)
fun GartelorLogger.debug(tag: String, msg: String) = GartelorLoggerKt.debug(this, tag, msg)
fun GartelorLogger.info(tag: String, msg: String) = GartelorLoggerKt.info(this, tag, msg)
fun GartelorLogger.warning(tag: String, msg: String) = GartelorLoggerKt.warning(this, tag, msg)
fun GartelorLogger.error(tag: String, msg: String) = GartelorLoggerKt.error(this, tag, msg)

fun GartelorStatus.isEquivalentTo(other: GartelorStatus) = GartelorStatusKt.isEquivalentTo(this, other)
fun GartelorStatus.hasRawReasonDriftFrom(other: GartelorStatus) = GartelorStatusKt.hasRawReasonDriftFrom(this, other)

/** An amount in a currency (ISO 4217 code). */
data class GartelorMoney(val amount: Double, val currency: String)

data class GartelorCompletedTask(
    val task: GartelorTask,
    val completedAt: String,
    val actualReward: GartelorRewardPoints,
)

data class GartelorBalanceChange(
    val id: String,
    val balance: GartelorRewardPoints,
    val change: GartelorRewardPoints,
)

data class GartelorInGameReward(val amount: Long, val code: String)

data class GartelorInGameRewardGrant(
    val id: String,
    val timestamp: String,
    val rewards: List<GartelorInGameReward>,
)
