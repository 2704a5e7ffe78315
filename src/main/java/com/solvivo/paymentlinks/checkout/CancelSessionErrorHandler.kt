package com.solvivo.paymentlinks.checkout

import com.solvivo.paymentlinks.models.InternalSdkError
import com.solvivo.paymentlinks.models.OrderResponseModel

/**
 * A failed cancel-session request ends the purchase as canceled, with the order it was for.
 */
internal class CancelSessionErrorHandler(
    private val controller: CheckoutController,
    private val m: OrderResponseModel,
) : (InternalSdkError) -> Unit {
    override fun invoke(error: InternalSdkError) {
        controller.onCancelSessionFail(error, m)
    }
}
