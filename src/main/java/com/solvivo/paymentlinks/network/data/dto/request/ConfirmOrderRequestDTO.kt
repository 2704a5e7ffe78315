/*
 * Serializable request data that carries the purchase and player identifiers for confirming an
 * order.
 */
package com.solvivo.paymentlinks.network.data.dto.request

import com.solvivo.paymentlinks.network.data.PathSegment
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * purchaseId is marked as a path segment without its serial name, and playerId as one with its
 * serial name, player.
 */
@Serializable
data class ConfirmOrderRequestDTO(

    @PathSegment(includeSerialName = false)
    val purchaseId: String,

    @PathSegment(includeSerialName = true)
    @SerialName("player")
    val playerId: String
)
