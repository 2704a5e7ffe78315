package com.solvivo.paymentlinks.constants

import com.solvivo.paymentlinks.config.ConfigManager

/**
 * An analytics event of the checkout; AnalyticHandler adds the session and device details. The
 * browser mode is the one in use when the event is made.
 */
internal sealed class SdkAnalyticsEvent(
    val eventName: String,
    val purchaseId: String?,
    val checkoutClosedReason: String? = null,
    val paymentStatus: String? = null,
) {
    val browserMode: String? = ConfigManager.sessionInfo.browserModeType?.value

    enum class PaymentStatus { SUCCESS, CANCELED, FAILED }

    enum class CheckoutClosedReason { CLOSED_VIA_BROWSER_CLOSE, CLOSED_AUTOMATICALLY, CANCELED_VIA_AC_UI }

    class EventCheckoutOpened(purchaseId: String?) : SdkAnalyticsEvent("checkout_opened", purchaseId)

    class EventCheckoutClosed(purchaseId: String?, reason: CheckoutClosedReason) :
        SdkAnalyticsEvent("checkout_closed", purchaseId, checkoutClosedReason = reason.name.lowercase())

    class EventPaymentStatus(purchaseId: String?, paymentStatus: PaymentStatus) :
        SdkAnalyticsEvent("payment_status", purchaseId, paymentStatus = paymentStatus.name.lowercase())
}
