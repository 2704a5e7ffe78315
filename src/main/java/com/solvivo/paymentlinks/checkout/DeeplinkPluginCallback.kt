/*
 * Receives the result of a checkout plugin task and turns it into a checkout outcome on the
 * current controller. Each callback first reads CheckoutController.instance and does nothing when
 * it is null. A deeplink response is matched on its status. Success, cancel and fail each send a
 * checkout-closed analytics event and then call handleCheckoutSuccess or handleCheckoutError with
 * a model whose blank ids were filled from the controller. A parse error or a missing response
 * falls back to confirmOrder, and plugin errors go straight to handleCheckoutError.
 */
package com.solvivo.paymentlinks.checkout

import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.analytics.AnalyticHandler
import com.solvivo.paymentlinks.constants.LogEvent
import com.solvivo.paymentlinks.constants.SdkAnalyticsEvent
import com.solvivo.paymentlinks.constants.SdkError
import com.solvivo.paymentlinks.plugins.DeeplinkOrderResponse
import com.solvivo.paymentlinks.plugins.ICheckoutPlugin
import com.solvivo.paymentlinks.plugins.ICheckoutPluginCallback

internal class DeeplinkPluginCallback : ICheckoutPluginCallback {

    override fun onCheckoutPluginTaskFinished(
        plugin: ICheckoutPlugin,
        response: DeeplinkOrderResponse?,
    ) {
        // instance is read once into a local, so every call below goes to the same controller even
        // if the shared instance changes meanwhile.
        val controller = CheckoutController.instance ?: return
        Logger.log(
            tag = "CheckoutController.onPluginTaskCompleted",
            message = "onPluginTaskCompleted(): deeplink response - $response",
        )
        if (response != null) {
            Logger.log(tag = "CheckoutController.validateDeeplinkOrder", message = "validateDeeplinkOrder(): $response")
            // A blank token or purchase id in the deeplink falls back to the controller's values.
            // For example, sessionToken "" becomes controller.sessionId.orEmpty().
            val m = response.orderResponseModel.copy(
                sessionToken = if (response.orderResponseModel.sessionToken.isNotBlank())
                    response.orderResponseModel.sessionToken else controller.sessionId.orEmpty(),
                purchaseId = if (response.orderResponseModel.purchaseId.isNotBlank())
                    response.orderResponseModel.purchaseId else controller.currentPurchaseId,
            )
            // A status that matches none of the four constants falls through with no analytics
            // event and no controller call.
            when (response.status) {
                ICheckoutPlugin.DEEPLINK_RESPONSE_STATUS_SUCCESS -> {
                    // Success reports the close as CLOSED_AUTOMATICALLY and passes null as the
                    // second sendEvent argument, as every sendEvent here does.
                    AnalyticHandler.sendEvent(
                        SdkAnalyticsEvent.EventCheckoutClosed(
                            purchaseId = m.purchaseId,
                            reason = SdkAnalyticsEvent.CheckoutClosedReason.CLOSED_AUTOMATICALLY,
                        ),
                        null,
                    )
                    controller.handleCheckoutSuccess(m)
                    // This log is written after handleCheckoutSuccess returns and records m with
                    // the fallback ids already applied.
                    Logger.log(
                        LogEvent.LogCheckoutDeeplinkCallbackSuccess(
                            orderResponse = m,
                        )
                    )
                }

                // Only this branch reports CANCELED_VIA_AC_UI; fail reuses CLOSED_AUTOMATICALLY
                // like success.
                ICheckoutPlugin.DEEPLINK_RESPONSE_STATUS_CANCEL -> {
                    AnalyticHandler.sendEvent(
                        SdkAnalyticsEvent.EventCheckoutClosed(
                            purchaseId = m.purchaseId,
                            reason = SdkAnalyticsEvent.CheckoutClosedReason.CANCELED_VIA_AC_UI,
                        ),
                        null,
                    )
                    // ChargeCanceled pairs with PaymentStatus CANCELED here, and both ids come
                    // from m, so they already hold any fallback values.
                    controller.handleCheckoutError(
                        logEvent = LogEvent.LogCheckoutDeeplinkCallbackFail(SdkError.ChargeCanceled.message),
                        trackEvent = SdkAnalyticsEvent.EventPaymentStatus(
                            purchaseId = m.purchaseId,
                            paymentStatus = SdkAnalyticsEvent.PaymentStatus.CANCELED,
                        ),
                        errorCode = SdkError.ChargeCanceled,
                        model = m,
                        navigateBack = false,
                        userCanceled = true,
                    )
                }

                ICheckoutPlugin.DEEPLINK_RESPONSE_STATUS_FAIL -> {
                    AnalyticHandler.sendEvent(
                        SdkAnalyticsEvent.EventCheckoutClosed(
                            purchaseId = m.purchaseId,
                            reason = SdkAnalyticsEvent.CheckoutClosedReason.CLOSED_AUTOMATICALLY,
                        ),
                        null,
                    )
                    // Fail leaves userCanceled at handleCheckoutError's default and tracks
                    // PaymentStatus FAILED with ChargeFailed.
                    controller.handleCheckoutError(
                        logEvent = LogEvent.LogCheckoutDeeplinkCallbackFail(SdkError.ChargeFailed.message),
                        trackEvent = SdkAnalyticsEvent.EventPaymentStatus(
                            purchaseId = m.purchaseId,
                            paymentStatus = SdkAnalyticsEvent.PaymentStatus.FAILED,
                        ),
                        errorCode = SdkError.ChargeFailed,
                        model = m,
                        navigateBack = false,
                    )
                }
                ICheckoutPlugin.DEEPLINK_RESPONSE_STATUS_PARSE_ERROR -> {
                    // An unparsable deeplink is not treated as success or failure. It goes through
                    // confirmOrder as a deeplink flow; a null response (no deeplink) does below as not one.
                    controller.confirmOrder(true)
                }
            }
        } else {
            controller.confirmOrder()
        }
    }

    /**
     * Plugin errors carry no order model. navigateBack is passed on, and handleCheckoutError's
     * userCanceled is left at its default.
     */
    override fun onError(
        logEvent: LogEvent,
        eventPaymentStatus: SdkAnalyticsEvent,
        error: SdkError,
        navigateBack: Boolean,
    ) {
        // As in the task callback, an error is dropped when no controller instance is live.
        val controller = CheckoutController.instance ?: return
        controller.handleCheckoutError(
            logEvent = logEvent,
            trackEvent = eventPaymentStatus,
            errorCode = error,
            model = null,
            navigateBack = navigateBack,
        )
    }
}
