package com.solvivo.paymentlinks.network.data.dto.response

import com.solvivo.paymentlinks.models.Product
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

/**
 * The order's products as models; a null list or null entries give nothing.
 */
internal fun List<ProductDTO?>?.toProducts(): List<Product> =
    orEmpty().filterNotNull().map { Product(it.name, it.sku, it.amount) }
