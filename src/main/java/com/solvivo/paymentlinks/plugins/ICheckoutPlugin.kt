/*
 * Base class for checkout plugins. Each subclass supplies its tag, type, version, compatibility
 * check, lifecycle observer and its own way of opening checkout. The host calls register first to
 * give the plugin a callback. It then calls launch, which clears any earlier result, attaches the
 * plugin's observer to the activity lifecycle and hands off to openCheckout. When checkout returns
 * through a deep link, onDeepLinkReceived turns its query parameters into a DeeplinkOrderResponse
 * kept in deeplinkResponse, and log stamps every entry with the plugin version.
 */
package com.solvivo.paymentlinks.plugins

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.constants.LogEvent
import com.solvivo.paymentlinks.constants.SdkError
import com.solvivo.paymentlinks.models.OrderResponseModel
import com.solvivo.paymentlinks.network.data.dto.response.OrderResponseDTO
import com.solvivo.paymentlinks.network.data.dto.response.ProductDTO
import kotlinx.serialization.json.Json
import androidx.lifecycle.DefaultLifecycleObserver

abstract class ICheckoutPlugin {

    companion object {
        const val DEEPLINK_RESPONSE_STATUS = "status"
        const val DEEPLINK_RESPONSE_STATUS_SUCCESS = "success"
        const val DEEPLINK_RESPONSE_STATUS_FAIL = "fail"
        const val DEEPLINK_RESPONSE_STATUS_CANCEL = "cancel"
        /**
         * No URI supplies this value; onDeepLinkReceived assigns it itself when the status or
         * order data cannot be parsed.
         */
        const val DEEPLINK_RESPONSE_STATUS_PARSE_ERROR = "parse_error"
    }

    abstract val tag: String

    abstract val type: String

    abstract val version: String

    abstract val lifecycleObserver: DefaultLifecycleObserver

    /**
     * Set only by register; because it is lateinit, reading it before register has run throws.
     */
    internal lateinit var callback: ICheckoutPluginCallback

    /**
     * Null until a deep link has been parsed; each launch resets it.
     */
    var deeplinkResponse: DeeplinkOrderResponse? = null

    internal fun register(callback: ICheckoutPluginCallback) {
        this.callback = callback

        // Inside register, tag still means the property, so a tag "X" with version "2" logs as
        // "X.register(v2)".
        log(tag = "$tag.register", message = "Registered plugin")
    }

    abstract fun isCompatible(context: Context): Boolean

    abstract fun openCheckout(activity: CheckoutActivity, bundle: Bundle)

    fun launch(
        activity: CheckoutActivity,
        bundle: Bundle
    ) {
        log(tag = "$tag.launch", message = "Setting lifecycle observer (state - ${activity.lifecycle.currentState})")

        // Cleared before checkout opens so a result from an earlier launch does not remain.
        deeplinkResponse = null

        // The observer is added before openCheckout, so it is attached by the time checkout
        // starts.
        activity.lifecycle.addObserver(lifecycleObserver)

        openCheckout(activity, bundle)
    }

    open fun onDeepLinkReceived(uri: Uri) {
        log(LogEvent.LogCheckoutDeeplinkReceived(uri.query ?: ""))

        val status = uri.getQueryParameter(DEEPLINK_RESPONSE_STATUS)

        log(LogEvent.LogCheckoutDeeplinkParsing)

        var orderResponseModel: OrderResponseModel? = null

        try {
            // If products is absent the empty string is not valid JSON, so decoding throws and
            // orderResponseModel stays null.
            val products: List<ProductDTO> = Json.decodeFromString(

                string = uri.getQueryParameter(
                    "products"
                ) ?: "",
            )

            orderResponseModel = OrderResponseModel(
                OrderResponseDTO(
                    date = uri.getQueryParameter("date"),
                    sessionId = uri.getQueryParameter("sessionId"),
                    bundleName = uri.getQueryParameter("bundleName"),
                    bundleId = uri.getQueryParameter("bundleId"),
                    bundleSKU = uri.getQueryParameter("bundleSKU"),
                    products = products,
                    totalSum = uri.getQueryParameter("totalSum")?.toDouble(),
                    totalSumCurrency = uri.getQueryParameter("totalSumCurrency"),
                    userId = uri.getQueryParameter("userId"),
                    userCountry = uri.getQueryParameter("userCountry"),
                    paymentMethodName = uri.getQueryParameter("paymentMethodName"),
                    orderId = uri.getQueryParameter("orderId"),
                ),
                uri.getQueryParameter("purchaseId")
            )

        } catch (
            exception: Exception
        ) {
            Logger.log(tag = "Uri.toOrderResponseModel", throwable = exception)
        }

        // For example, status=success with no products yields parse_error and an empty
        // OrderResponseDTO. Any non-empty status with parseable data is stored unchanged, not only
        // success, fail or cancel.
        if (status.isNullOrEmpty() || null == orderResponseModel) {
            log(LogEvent.LogCheckoutDeeplinkParseFail)

            deeplinkResponse =
                DeeplinkOrderResponse(DEEPLINK_RESPONSE_STATUS_PARSE_ERROR, OrderResponseModel(OrderResponseDTO()))
        } else {
            val deeplinkOrderResponse = DeeplinkOrderResponse(
                status = status,
                orderResponseModel = orderResponseModel
            )

            log(LogEvent.LogCheckoutDeeplinkParsed(deeplinkOrderResponse))

            deeplinkResponse = deeplinkOrderResponse
        }
    }

    /**
     * The tag parameter shadows the property here, so the version suffix goes on whatever tag the
     * caller passed.
     */
    internal fun log(
        event: LogEvent? = null,
        tag: String? = null,
        message: String? = null,
        sdkError: SdkError? = null,
        throwable: Throwable? = null
    ) = Logger.log(
        event = event,
        tag = "$tag(v$version)",
        message = message,
        error = sdkError,
        throwable = throwable
    )
}
