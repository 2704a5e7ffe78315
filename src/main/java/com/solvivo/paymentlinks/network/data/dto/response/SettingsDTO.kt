/*
 * Groups presentation, network and log settings; all three keys are required when decoding.
 */
package com.solvivo.paymentlinks.network.data.dto.response

import kotlinx.serialization.Serializable

@Serializable
internal data class SettingsDTO(
    val presentation: PresentationDTO,
    val network: NetworkDTO,
    val logs: LogsDTO
)
