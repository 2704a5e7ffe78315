/*
 * Order validation settings decoded by kotlinx.serialization; any key absent from the input takes
 * the default shown.
 */
package com.solvivo.paymentlinks.network.data.dto.response

import kotlinx.serialization.Serializable

@Serializable
internal data class OrderValidationDTO(
    val timeout: Int = 90000,
    val rate: Int = 400,
    val retry: Int = 6,
)
