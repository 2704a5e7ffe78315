package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import co.gartelor.sdk.api.GartelorConfig
import co.gartelor.sdk.api.GartelorFeature
import java.util.Locale

/** What the request headers are built from. */
class HeaderSource(
    val config: GartelorConfig,
    val context: Context,
    val ids: DeviceState,
    val disabledFeatures: Set<GartelorFeature>,
)

/** Builds the SDK's request headers. */
class HeaderBuilder(private val config: GartelorConfig) {
    fun buildHeaders(context: Context, state: DeviceState, features: Set<GartelorFeature>): Map<String, String> {
        val source = HeaderSource(config, context, state, features)
        val config = source.config
        val context = source.context
        val ids = source.ids

        val appBundleId = context.packageName ?: "Unknown"
        val packageInfo = try {
            // The PackageInfoFlags overload exists from API 33; older releases use the
            // int-flag overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(appBundleId, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(appBundleId, 0)
            }
        } catch (_: Throwable) {
            // Any lookup failure, including an unknown package, yields null so the headers
            // are still built.
            null
        }
        // No package info gives "Unknown", a missing version name gives an empty string
        val appVersionName = if (packageInfo == null) "Unknown" else packageInfo.versionName ?: ""
        val osVersion = Build.VERSION.RELEASE ?: "Unknown"
        val rawManufacturer = Build.MANUFACTURER ?: ""
        val rawModel = Build.MODEL ?: ""
        // The manufacturer is prepended only when the model does not already start with
        // it, ignoring case. "Acme" with "X1" gives "Acme X1", and "Acme" with "acme X1"
        // stays "acme X1". If both are blank, the result is empty.
        val deviceModel = buildString {
            val manufacturer = rawManufacturer
            if (manufacturer.isBlank()) {
                append(rawModel)
            } else if (rawModel.isBlank()) {
                append(manufacturer)
            } else {
                if (!rawModel.startsWith(manufacturer, ignoreCase = true)) {
                    append(manufacturer)
                    append(" ")
                }
                append(rawModel)
            }
        }.trim()
        val acceptLanguage = Locale.getDefault().toLanguageTag()
        val sdkPlatform = config.sdkPlatform.value
        // The fields are slash-separated in a fixed order: bundle id, app version,
        // platform, OS version, device model.
        val userAgent = "Link SDK/1.3.1/$appBundleId/$appVersionName/android/$osVersion/$deviceModel"

        return LinkedHashMap<String, String>().apply {
            put("Content-Type", "application/json")
            put("Accept", "application/json")
            put("X-Sdk-Version", "1.3.1")
            put("X-Sdk-Platform", sdkPlatform)
            put("User-Agent", userAgent)
            put("X-App-Bundle-Id", appBundleId)
            put("X-Os-Version", osVersion)
            put("X-Device-Model", deviceModel)
            put("X-App-Version", appVersionName)
            put("Accept-Language", acceptLanguage)
            put("X-Integration-Key", config.integrationKey)
            // Each id header is added only when its id is non-null, so an empty string is
            // still sent. alid alone is also dropped when blank.
            ids.gaid?.let { put("X-Gaid", it) }
            ids.asid?.let { put("X-Asid", it) }
            ids.adid?.let { put("X-Adid", it) }
            ids.afid?.let { put("X-Afid", it) }
            ids.oaid?.let { put("X-Oaid", it) }
            ids.alid?.takeIf { !it.isBlank() }?.let {
                put("X-Alid", it)
            }
            val disabledFeatures = source.disabledFeatures
            if (disabledFeatures.isNotEmpty()) {
                // Sorting makes the header independent of set order: values "b" and "a"
                // give "a,b".
                put("X-Disabled-Features", disabledFeatures.map { it.value }.sorted().joinToString(","))
            }
        }
    }
}
