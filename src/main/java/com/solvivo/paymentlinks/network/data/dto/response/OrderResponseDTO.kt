/*
 * Carries one order's details as kotlinx.serialization decodes them, each field nullable.
 */
package com.solvivo.paymentlinks.network.data.dto.response

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so any key missing from the input decodes as null. The products
 * list may also hold null entries, and only sessionId can be reassigned after decoding.
 */
@Serializable
internal data class OrderResponseDTO(
    val state: String? = null,
    val date: String? = null,
    var sessionId: String? = null,
    val bundleName: String? = null,
    val bundleId: String? = null,
    val bundleSKU: String? = null,
    val products: List<ProductDTO?>? = null,
    val totalSum: Double? = null,
    val totalSumCurrency: String? = null,
    val userId: String? = null,
    val userCountry: String? = null,
    val paymentMethodName: String? = null,
    val orderId: String? = null,
    val reason: String? = null,
    val purchaseId: String? = null
)
