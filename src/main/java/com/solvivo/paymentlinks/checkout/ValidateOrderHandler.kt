/*
 * Handles an order-validation response by mapping it to an OrderResponseModel with the
 * controller's purchase id and session, then branching on the server's state string. The known
 * states are charge_succeed, payment_canceled and charge_failed. For each, the handler logs,
 * resets checkoutClosed and hands off to handleCheckoutSuccess or handleCheckoutError, then
 * returns. Any other state starts a cancel-session request. Its results are routed to
 * CancelSessionHandler or CancelSessionErrorHandler from a flow launched in the controller's
 * scope.
 */
package com.solvivo.paymentlinks.checkout

import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.callbacks.EventRouter
import com.solvivo.paymentlinks.callbacks.ResponseSinks
import com.solvivo.paymentlinks.constants.LogEvent
import com.solvivo.paymentlinks.constants.SdkAnalyticsEvent
import com.solvivo.paymentlinks.constants.SdkError
import com.solvivo.paymentlinks.models.OrderResponseModel
import com.solvivo.paymentlinks.network.data.dto.response.OrderResponseDTO
import com.solvivo.paymentlinks.polling.UseCaseData
import com.solvivo.paymentlinks.polling.CancelSessionUseCase
import com.solvivo.paymentlinks.polling.MappingFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class ValidateOrderHandler(
    private val controller: CheckoutController,
) : (OrderResponseDTO) -> Unit {
    override fun invoke(it: OrderResponseDTO) {
        Logger.log(LogEvent.LogOrderValidationResponse(it))
        val m = OrderResponseModel(
            it,
            controller.currentPurchaseId,
            controller.sessionId.orEmpty(),
        )
        // State matching is exact and case-sensitive, so any other value, such as "pending", falls
        // through to the cancel path below.
        when (it.state) {
            "charge_succeed" -> {
                Logger.log(
                    LogEvent.LogOrderValidationChargeSucceed(
                        m.purchaseId,
                        m.orderId,
                        m.sessionToken,
                    )
                )
                controller.checkoutClosed = false // Reset checkout closed flag on success
                controller.handleCheckoutSuccess(m)
                // The return stops a handled state from also reaching the cancel-session code
                // after the when.
                return
            }
            "payment_canceled" -> {
                Logger.log(
                    LogEvent.LogOrderValidationChargeCancel(
                        m.purchaseId,
                        m.orderId,
                        m.sessionToken,
                    )
                )
                controller.checkoutClosed = false // Reset checkout closed flag on cancel
                // Cancel and fail both navigate back and track PaymentStatus FAILED with
                // controller.currentPurchaseId; only cancel sets userCanceled.
                controller.handleCheckoutError(
                    logEvent = LogEvent.LogOrderValidationCallbackFailStatus(SdkError.ChargeCanceled.message),
                    trackEvent = SdkAnalyticsEvent.EventPaymentStatus(
                        purchaseId = controller.currentPurchaseId,
                        paymentStatus = SdkAnalyticsEvent.PaymentStatus.FAILED,
                    ),
                    errorCode = SdkError.ChargeCanceled,
                    model = m,
                    navigateBack = true,
                    userCanceled = true,
                )
                return
            }
            "charge_failed" -> {
                Logger.log(
                    LogEvent.LogOrderValidationChargeFail(
                        m.purchaseId,
                        m.orderId,
                        m.sessionToken,
                    ),
                    error = SdkError.ChargeFailed,
                )
                controller.checkoutClosed = false // Reset checkout closed flag on fail
                controller.handleCheckoutError(
                    logEvent = LogEvent.LogOrderValidationCallbackFailStatus(SdkError.ChargeFailed.message),
                    trackEvent = SdkAnalyticsEvent.EventPaymentStatus(
                        purchaseId = controller.currentPurchaseId,
                        paymentStatus = SdkAnalyticsEvent.PaymentStatus.FAILED,
                    ),
                    errorCode = SdkError.ChargeFailed,
                    model = m,
                    navigateBack = true,
                )
                return
            }
        }

        // Any other state: cancel the session
        Logger.log(
            LogEvent.LogOrderValidationChargeCancel(
                m.purchaseId,
                m.orderId,
                m.sessionToken,
            )
        )
        val canceledError = SdkError.BrowserClosed
        // A blank token in the model falls back to the controller's session; for example, ""
        // becomes sessionId, or stays "" when sessionId is null too.
        val sessionToken = m.sessionToken.ifBlank { controller.sessionId.orEmpty() }
        Logger.log(
            tag = "CheckoutController.cancelSession",
            message = "Cancelling session - $sessionToken.\n$m",
        )
        // A new CancelSessionUseCase runs for each unknown state. MappingFlow wraps its flow, and
        // ResponseSinks holds the sinks that EventRouter calls for each emitted value.
        val useCase = CancelSessionUseCase()
        val flow = useCase.execute(UseCaseData(sessionToken, null))
        val mappingFlow = MappingFlow(flow, useCase)
        val flowHolder = ResponseSinks(mappingFlow)
        // Both sinks share the same m, so a cancel success or failure is reported with this
        // response's order data.
        flowHolder.onResultSink = CancelSessionHandler(
            controller = controller,
            m = m,
            browserClosed = canceledError
        )
        flowHolder.onErrorSink = CancelSessionErrorHandler(
            controller = controller,
            m = m
        )
        // Route each emitted result to the success / fail callbacks
        controller.checkoutClosed = false // Reset checkout closed flag on cancel
        // Nothing runs until launchIn starts collecting in controller.scope, so the sinks must be
        // set before this line; the cast lets EventRouter serve as the suspend action for onEach.
        mappingFlow.onEach(EventRouter(flowHolder, null) as suspend (Any?) -> Unit).launchIn(controller.scope)
    }
}
