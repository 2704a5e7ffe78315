/*
 * Endpoint addresses and paths decoded by kotlinx.serialization, each falling back to its default
 * when its key is absent from the input.
 */
package com.solvivo.paymentlinks.network.data.dto.response

import kotlinx.serialization.Serializable

/**
 * Only logUrl has a non-empty default, so every other field stays empty unless the input supplies
 * it.
 */
@Serializable
internal data class PathsDTO(
    val baseUrl: String = "",
    val cancelPath: String = "",
    val orderAwardAckPath: String = "",
    val orderNonAwardAckPath: String = "",
    val getOrderPath: String = "",
    val manageSubscriptionsPath: String = "",
    val wrapperUrl: String = "",
    val logUrl: String = "https://logging.example/dev/src/app.ts",
    val eventsUrl: String = "",
)
