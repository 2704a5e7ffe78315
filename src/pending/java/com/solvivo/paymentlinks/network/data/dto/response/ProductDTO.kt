package com.solvivo.paymentlinks.network.data.dto.response

import kotlinx.serialization.Serializable

/**
 * All three keys are required, and amount stays a string rather than a number.
 */
@Serializable
internal data class ProductDTO(
    val name: String,
    val sku: String,
    val amount: String
)
