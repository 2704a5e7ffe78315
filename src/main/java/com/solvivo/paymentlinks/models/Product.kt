package com.solvivo.paymentlinks.models

import kotlinx.serialization.Serializable

/**
 * One purchased item of an order.
 */
@Serializable
data class Product(
    val name: String,
    val sku: String,
    val amount: String,
)
