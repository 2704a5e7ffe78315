/*
 * Builds the request body for a log event. It merges one event's message, severity, error code and
 * key/value data with the package, session, device and config values read from ConfigManager when
 * the object is made. The secondary constructor turns an event into this DTO; the primary one
 * takes every field directly.
 */
package com.solvivo.paymentlinks.network.data.dto.request

import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.LogEvent
import com.solvivo.paymentlinks.util.TimeUtils
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

@Serializable
internal data class LogEventRequestDTO(

    val timestamp: String,
    val message: String,
    val severity: String,
    val data: JsonElement? = null,
    val packageName: String,
    val errorCode: Int? = null,
    val sdkVersion: String,
    val engineVersion: String? = null,
    val engineName: String,
    val traceId: String,
    val sdkSessionId: String,
    val deviceId: String,
    val checkoutPublicKey: String,
    val customerId: String,
    val devicePlatform: String,
    val devicePlatformVersion: String,

    ) {
    /**
     * A null event gives an empty message. An event whose data is empty or null leaves data null.
     * For example, data pairs a=1 and b=2 become the array [{"a":1,"b":2}], and a later pair with
     * a repeated key replaces the earlier one. Without a config, checkoutPublicKey is the text
     * "null".
     */
    constructor(
        event: LogEvent?,
        errorCode: Int? = null,
        traceId: String,
    ) : this(
        timestamp = TimeUtils.timestamp(),
        message = event?.extMessage ?: "",
        severity = when (event?.severity) {
            // Severity codes 1 to 4 become lowercase names, so a severity of 2 is sent as "error".
            1 -> "fatal"
            2 -> "error"
            3 -> "warning"
            // Any other code, including a null event or severity, falls through to "none".
            4 -> "info"
            else -> "none"
        },
        // All event data pairs go into a single JSON object wrapped in an array
        data = event?.data?.takeIf { it.isNotEmpty() }
            ?.filterNotNull()?.associate { it.key to it.value }
            ?.let { mapData ->
                JsonArray(listOf(JsonObject(mapData)))
            },
        packageName = ConfigManager.versionInfo.packageName,
        errorCode = errorCode,
        sdkVersion = ConfigManager.sessionInfo.engineSdkVersion,
        engineVersion = ConfigManager.sessionInfo.engineVersion,
        engineName = ConfigManager.sessionInfo.engineName,
        traceId = traceId,
        sdkSessionId = ConfigManager.sessionInfo.sessionId,
        deviceId = ConfigManager.deviceInfoModel.deviceId,
        checkoutPublicKey = ConfigManager.config?.checkoutPublicKey ?: "null",
        customerId = ConfigManager.sessionInfo.customerId,
        devicePlatform = ConfigManager.deviceInfoModel.platform,
        devicePlatformVersion = ConfigManager.deviceInfoModel.platformVersion
    )
}
