/*
 * Carries three price strings as a kotlinx.serialization model; every field is required and
 * non-null, with no defaults.
 */
package com.solvivo.paymentlinks.network.data.dto.response

import kotlinx.serialization.Serializable

@Serializable
data class PricingPointsModel(
    val basePriceInUSD: String,
    val localizedPrice: String,
    val formattedPrice: String
)
