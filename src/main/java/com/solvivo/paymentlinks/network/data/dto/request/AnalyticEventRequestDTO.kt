/*
 * Describes one analytics event as a request body that kotlinx.serialization can encode. Each
 * @SerialName sets the snake_case JSON key used in place of the camelCase property name. The class
 * holds no logic, and callers set every field through the constructor.
 */
package com.solvivo.paymentlinks.network.data.dto.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No constructor parameter has a default, so every value, nullable or not, must be passed in.
 * Seven fields accept null: browser mode, reason, purchase id, payment status, session id, error
 * code and engine version. The event timestamp is carried as a String, and screen height and width
 * are the only non-null Int fields.
 */
@Serializable
data class AnalyticEventRequestDTO(
    @SerialName("event_name")
    val eventName: String,
    @SerialName("browser_mode")
    val browserMode: String?,
    @SerialName("reason")
    val reason: String?,
    @SerialName("purchase_id")
    val purchaseId: String?,
    @SerialName("payment_status")
    val paymentStatus: String?,
    @SerialName("player_id")
    val playerId: String,
    @SerialName("trace_id")
    val traceId: String,
    @SerialName("sdk_session_id")
    val sdkSessionId: String?,
    @SerialName("error_code")
    val errorCode: Int?,
    @SerialName("event_timestamp")
    val eventTimeStamp: String,
    @SerialName("package_name")
    val packageName: String,
    @SerialName("app_version")
    val appVersion: String,
    @SerialName("device_id")
    val deviceId: String,
    @SerialName("device_manufacturer")
    val deviceManufacturer: String,
    @SerialName("device_model")
    val deviceModel: String,
    @SerialName("device_language")
    val deviceLanguage: String,
    @SerialName("screen_dpi")
    val screenDpi: String,
    @SerialName("screen_height")
    val screenHeight: Int,
    @SerialName("screen_width")
    val screenWidth:Int,
    @SerialName("device_orientation")
    val deviceOrientation: String,
    @SerialName("device_platform")
    val devicePlatform: String,
    @SerialName("device_platform_version")
    val devicePlatformVersion: String,
    @SerialName("engine_name")
    val engineName: String,
    @SerialName("engine_version")
    val engineVersion: String?,
    @SerialName("sdk_version")
    val sdkVersion: String,
    @SerialName("environment")
    val environment: String
)
