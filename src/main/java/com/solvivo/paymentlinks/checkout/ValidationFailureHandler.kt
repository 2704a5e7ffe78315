/*
 * Handles an error from order confirmation by choosing a log event for it and then ending checkout
 * through handleCheckoutError with an empty order model. The log choice checks the error type
 * first. A timeout or a missing purchase gets its own event; otherwise deeplinkFlow chooses
 * between the deeplink event and the plain validation-failure event.
 */
package com.solvivo.paymentlinks.checkout

import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.constants.LogEvent
import com.solvivo.paymentlinks.constants.SdkAnalyticsEvent
import com.solvivo.paymentlinks.constants.SdkError
import com.solvivo.paymentlinks.models.InternalSdkError
import com.solvivo.paymentlinks.models.OrderResponseModel
import com.solvivo.paymentlinks.network.data.dto.request.ConfirmOrderRequestDTO
import com.solvivo.paymentlinks.network.data.dto.response.OrderResponseDTO

internal class ValidationFailureHandler(
    private val controller: CheckoutController,
    private val request: ConfirmOrderRequestDTO,
    private val deeplinkFlow: Boolean,
) : (InternalSdkError) -> Unit {
    override fun invoke(e: InternalSdkError) {
        val purchaseId = request.purchaseId
        val sessionToken = controller.sessionId.orEmpty()
        // Order matters here: a timeout in a deeplink flow still logs as a timeout, because the
        // deeplinkFlow check comes only after both type checks.
        val logEvent = when {
            e.type is SdkError.ValidationOrderTimeout ->
                LogEvent.LogOrderValidationResponseTimeout(
                    purchaseId = purchaseId,
                    orderId = "",
                    session = sessionToken
                )

            e.type is SdkError.PurchaseNotFound ->
                LogEvent.LogOrderValidationResponseNotFound(
                    purchaseId = purchaseId
                )

            deeplinkFlow ->
                LogEvent.LogCheckoutDeeplinkCallbackError(e.type.message)

            else ->
                LogEvent.LogOrderValidationResponseFail(e.type.message)
        }

        Logger.log(logEvent, error = e.type)

        controller.checkoutClosed = false // Reset checkout closed flag on validation failure
        // Every error navigates back and tracks PaymentStatus FAILED; only PurchaseNotFound is
        // flagged as userCanceled.
        controller.handleCheckoutError(
            logEvent = LogEvent.LogOrderValidationCallbackFailError(e.type.message),
            trackEvent = SdkAnalyticsEvent.EventPaymentStatus(
                purchaseId = controller.currentPurchaseId,
                paymentStatus = SdkAnalyticsEvent.PaymentStatus.FAILED,
            ),
            errorCode = e.type,
            model = OrderResponseModel(
                OrderResponseDTO(),
                controller.currentPurchaseId,
                controller.sessionId.orEmpty(),
            ),
            navigateBack = true,
            userCanceled = e.type is SdkError.PurchaseNotFound
        )
    }
}
