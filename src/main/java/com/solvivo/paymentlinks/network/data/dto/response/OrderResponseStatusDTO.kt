/*
 * Pairs a state string with a nested order response; neither has a default, so decoding needs
 * both.
 */
package com.solvivo.paymentlinks.network.data.dto.response

import kotlinx.serialization.Serializable

@Serializable
internal data class OrderResponseStatusDTO(
    val state: String,
    val orderResponseDto: OrderResponseDTO
)
