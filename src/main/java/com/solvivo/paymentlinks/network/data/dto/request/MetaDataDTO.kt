/*
 * Serializable metadata that describes the platform, SDK, engine and app package, with snake_case
 * field names when serialized.
 */
package com.solvivo.paymentlinks.network.data.dto.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only platform keeps its Kotlin property name when serialized, and sdkV is written as
 * sdk_version.
 */
@Serializable
data class MetaDataDTO(
    val platform: String,
    @SerialName("sdk_version")
    val sdkV: String,
    @SerialName("engine_name")
    val engineName: String,
    @SerialName("engine_version")
    val engineVersion: String,
    @SerialName("package_name")
    val packageName: String
)
