package com.solvivo.paymentlinks.browser

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The browser kind that boot settings may enforce, or that setBrowserMode may choose.
 */
@Serializable
enum class BrowserEnforcement(val value: String) {
    @SerialName("internal")
    BROWSER_ENFORCEMENT_INTERNAL("internal"),

    @SerialName("external")
    BROWSER_ENFORCEMENT_EXTERNAL("external"),
}
