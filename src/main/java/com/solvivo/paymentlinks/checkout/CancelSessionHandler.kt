/*
 * Handles the reply to a session-cancel request made after order validation ended in an
 * unrecognized state. A confirmed cancellation goes to handleCheckoutError as a user cancel with
 * the given BrowserClosed error and navigates back. Any other reply goes to onCancelSessionFail
 * with no error and the same order model.
 */
package com.solvivo.paymentlinks.checkout

import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.constants.LogEvent
import com.solvivo.paymentlinks.constants.SdkAnalyticsEvent
import com.solvivo.paymentlinks.constants.SdkError
import com.solvivo.paymentlinks.models.OrderResponseModel
import com.solvivo.paymentlinks.network.data.dto.response.CancelSessionResponseDTO

internal class CancelSessionHandler(
    private val controller: CheckoutController,
    private val m: OrderResponseModel,
    private val browserClosed: SdkError.BrowserClosed,
) : (CancelSessionResponseDTO) -> Unit {
    override fun invoke(it: CancelSessionResponseDTO) {
        Logger.log(tag = "CheckoutController.onCancelSessionSuccess", message = it.toString())
        // isOrderCancelled is nullable, and null counts as not cancelled.
        if (it.isOrderCancelled == true) {
            controller.handleCheckoutError(
                logEvent = LogEvent.LogOrderValidationCallbackFailStatus(browserClosed.message),
                trackEvent = SdkAnalyticsEvent.EventPaymentStatus(
                    purchaseId = controller.currentPurchaseId,
                    paymentStatus = SdkAnalyticsEvent.PaymentStatus.CANCELED,
                ),
                errorCode = browserClosed,
                model = m,
                navigateBack = true,
                userCanceled = true,
            )
        } else if (!it.message.isNullOrBlank()) {
            controller.onCancelSessionFail(null, m)
        } else {
            controller.onCancelSessionFail(null, m)
        }
    }
}
