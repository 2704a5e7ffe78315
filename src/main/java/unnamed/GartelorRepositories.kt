/*
 * Fetches the remote config and the player's state from the rewards server and turns the answers
 * into SDK types. fetchResult runs each request on the IO dispatcher and sorts failures into a
 * Result. ConfigRepository decodes /config and saves its linking strategy to the preferences,
 * while StatusRepository decodes /state. StatusMapper then converts a StateResponse into the
 * SdkState the rest of the SDK reads. Both repositories decode with the lenient RepositoryJson
 * settings.
 */
package unnamed

import co.gartelor.sdk.api.GartelorBlockedReason
import co.gartelor.sdk.api.GartelorConfig
import co.gartelor.sdk.api.GartelorError
import co.gartelor.sdk.api.GartelorNotAvailableReason
import co.gartelor.sdk.api.GartelorStatus
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

enum class HttpMethod { GET, POST }

/** A non-2xx answer. 429 and 5xx are retryable and keep Retry-After (seconds). */
class HttpErrorException(
    val statusCode: Int,
    message: String,
    val retryable: Boolean,
    val retryAfter: Int?,
    val errorCode: String,
    val errorMessage: String,
) : IOException(message) {
    /**
     * This constructor always marks the error retryable and sets the message to "HTTP <code>",
     * whatever the status code is.
     */
    constructor(statusCode: Int, retryAfter: Int?, errorCode: String, errorMessage: String) :
        this(statusCode, "HTTP $statusCode", true, retryAfter, errorCode, errorMessage)
}

/** A 2xx answer that could not be read. */
class InvalidResponseException(val statusCode: Int, val path: String, cause: Throwable) :
    IOException("Invalid [$statusCode] response for $path: ${cause.message}", cause)

@Serializable
class ErrorBody(val error: String? = null, val code: String? = null, val message: String? = null)

/** The server could not be reached. */
open class NetworkException(message: String, cause: Throwable?) : Exception(message, cause)

/** A connection or timeout failure that outlasted the retries: worth trying again later. */
class TransientNetworkError(cause: IOException) : NetworkException("Network error: ${cause.message}", cause)

/** Runs a request; an HTTP error becomes [GartelorError.ApiError], a network failure [TransientNetworkError]. */
suspend fun <T> fetchResult(block: suspend () -> T): Result<T> = try {
    /**
     * The block runs on Dispatchers.IO, and its value becomes the success result.
     */
    Result.success(withContext(Dispatchers.IO) { block() })
} catch (e: CancellationException) {
    // Cancellation is rethrown, so a cancelled caller stops instead of receiving a failed Result.
    throw e
} catch (e: HttpErrorException) {
    // HttpErrorException and InvalidResponseException both extend IOException, so these branches
    // must come before the IOException one or they would become TransientNetworkError. The API
    // error's text is the server's errorMessage, or the exception message (for example "HTTP 503")
    // when that is empty, and the original exception is kept as the cause.
    Result.failure(GartelorError.ApiError(e.statusCode, e.errorMessage.ifEmpty { e.message ?: "HTTP ${e.statusCode}" }).apply { initCause(e) })
} catch (e: InvalidResponseException) {
    // A 2xx answer that could not be read is passed on as it is, without wrapping.
    Result.failure(e)
} catch (e: IOException) {
    // Any other IOException, such as a connect failure or timeout, becomes TransientNetworkError.
    Result.failure(TransientNetworkError(e))
} catch (e: Exception) {
    // Other failures are returned unchanged. One example is the IllegalStateException that
    // Endpoints.baseUrl throws when no base URL is stored.
    Result.failure(e)
}

/**
 * ignoreUnknownKeys lets the server add fields without breaking decoding. coerceInputValues turns
 * a null sent for a non-null field that has a default into that default, so "can_show_link": null
 * reads as false.
 */
internal val RepositoryJson = Json {
    ignoreUnknownKeys = true
    coerceInputValues = true
}

@Serializable
class NotificationSettings(
    @SerialName("polling_interval_sec") val pollingIntervalSec: Int? = null,
    @SerialName("known_kinds") val knownKinds: List<String>? = null,
)

@Serializable
class CompatibilitySettings(@SerialName("sdk_classes") val sdkClasses: Map<String, String>? = null)

@Serializable
class AlidSettings(val enabled: Boolean = false)

/** The remote config (GET /config). */
@Serializable
class SdkConfig(
    @SerialName("linking_strategy") val linkingStrategy: String? = null,
    val notifications: NotificationSettings = NotificationSettings(),
    @SerialName("disabled_features") val disabledFeatures: List<String>? = null,
    val compatibility: CompatibilitySettings? = null,
    @SerialName("identifiers") val identifierSettings: IdentifierSettings = IdentifierSettings(),
    @SerialName("alid") val alidSettings: AlidSettings = AlidSettings(),
    /** The partner apps that app_or_webview tries first, in order, and the domains whose cookies a screen clears. */
    @SerialName("linking_apps") val linkingApps: List<String> = emptyList(),
    @SerialName("cookie_domains") val cookieDomains: List<String> = emptyList(),
)

