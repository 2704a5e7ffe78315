/*
 * Carries device, customer and SDK details in a serializable request object, where only
 * environment and packageName may be null.
 */
package com.solvivo.paymentlinks.network.data.dto.request

import kotlinx.serialization.Serializable

/**
 * The serialization plugin builds a serializer from these properties, so renaming one changes its
 * encoded field name.
 */
@Serializable
internal data class BootRequestDTO(
    val environment: String?,
    val language: String,
    val customerId: String,
    val deviceId: String,
    val screen: String,
    val deviceModel: String,
    val deviceManufacturer: String,
    val packageName: String?,
    val sdkV: String,
    val sdkType: String,
    val platform: String,
    val apiLevel: String,
)
