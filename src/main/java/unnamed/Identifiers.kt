package unnamed

import android.content.Context
import co.gartelor.sdk.api.Gartelor
import co.gartelor.sdk.api.GartelorConfig
import co.gartelor.sdk.api.GartelorLogger
import co.gartelor.sdk.api.debug
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable

/** The device and partner identifiers the requests carry (X-Gaid, X-Asid, ...). */
data class DeviceState(
    val gaid: String? = null,
    val asid: String? = null,
    val adid: String? = null,
    val afid: String? = null,
    val oaid: String? = null,
    val alid: String? = null,
) {
    fun hasNoIdentifiers(): Boolean = listOf(gaid, asid, adid, afid, oaid, alid).all { it.isNullOrBlank() }

    fun isEmpty(): Boolean = hasNoIdentifiers()
}

/** Which identifiers the server lets the SDK collect (remote config "identifiers"). */
@Serializable
data class IdentifierSettings(
    val gaid: Boolean = true,
    val asid: Boolean = true,
    val adid: Boolean = true,
    val afid: Boolean = true,
    val oaid: Boolean = true,
)

/** The names of the identifiers found by the last collection, for the log. */
class IdentifiersOutput {
    val found = mutableListOf<String>()
}

/** Whether the attribution SDKs (Adjust, AppsFlyer) are in the app; looked up once. */
class AttributionSdks(val adjustEnabled: Lazy<Any>, val appsFlyerEnabled: Lazy<Any>)

/** The attribution side of the identifiers: which partner SDKs are present, and the app-level id. */
class AttributionStore(val context: Context, val config: GartelorConfig, val logger: GartelorLogger) {
    private val info = AttributionSdks(lazy(SdkPresenceCheck(0, 24)), lazy(SdkPresenceCheck(0, 25)))

    fun getInfo(): AttributionSdks = info
}

/** Reads a partner SDK's id through reflection: mode 0 the Adjust adid, else the AppsFlyer id. */
class AttributionIdLoader(
    private val context: Context,
    private val holder: AttributionSdks,
    private val completion: Any?,
    private val mode: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = runCatching {
        if (mode == 0) {
            Class.forName("com.adjust.sdk.Adjust").getMethod("getAdid").invoke(null) as String?
        } else {
            val lib = Class.forName("com.appsflyer.AppsFlyerLib")
            val instance = lib.getMethod("getInstance").invoke(null)
            lib.getMethod("getAppsFlyerUID", Context::class.java).invoke(instance, context) as String?
        }
    }.getOrNull()?.takeIf { it.isNotBlank() }
}

/**
 * The app-level id (ALID): made once per install. [alid] is the stored one or a new one; [persist]
 * stores it, which the SDK does only while the server's config enables ALID.
 */
class AlidStore(private val file: File, private val logger: GartelorLogger) {
    val alid: String = file.takeIf { it.exists() }?.readText()?.trim()?.takeIf { it.isNotEmpty() } ?: pending

    fun persist() {
        if (file.exists()) return
        file.parentFile?.mkdirs()
        file.writeText(alid)
        logger.debug("Gartelor.Lifecycle", "ALID persisted")
    }

    companion object {
        /** One new id per process until it is stored, so every reader sees the same one. */
        private val pending = UUID.randomUUID().toString()

        fun from(context: Context, logger: GartelorLogger) = AlidStore(File(context.filesDir, "datastore/link_sdk_alid"), logger)
    }
}

/** Collects the identifiers: the game's advertising id, the app-set id, the partner ids and the ALID. */
class IdentifierCollector(private val context: Context, private val preferences: GartelorFileStore) {
    @Volatile private var attribution: AttributionSdks? = null

    /** The first collection, before the server's config is known: every kind is allowed. */
    suspend fun collectIdentifiers(config: GartelorConfig, output: IdentifiersOutput, info: AttributionSdks): DeviceState {
        attribution = info
        val state = collect(config, IdentifierSettings(), AlidStore.from(context, Gartelor.logger).alid)
        state.gaid?.let { output.found += "gaid" }
        state.asid?.let { output.found += "asid" }
        state.adid?.let { output.found += "adid" }
        state.afid?.let { output.found += "afid" }
        state.alid?.let { output.found += "alid" }
        Gartelor.logger.debug("Gartelor.Lifecycle", "Identifiers found: ${output.found}")
        return state
    }

    /** Collects what [settings] allow; a limited-ad-tracking preference withholds the advertising id. */
    suspend fun collect(config: GartelorConfig, settings: IdentifierSettings, alid: String?): DeviceState {
        val limitAdTracking = preferences.store.read().limitAdTracking
        val info = attribution
        return DeviceState(
            gaid = config.advertisingId?.takeIf { settings.gaid && !limitAdTracking },
            asid = if (settings.asid) readAppSetId() else null,
            adid = if (settings.adid && info != null) AdIdFetcher(info, 0)(context) as String? else null,
            afid = if (settings.afid && info != null) AdIdFetcher(info, 1)(context) as String? else null,
            oaid = null,
            alid = alid,
        )
    }

    /** True while an allowed identifier is still missing and its source may still deliver it. */
    fun canRefresh(state: DeviceState, settings: IdentifierSettings): Boolean {
        val info = attribution
        return (settings.asid && state.asid == null) ||
            (settings.adid && state.adid == null && info?.adjustEnabled?.value == true) ||
            (settings.afid && state.afid == null && info?.appsFlyerEnabled?.value == true)
    }

    /** Fills in the identifiers that are still missing. */
    suspend fun refresh(state: DeviceState, settings: IdentifierSettings): DeviceState {
        val info = attribution
        return state.copy(
            asid = state.asid ?: if (settings.asid) readAppSetId() else null,
            adid = state.adid ?: if (settings.adid && info != null) AdIdFetcher(info, 0)(context) as String? else null,
            afid = state.afid ?: if (settings.afid && info != null) AdIdFetcher(info, 1)(context) as String? else null,
        )
    }

    private suspend fun readAppSetId(): String? =
        withContext(Dispatchers.IO) { AppSetIdReader().resolveAppSetId(context) }
}
