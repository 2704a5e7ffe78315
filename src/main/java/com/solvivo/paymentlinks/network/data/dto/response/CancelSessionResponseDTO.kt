/*
 * Decodes a cancel-session reply; either field left out of the payload becomes null instead of
 * failing decoding.
 */
package com.solvivo.paymentlinks.network.data.dto.response

import kotlinx.serialization.Serializable

@Serializable
internal data class CancelSessionResponseDTO(
    val isOrderCancelled: Boolean? = null,
    val message: String? = null,
)
