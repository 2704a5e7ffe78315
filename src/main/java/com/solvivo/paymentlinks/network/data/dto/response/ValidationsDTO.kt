/*
 * Serializable holder for lists of strings under purchaseId and parsedUrl, both defaulting to
 * empty.
 */
package com.solvivo.paymentlinks.network.data.dto.response

import kotlinx.serialization.Serializable

@Serializable
data class ValidationsDTO(
    val purchaseId: List<String> = emptyList(),
    val parsedUrl: List<String> = emptyList()
)
