/*
 * Decodes connection timeouts; a missing field falls back to 0 for networkTimeout and 30000 for
 * requestTimeout and responseTimeout.
 */
package com.solvivo.paymentlinks.network.data.dto.response

import kotlinx.serialization.Serializable

@Serializable
internal data class ConnectionDTO(
    val networkTimeout: Int = 0,
    val requestTimeout: Int = 30000,
    val responseTimeout: Int = 30000,
)
