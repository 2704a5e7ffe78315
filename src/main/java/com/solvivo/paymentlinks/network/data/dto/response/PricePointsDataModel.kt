/*
 * Serializable currency data whose fields are all nullable, so kotlinx.serialization accepts an
 * explicit JSON null for any of them.
 */
package com.solvivo.paymentlinks.network.data.dto.response

import kotlinx.serialization.Serializable

@Serializable
data class PricePointsDataModel(
    val currencyCode: String?,
    val currencySymbol: String?,
    val fractionalSeparator: String?,
    val milSeparator: String?,
    val symbolPosition: String?,
    val spacing: Boolean?,
    val multiplier: Int?
)
