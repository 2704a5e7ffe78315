package com.solvivo.paymentlinks.plugins

import com.solvivo.paymentlinks.constants.LogEvent
import com.solvivo.paymentlinks.constants.SdkAnalyticsEvent
import com.solvivo.paymentlinks.constants.SdkError

/**
 * What a checkout plugin reports back: the task's end, with the deeplink response if one came, or
 * an error.
 */
internal interface ICheckoutPluginCallback {
    fun onCheckoutPluginTaskFinished(plugin: ICheckoutPlugin, response: DeeplinkOrderResponse?)

    fun onError(logEvent: LogEvent, eventPaymentStatus: SdkAnalyticsEvent, error: SdkError, navigateBack: Boolean)
}
