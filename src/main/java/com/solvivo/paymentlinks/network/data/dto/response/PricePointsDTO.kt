/*
 * Serializable response pairing a list of pricing points with one shared currency data object.
 */
package com.solvivo.paymentlinks.network.data.dto.response

import kotlinx.serialization.Serializable

@Serializable
data class PricePointsDTO(
    val pricingPoints: List<PricingPointsModel>,
    val pricingPointData: PricePointsDataModel
)