class ConfigRepository(
    private val client: NetworkClient,
    private val endpoints: Endpoints,
    private val preferences: GartelorFileStore,
) {
    /**
     * The linking strategy is copied into the preferences only on success. A failed fetch
     * therefore leaves the last stored strategy in place.
     */
    suspend fun fetchConfig(): Result<SdkConfig> = fetchResult {
        client.sendRequestForString(endpoints.baseUrl(), "/config", HttpMethod.GET, wrapEmptyBodyAs = null) {
            RepositoryJson.decodeFromString(SdkConfig.serializer(), it)
        } as SdkConfig
    }.onSuccess { config -> preferences.execute { copy(linkingStrategy = config.linkingStrategy) } }

    /** The configured linking strategy, as last received. */
    suspend fun linkingStrategy(): String = preferences.store.read().linkingStrategy.orEmpty()
}

/** The player's status as the server computed it (GET /state). */
@Serializable
class StateResponse(
    val status: String,
    val reason: String? = null,
    @SerialName("raw_reason") val rawReason: String? = null,
    val retryable: Boolean? = null,
    @SerialName("linked_at") val linkedAt: String? = null,
    @SerialName("can_show_link") val canShowLink: Boolean = false,
    @SerialName("can_show_reward_hub") val canShowRewardHub: Boolean = false,
    @SerialName("can_show_offer") val canShowOffer: Boolean = false,
    @SerialName("linking_url") val linkingUrl: String? = null,
    @SerialName("reward_hub_url") val rewardHubUrl: String? = null,
    @SerialName("offer_url") val offerUrl: String? = null,
    @SerialName("message") val messageText: String? = null,
    val stamp: String? = null,
) {
    /**
     * This returns the raw text. StatusMapper.toState does not carry it into SdkState.
     */
    fun message(): String? = messageText
}

class StatusRepository(
    private val client: NetworkClient,
    private val endpoints: Endpoints,
    private val config: GartelorConfig,
) {
    suspend fun fetchStatus(): Result<StateResponse> = fetchResult {
        // account_id is form-encoded and added only when set. An id "a b" gives
        // "/state?account_id=a+b", and a null id gives plain "/state".
        val query = config.accountId?.let { "?account_id=" + URLEncoder.encode(it, "UTF-8") }.orEmpty()
        client.sendRequestForString(endpoints.baseUrl(), "/state$query", HttpMethod.GET, wrapEmptyBodyAs = null) {
            RepositoryJson.decodeFromString(StateResponse.serializer(), it)
        } as StateResponse
    }
}

/** What the SDK knows of the player: the status and the URLs and message that came with it. */
data class SdkState(
    val status: GartelorStatus,
    val linkingUrl: String? = null,
    val rewardHubUrl: String? = null,
    val offerUrl: String? = null,
    val message: String? = null,
    val stamp: String? = null,
) {
    /**
     * This is a second name for status.
     */
    val value: GartelorStatus get() = status
}

object StatusMapper {
    /** Maps a /state answer; an unknown status is logged through [onUnsupported] and read as NotAvailable. */
    fun toState(response: StateResponse, onUnsupported: () -> Unit): SdkState {
        // raw_reason is preferred as the detail text, while reason alone is matched against the
        // enum values.
        val raw = response.rawReason ?: response.reason
        // An unrecognised reason still keeps the server's text. For example, "blocked" with reason
        // "x" and no raw_reason gives Blocked(UNKNOWN, "x", false). When retryable is absent, it
        // defaults to true for not_available and to false for blocked.
        val status = when (response.status) {
            "eligible" -> GartelorStatus.Eligible(response.canShowLink)
            "linked" -> GartelorStatus.Linked(response.linkedAt.orEmpty(), response.canShowRewardHub, response.canShowOffer)
            "not_available" -> GartelorStatus.NotAvailable(
                GartelorNotAvailableReason.values().firstOrNull { it.value == response.reason } ?: GartelorNotAvailableReason.UNKNOWN,
                raw ?: GartelorNotAvailableReason.UNKNOWN.value,
                response.retryable ?: true,
            )
            "blocked" -> GartelorStatus.Blocked(
                GartelorBlockedReason.values().firstOrNull { it.value == response.reason } ?: GartelorBlockedReason.UNKNOWN,
                raw ?: GartelorBlockedReason.UNKNOWN.value,
                response.retryable ?: false,
            )
            "disabled" -> GartelorStatus.Disabled
            else -> {
                // A status such as "paused" calls onUnsupported, then yields NotAvailable(UNKNOWN,
                // "paused") through the two-argument constructor.
                onUnsupported()
                GartelorStatus.NotAvailable(GartelorNotAvailableReason.UNKNOWN, response.status)
            }
        }
        // The message slot is always null here, whatever the response carried.
        return SdkState(status, response.linkingUrl, response.rewardHubUrl, response.offerUrl, null, response.stamp)
    }
}

/**
 * "  Hi  " gives "Hi", and "   " gives null.
 */
object MessageDecoder {
    /** The server's message as shown to the player: trimmed, and none when blank. */
    fun decode(message: String): String? = message.trim().takeIf { it.isNotEmpty() }
}
