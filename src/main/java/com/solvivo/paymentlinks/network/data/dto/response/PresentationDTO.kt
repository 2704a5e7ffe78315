/*
 * Decodes a response's presentation settings with kotlinx.serialization, renaming two snake_case
 * JSON keys.
 */
package com.solvivo.paymentlinks.network.data.dto.response

import com.solvivo.paymentlinks.browser.BrowserEnforcement
import com.solvivo.paymentlinks.constants.BrowserMode
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Any key may be absent: defaults give TWA mode, no enforced browser and no checkout wrapper.
 */
@Serializable
internal data class PresentationDTO(
    @SerialName("internal_browser_default")
    val internalBrowserDefault: BrowserMode = BrowserMode.BROWSER_MODE_TWA,
    @SerialName("enforce_browser")
    val enforceBrowser: BrowserEnforcement? = null,
    @SerialName("useCheckoutWrapper")
    val useCheckoutWrapper: Boolean = false,
)
