/*
 * Handles a failed boot request: logs the failure, reports the error type to the checkout
 * callback, logs that callback, then clears the controller's shared isInitialized flag.
 */
package com.solvivo.paymentlinks.checkout

import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.constants.LogEvent
import com.solvivo.paymentlinks.models.InternalSdkError

internal class BootFailHandler(
    private val controller: CheckoutController,
) : (InternalSdkError) -> Unit {
    override fun invoke(it: InternalSdkError) {
        Logger.log(LogEvent.LogBootResponseFail(it.type.message))
        controller.checkoutCallback.onInitializeFailed(it.type)
        Logger.log(LogEvent.LogBootCallbackFail(it.type.message))
        CheckoutController.isInitialized.set(false)
    }
}
