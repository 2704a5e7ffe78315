/*
 * Decodes the boot response, whose paths, settings and validations fields have no defaults and so
 * must all be present.
 */
package com.solvivo.paymentlinks.network.data.dto.response

import kotlinx.serialization.Serializable

@Serializable
internal data class BootResponseDTO(
    val paths: PathsDTO,
    val settings: SettingsDTO,
    val validations: ValidationsDTO
)
