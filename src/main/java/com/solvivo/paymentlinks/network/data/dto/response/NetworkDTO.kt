/*
 * Groups order-validation and connection results; neither has a default, so decoding needs both.
 */
package com.solvivo.paymentlinks.network.data.dto.response

import kotlinx.serialization.Serializable

@Serializable
internal data class NetworkDTO(
    val orderValidation: OrderValidationDTO,
    val connection: ConnectionDTO
)
