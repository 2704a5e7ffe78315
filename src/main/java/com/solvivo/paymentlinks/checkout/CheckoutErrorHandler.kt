package com.solvivo.paymentlinks.checkout

import com.solvivo.paymentlinks.BridgeAPI
import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.constants.LogEvent
import com.solvivo.paymentlinks.constants.SdkError

/**
 * Reports an openCheckout that threw to the game as a failed purchase.
 */
internal class CheckoutErrorHandler(
    private val bridge: BridgeAPI,
) : (SdkError) -> Unit {
    override fun invoke(error: SdkError) {
        Logger.log(LogEvent.LogCheckoutOpenFailed(error.message), error = error)
        bridge.checkoutPurchase?.onPurchaseFailed(error, null)
    }
}
