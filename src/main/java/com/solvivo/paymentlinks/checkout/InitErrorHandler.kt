package com.solvivo.paymentlinks.checkout

import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.constants.LogEvent
import com.solvivo.paymentlinks.constants.SdkError
import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase

/**
 * Reports a boot that threw to the game, and ends the boot so that another may start.
 */
internal class InitErrorHandler(
    private val purchase: ICheckoutPurchase,
) : (SdkError) -> Unit {
    override fun invoke(error: SdkError) {
        Logger.log(LogEvent.LogBootCallbackFail(error.message), error = error)
        CheckoutController.isInitialized.set(false)
        purchase.onInitializeFailed(error)
    }
}
