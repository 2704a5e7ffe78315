/*
 * Holds process-wide SDK state in a singleton that initialize fills from a Context and a
 * ConfigModel. initialize first reads manifest meta-data into sessionInfo and bootBaseUrl. It then
 * stores the config, builds new CrashHandler and NetworkObserver instances, reads version info,
 * loads or creates a persisted device GUID, and captures device and screen details into
 * deviceInfoModel. Last, it touches AnalyticHandler and starts its network observation on a
 * Default-dispatcher coroutine. sessionInfo exists from first access with a random trace ID and
 * default engine values, so callers must run initialize only before reading the lateinit
 * properties.
 */
package com.solvivo.paymentlinks.config

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import androidx.core.content.edit
import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.analytics.AnalyticHandler
import com.solvivo.paymentlinks.analytics.CrashHandler
import com.solvivo.paymentlinks.analytics.NetworkObserver
import com.solvivo.paymentlinks.analytics.VersionInfoProvider
import com.solvivo.paymentlinks.models.BootLogModel
import com.solvivo.paymentlinks.models.ConfigModel
import com.solvivo.paymentlinks.models.DeviceInfoModel
import com.solvivo.paymentlinks.models.ScreenInfoModel
import com.solvivo.paymentlinks.models.SessionInfoModel
import com.solvivo.paymentlinks.models.VersionInfoModel
import com.solvivo.paymentlinks.network.data.dto.response.BootResponseDTO
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Singleton that holds the SDK configuration.
 *
 * Configuration values (device info, version info, etc.) are provided
 * via [initialize]. The trace ID is renewed through [refreshTraceId].
 */
internal object ConfigManager {

    /**
     * These lateinit properties throw UninitializedPropertyAccessException if read before they are
     * assigned; initialize assigns every one of them. bootLog and bootResponse stay null until a boot succeeds.
     */
    lateinit var crashHandler: CrashHandler

    lateinit var networkObserver: NetworkObserver

    @JvmField
    var bootLog: BootLogModel? = null

    var config: ConfigModel? = null

    lateinit var deviceInfoModel: DeviceInfoModel

    lateinit var versionInfo: VersionInfoModel

    @JvmField
    var bootResponse: BootResponseDTO? = null

    /**
     * The boot host that the manifest meta-data BOOT_BASE_URL names, in place of the environment's.
     */
    var bootBaseUrl: String? = null

    /**
     * Created once with the object; initialize may overwrite its engine fields from meta-data,
     * while its trace ID changes only through refreshTraceId.
     */
    val sessionInfo = SessionInfoModel(
        traceId = UUID.randomUUID().toString(),
        engineName = "native",
        engineSdkVersion = "2.0.0",
    )

    /**
     * Replaces the trace ID with a new random one.
     */
    fun refreshTraceId() {
        sessionInfo.traceId = UUID.randomUUID().toString()
    }

    /**
     * Reads engine metadata from application [android.content.pm.ApplicationInfo.metaData].
     */
    private fun updateEngineInfoFromMetadata(context: Context) {
        // The GET_META_DATA flag is what fills metaData; when metaData is null, every lookup below
        // is skipped or yields null.
        val appInfo = context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA,
        )
        // An empty string counts as absent, so bootBaseUrl is either null or non-empty, and it is
        // reassigned on every initialize, even to null.
        bootBaseUrl = appInfo.metaData?.getString(META_BOOT_BASE_URL)?.takeIf { it.isNotEmpty() }
        appInfo.metaData?.let { meta ->
            sessionInfo.engineName = meta.getString(META_ENGINE_NAME, "native").ifEmpty { "native" }
            // Unlike the other engine fields, a missing or empty version becomes null rather than
            // a default.
            sessionInfo.engineVersion = meta.getString(META_ENGINE_VERSION)?.takeIf { it.isNotEmpty() }
            // The getString default covers only a missing key; ifEmpty also replaces an explicit
            // empty value, so "" becomes "2.0.0", and the engine name line above does the same
            // with "native".
            sessionInfo.engineSdkVersion = meta.getString(META_ENGINE_SDK_VERSION, "2.0.0")
                .ifEmpty { "2.0.0" }
        }
    }

    fun initialize(context: Context, configModel: ConfigModel) {
        // Runs first so sessionInfo and bootBaseUrl already reflect the manifest before the rest
        // of initialize runs.
        updateEngineInfoFromMetadata(context)

        config = configModel

        crashHandler = CrashHandler(context)

        // On a repeat initialize, the earlier observer is unregistered before it is replaced; the
        // isInitialized check avoids reading the lateinit before its first assignment, which would
        // throw.
        if (::networkObserver.isInitialized) {
            networkObserver.unregister()
        }
        networkObserver = NetworkObserver(context)

        versionInfo = VersionInfoProvider.getVersionInfo(context)

        // The GUID persists in private preferences, so deviceId stays stable across launches until
        // the app's data is cleared.
        val prefs = context.getSharedPreferences("ac_app_prefs", Context.MODE_PRIVATE)
        var guid = prefs.getString("ac_player_guid", null)
        // A missing or empty stored value yields a new random UUID, which is written back at once
        // so later calls reuse it.
        if (guid.isNullOrEmpty()) {
            guid = UUID.randomUUID().toString()
            prefs.edit { putString("ac_player_guid", guid) }
        }

        // Screen size, density and orientation are read once here, and later rotation does not
        // update this record; any orientation other than portrait, including undefined, is
        // reported as landscape.
        deviceInfoModel = DeviceInfoModel(
            deviceId = guid,
            deviceModel = Build.MODEL,
            deviceManufacturer = Build.MANUFACTURER,
            platform = "android",
            platformVersion = Build.VERSION.SDK_INT.toString(),
            screenInfoModel = context.resources.displayMetrics.let { metrics ->
                ScreenInfoModel(
                    screenWidthPixels = metrics.widthPixels,
                    screenHeightPixels = metrics.heightPixels,
                    screenDensityDpi = metrics.densityDpi,
                    orientation = if (context.resources.configuration.orientation ==
                        Configuration.ORIENTATION_PORTRAIT
                    ) "portrait" else "landscape",
                )
            },
        )

        // Makes sure the analytics handler is set up, then starts the collector in the background.
        AnalyticHandler
        // The scope is created for this call and not kept, so ConfigManager never cancels the job,
        // and initialize returns without waiting for it.
        CoroutineScope(Dispatchers.Default).launch {
            AnalyticHandler.observeNetwork()
        }

        Logger.log(tag = "ConfigManager.initialize", message = "Configuration Initialized")
    }

    /**
     * Manifest meta-data keys read by updateEngineInfoFromMetadata.
     */
    private const val META_ENGINE_NAME = "com.solvivo.paymentlinks.ENGINE_NAME"
    private const val META_ENGINE_VERSION = "com.solvivo.paymentlinks.ENGINE_VERSION_NAME"
    private const val META_ENGINE_SDK_VERSION = "com.solvivo.paymentlinks.ENGINE_SDK_VERSION"
    private const val META_BOOT_BASE_URL = "com.solvivo.paymentlinks.BOOT_BASE_URL"
}
