/*
 * Decodes a logs response holding one severity string, which falls back to "none" when the field
 * is absent.
 */
package com.solvivo.paymentlinks.network.data.dto.response

import kotlinx.serialization.Serializable

@Serializable
internal data class LogsDTO(val severity: String = "none")
