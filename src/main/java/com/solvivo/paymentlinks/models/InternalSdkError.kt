/*
 * Pairs an SdkError type with an optional message and cause; code is read from that type on each
 * access.
 */
package com.solvivo.paymentlinks.models

import com.solvivo.paymentlinks.constants.SdkError

data class InternalSdkError(
    val type: SdkError,
    val message: String? = "",
    val cause: Throwable? = null,
) {
    val code: Int
        get() = type.code
}
