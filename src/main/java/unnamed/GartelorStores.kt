/*
 * Persists the SDK's state as JSON files. LocalStore holds one value per file behind a mutex: it
 * reads on the IO dispatcher and writes each update to a temp file that is then renamed over the
 * target. StoreData is the preferences value and carries small copy helpers for updates.
 * GartelorTrackingEventsStore keeps the list of unsent events, and Endpoints reads the server base
 * URL from the preferences.
 */
package unnamed

import co.gartelor.sdk.api.GartelorLogger
import co.gartelor.sdk.api.warning
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/** The SDK's preferences (datastore/link_sdk_preferences.json), under the preference keys it has always used. */
@Serializable
data class StoreData(
    @SerialName("is_limit_ad_tracking") val limitAdTracking: Boolean = false,
    @SerialName("notification_polling_enabled") val pollingEnabled: Boolean = false,
    @SerialName("last_account_id") val accountId: String? = null,
    @SerialName("endpoints_base_url") val endpointsBaseUrl: String? = null,
    @SerialName("api_version") val apiVersion: String? = null,
    @SerialName("linking_strategy") val linkingStrategy: String? = null,
    @SerialName("message_stream_token") val messageToken: String = "",
) {
    /**
     * A null token is stored as an empty string, so messageToken is never null.
     */
    fun writeToken(token: String?): StoreData = copy(messageToken = token.orEmpty())

    /**
     * This gives the same result as writeToken(null).
     */
    fun clearTokenEntry(): StoreData = copy(messageToken = "")

    fun writePollingFlag(enabled: Boolean): StoreData = copy(pollingEnabled = enabled)
}

/** An update of the preferences: the new value from the current one. */
typealias PreferencesUpdate = StoreData.() -> StoreData

object StoreSerializer : KSerializer<StoreData> by StoreData.serializer()

/** A JSON file holding one value; updates are serialized and written through [tempFile], then renamed. */
class LocalStore<T>(
    private val file: File,
    private val serializer: KSerializer<T>,
    private val default: T,
    private val tempFile: File,
    private val logger: GartelorLogger,
) {
    /**
     * The lock belongs to this instance only, so it orders reads and updates made through this
     * object alone.
     */
    private val lock = Mutex()

    /**
     * Reads take the same lock as updates, so they never run in the middle of an update made
     * through this instance.
     */
    suspend fun read(): T = lock.withLock { withContext(Dispatchers.IO) { load() } }

    /**
     * Failures while writing or renaming are returned as a failed Result rather than thrown, and
     * the target file is not replaced.
     */
    suspend fun update(action: T.() -> T): Result<T> = lock.withLock {
        withContext(Dispatchers.IO) {
            runCatching {
                // The action is applied to the freshly loaded value, so a missing or unreadable
                // file means the action starts from the default.
                val next = load().action()
                file.parentFile?.mkdirs()
                tempFile.writeText(json.encodeToString(serializer, next))
                if (!tempFile.renameTo(file)) throw java.io.IOException("Could not replace $file")
                next
            }
        }
    }

    /**
     * A missing file gives the default silently. An unreadable one logs a warning and gives the
     * default, and the bad file stays in place until the next update replaces it.
     */
    private fun load(): T {
        if (!file.exists()) return default
        return runCatching { json.decodeFromString(serializer, file.readText()) }.getOrElse { e ->
            logger.warning("Gartelor.Store", "Unreadable ${file.name} - starting from defaults: $e")
            default
        }
    }

    private companion object {
        /**
         * encodeDefaults writes every field, even those at default values, so each saved file
         * lists all keys.
         */
        val json = Json {
            ignoreUnknownKeys = true
            encodeDefaults = true
        }
    }
}

/** One tracking event waiting to be sent. */
@Serializable
data class TrackedEventRecord(val id: String, val name: String, val properties: JsonObject, val timestamp: String)

/** The tracking events not yet sent (datastore/tracking_events.json). */
class GartelorTrackingEventsStore(file: File, logger: GartelorLogger) {
    /**
     * The temp file is the same path with ".tmp" appended, for example tracking_events.json.tmp.
     */
    private val store = LocalStore(file, ListSerializer(TrackedEventRecord.serializer()), emptyList(), File(file.path + ".tmp"), logger)

    /**
     * New events are appended, so pending() returns them oldest first and EventTracker's
     * take(BATCH_SIZE) sends the oldest ones first.
     */
    suspend fun add(record: TrackedEventRecord) = store.update { this + record }

    suspend fun pending(): List<TrackedEventRecord> = store.read()

    /**
     * Ids not in the list are ignored. An empty set leaves the list unchanged, but the file is
     * still rewritten.
     */
    suspend fun remove(ids: Set<String>) = store.update { filterNot { it.id in ids } }
}

/** Where the rewards server is: the endpoints_base_url preference. */
class Endpoints(private val preferences: GartelorFileStore) {
    /**
     * Trailing slashes are trimmed, so "host/api//" becomes "host/api". A missing value, or one
     * that is empty after trimming, such as "/", throws.
     */
    suspend fun baseUrl(): String =
        preferences.store.read().endpointsBaseUrl?.trimEnd('/')?.takeIf { it.isNotEmpty() }
            ?: throw IllegalStateException("No rewards server: the endpoints_base_url preference is not set")
}
