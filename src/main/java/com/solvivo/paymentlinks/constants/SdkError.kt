/*
 * Defines the SDK's error catalogue as a sealed hierarchy, where each case fixes a numeric code
 * and a message template. Cases with no extra data are data objects. Cases that report a caller
 * value are data classes that pass that value as the format argument. message is formatted on
 * every read, and toString is final, so every case prints the same code-and-message form.
 */
package com.solvivo.paymentlinks.constants

/**
 * Sealed class representing SDK-specific error codes.
 */
sealed class SdkError(
    val code: Int,
    private val messageTemplate: String,
    private val args: Array<out Any> = emptyArray(),
) {
    /**
     * Formatted anew on each read using the default locale, so CustomerValidationFailed("abc")
     * fills %s with abc; cases without args format with an empty array, so a literal percent sign
     * in a template would be read as a specifier.
     */
    val message: String
        get() = messageTemplate.format(*args)

    /**
     * final keeps data classes and data objects from generating their own toString;
     * ChargeCanceled, for example, prints as SdkError [3002:The user dismissed the checkout
     * interface. Purchase has been canceled.].
     */
    final override fun toString(): String = "SdkError [$code:$message]"

    // --- Boot Errors (2000-2006) ---
    data object BootInitializationError : SdkError(2000, "SDK initialization failed. Check logs or try again.")
    data object BootEnvironmentError : SdkError(2001, "Invalid or missing environment configuration.")
    data object BootTokenError : SdkError(2002, "Invalid or missing checkout token.")
    data object BootConfigurationFile : SdkError(2006, "Boot settings could not be found or error parsing boot setting.")
    /**
     * Codes need not follow declaration order: 2006 is declared before 2005, and no case here uses
     * 2003 or 2004.
     */
    data object BootInProgress : SdkError(2005, "SDK initialization is already in progress.")

    // --- Token / Order Validation (3007-3008) ---
    data object ProjectValidationFailed : SdkError(3008, "Please verify your project ID and checkout token.")

    /**
     * configuredId is both a data-class property, so it takes part in equality, and the only
     * format argument.
     */
    data class CustomerValidationFailed(val configuredId: String) :
        SdkError(3007, "Customer ID mismatch — the order's Customer ID does not match the SDK configuration. Configured ID: %s", arrayOf(configuredId))

    // --- Charge Errors (3000-3006) ---
    data object BrowserClosed : SdkError(3000, "The user closed the browser using OS-level controls. Purchase has been canceled.")
    data object ChargeCanceled : SdkError(3002, "The user dismissed the checkout interface. Purchase has been canceled.")
    data object ChargeFailed : SdkError(3003, "The checkout failed on the server side.")
    data object ValidationOrderTimeout : SdkError(3004, "Order validation timed out. The order state is unknown — verify the order status on your server.")
    /**
     * Two PurchaseNotFound values are equal only when their purchaseId matches, whereas each data
     * object such as ChargeFailed is a single instance.
     */
    data class PurchaseNotFound(val purchaseId: String) : SdkError(3005, "No order was found for the provided Purchase ID. Provided: %s", arrayOf(purchaseId))
    data class ValidateOrderEnvFailed(val environment: String) : SdkError(3006, "The Publisher Token or Checkout Token does not match the current environment. Current environment: %s", arrayOf(environment))

    // --- Browser / Checkout Errors (4000-4002) ---
    data object BrowserDisabledOrNotAvailable : SdkError(4000, "Couldn’t find an appropriate browser.")
    data object BrowserCouldNotBeOpened : SdkError(4002, "Malformed parsed URL, the browser can’t be launched. Verify the URL passed to openCheckout.")

    // --- General Server Errors (1000-1007) ---
    data object ServerError : SdkError(1000, "Internal server error")
    data object GeneralServerError : SdkError(1001, "General error. Check logs or try again.")
    data object ServiceUnavailable : SdkError(1002, "Unable to reach the service. Please check your network connection and try again.")
    /**
     * The received token goes verbatim into message, and so also into toString output.
     */
    data class TokenValidationError(val token: String) : SdkError(1007, "The checkout token used is incorrect or does not match the project ID. Token received: %s", arrayOf(token))

    // --- Network Errors (9001) ---
    data object NoInternetConnection : SdkError(9001, "The request can’t be handled due to no internet connectivity.")

    // --- Argument Errors (8000-8002) ---
    data class InvalidArgumentPurchaseId(val purchaseId: String) : SdkError(8000, "Purchase ID is invalid. Provided Purchase ID: %s", arrayOf(purchaseId))
    data object InvalidArgumentParsedUrl : SdkError(8001, "Parsed URL argument is missing or invalid. Verify the URL passed to openCheckout.")
    data object InvalidArgumentCustomerId : SdkError(8002, "Customer ID is missing. Provide a valid Customer ID to openCheckout.")

    // --- Unknown Error (9999) ---
    data object UnknownError : SdkError(9999, "Unknown error. Check logs or reach out  to Acme Support.")
}
