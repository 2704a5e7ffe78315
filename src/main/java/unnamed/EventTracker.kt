package unnamed

import co.gartelor.sdk.api.GartelorConfig
import co.gartelor.sdk.api.GartelorLogger
import co.gartelor.sdk.api.GartelorPlacementType
import co.gartelor.sdk.api.debug
import co.gartelor.sdk.api.verbose
import co.gartelor.sdk.api.warning
import java.net.URLEncoder
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * Tracking events: each is kept in the tracking-events store, then sent to the server (POST /events)
 * in batches of at most [BATCH_SIZE], when a batch is full or [FLUSH_INTERVAL_MS] after the first
 * event waiting. A failed send keeps the events for the next flush.
 */
class EventTracker(
    private val scope: CoroutineScope,
    private val store: GartelorTrackingEventsStore,
    private val client: NetworkClient,
    private val endpoints: Endpoints,
    private val config: GartelorConfig,
    val logger: GartelorLogger,
) {
    private val sendLock = Mutex()
    @Volatile private var stopped = false
    private var timer: Job? = null

    suspend fun track(name: String, properties: JsonObject) {
        if (stopped) {
            logger.debug(TAG, "Tracking stopped - $name dropped")
            return
        }
        store.add(TrackedEventRecord(UUID.randomUUID().toString(), name, properties, Instant.now().toString()))
        logger.verbose(TAG, "Tracked $name")
        if (store.pending().size >= BATCH_SIZE) scope.launch { flush("batch") } else startTimer()
    }

    @Synchronized
    private fun startTimer() {
        if (stopped || timer?.isActive == true) return
        timer = scope.launch {
            delay(FLUSH_INTERVAL_MS)
            // A send once begun is not cut off by pause(): its events would be sent again.
            withContext(NonCancellable) { flush("timer") }
        }
    }

    /** Stops the timer (the app went to the background); the next event starts it again. */
    @Synchronized
    fun pause() {
        timer?.cancel()
        timer = null
    }

    /** No more events are kept or sent by this tracker; those waiting stay in the store. */
    fun stop() {
        stopped = true
        pause()
    }

    suspend fun hasPendingEvents(): Boolean = store.pending().isNotEmpty()

    /** Sends the waiting events now (the player has just been linked). */
    suspend fun flushEvents() = flush("linked")

    /** Sends every waiting event, batch by batch. */
    suspend fun flush(reason: String) = sendLock.withLock {
        while (true) {
            val batch = store.pending().take(BATCH_SIZE)
            if (batch.isEmpty()) return@withLock
            val body = buildJsonObject {
                put("reason", reason)
                put("account_id", config.accountId)
                putJsonArray("events") {
                    for (event in batch) {
                        add(buildJsonObject {
                            put("id", event.id)
                            put("name", event.name)
                            put("timestamp", event.timestamp)
                            put("properties", event.properties)
                        })
                    }
                }
            }
            try {
                withContext(Dispatchers.IO) {
                    client.sendRequestForString(endpoints.baseUrl(), "/events", HttpMethod.POST, body.toString()) { it }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.warning(TAG, "Sending ${batch.size} event(s) failed - kept for the next flush: $e")
                return@withLock
            }
            store.remove(batch.mapTo(HashSet()) { it.id })
            logger.debug(TAG, "Sent ${batch.size} event(s) ($reason)")
        }
    }

    companion object {
        private const val TAG = "Gartelor.Tracking"
        const val BATCH_SIZE = 20
        const val FLUSH_INTERVAL_MS = 5_000L
    }
}

/** session_start: the orientation and the known SDKs found in the app. */
class SessionStartEvent(orientation: String, sdks: List<String>) {
    val payload: JsonObject = buildJsonObject {
        put("orientation", orientation)
        putJsonArray("sdks") { sdks.forEach { add(it) } }
    }
}

/** link_sdk_compatibility: the SDKs of the server's list found in the app. */
class CompatibilityEvent(present: List<String>) {
    val payload: JsonObject = buildJsonObject { putJsonArray("sdks") { present.forEach { add(it) } } }
}

object LinkEvents {
    val BROWSER_OPENED: JsonObject = buildJsonObject {}
}

/** The SDKs whose presence session_start reports, by the class that shows each. */
object KnownSdks {
    val sdkClassNames: Map<String, String> = linkedMapOf(
        "adjust" to "com.adjust.sdk.Adjust",
        "appsflyer" to "com.appsflyer.AppsFlyerLib",
        "unity" to "com.unity3d.player.UnityPlayer",
    )

    @Volatile var presentSdks: List<String>? = null
}

/** Its class loader is the one the SDK probes are looked up with. */
object SdkProbe

/** An event tracked when an in-app screen opens or closes. */
open class TrackedEvent(val name: String) {
    open fun payload(): JsonObject = buildJsonObject {}
}

object RewardHubOpenEvent : TrackedEvent("link_reward_hub_open")
object RewardHubCloseEvent : TrackedEvent("link_reward_hub_close")
object OfferOpenEvent : TrackedEvent("link_offer_open")
object OfferCloseEvent : TrackedEvent("link_offer_close")

/** The reward hub's URL from the status. */
object RewardHubUrl : (SdkState) -> String? {
    override fun invoke(state: SdkState): String? = state.rewardHubUrl
}

/** The offer's URL from the status. */
object OfferUrl : (SdkState) -> String? {
    override fun invoke(state: SdkState): String? = state.offerUrl
}

/** The link parameters that the app's config sets: URL key to (config field, value). */
object LinkingLinkParams {
    val baseParams: List<Pair<String, Pair<String, String?>>> = listOf("sdk_version" to ("sdkVersion" to "1.3.1"))

    fun configParams(config: GartelorConfig): List<Pair<String, Pair<String, String?>>> = listOf(
        "session_id" to ("sessionId" to config.sessionId),
        "game_version" to ("gameVersion" to config.gameVersion),
        "country_code" to ("countryCode" to config.countryCode),
        "platform" to ("platform" to config.platform),
        "locale" to ("locale" to config.locale),
        "bundle_id" to ("bundleId" to config.bundleId),
        "store_name" to ("storeName" to config.storeName),
        "device_id" to ("deviceId" to config.deviceId),
        "bridge_version" to ("bridgeVersion" to config.bridgeVersion),
    )
}

/** The link parameters that the app set: those with a value of at most 250 UTF-8 bytes. */
object ConfigUrlParams {
    fun collect(config: GartelorConfig): Map<String, String> =
        LinkingLinkParams.configParams(config).mapNotNull { (key, field) ->
            field.second?.takeIf { it.toByteArray(Charsets.UTF_8).size <= 250 }?.let { key to it }
        }.toMap(LinkedHashMap())
}

class LinkParams(val placement: GartelorPlacementType?, val configParams: Map<String, String>)

object LinkParamDefaults {
    val NONE = LinkParams(null, emptyMap())
}

object LinkUrlBuilder {
    /** The URL with the click id, the placement, the app's parameters and the account id appended. */
    fun build(url: String, clickId: UUID, params: LinkParams, accountId: String?): String {
        val query = LinkedHashMap<String, String>()
        query["click_id"] = clickId.toString()
        params.placement?.let { query["placement"] = it.value }
        query.putAll(LinkingLinkParams.baseParams.mapNotNull { (key, field) -> field.second?.let { key to it } })
        query.putAll(params.configParams)
        accountId?.let { query["account_id"] = it }
        val separator = if ('?' in url) '&' else '?'
        return url + separator + query.entries.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }
    }
}
