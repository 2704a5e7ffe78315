/*
 * Defines the closed set of log events, each carrying a developer format string, an optional
 * external message, an integer severity and an array of named JSON values. Every subtype encodes
 * its constructor values with kotlinx Json when it is built and passes them up as that array.
 * Later, devMessage substitutes the same array, in its order, into the format placeholders. The
 * order of the data entries therefore decides both the payload order and which value fills which
 * placeholder. Events with nothing to vary are data objects, and the rest are data classes.
 */
package com.solvivo.paymentlinks.constants

import com.solvivo.paymentlinks.models.ConfigModel
import com.solvivo.paymentlinks.models.OrderResponseModel
import com.solvivo.paymentlinks.network.data.dto.response.OrderResponseDTO
import com.solvivo.paymentlinks.plugins.DeeplinkOrderResponse
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import unnamed.StringJsonPair

/**
 * Being sealed, every event type is declared here, so a when over LogEvent can be exhaustive. The
 * placeholders in each subtype's format must not outnumber its data entries, because a missing
 * argument makes String.format throw when devMessage is read. extMessage is stored as given and is
 * never formatted here. Severity values in this file run from 1 to 4.
 */
internal sealed class LogEvent(
    private val devMessageFormat: String? = null,
    val extMessage: String? = null,
    val severity: Int,
    val data: Array<out StringJsonPair?>,
) {
    // Fills the format with the JSON values of the data entries; null entries are passed as null.
    open val devMessage: String?
        get() = devMessageFormat?.let { String.format(it, *data.map { it?.value }.toTypedArray()) }

    /**
     * With no developer format, devMessage is null, so the crash text reaches output only through
     * the data entry. This is the only event with severity 1.
     */
    data class LogCrashData(
        val crashLogs: String,
    ): LogEvent(
        null, "Fatal error occurred", 1, arrayOf(
            StringJsonPair("crashLogs", Json.encodeToJsonElement(crashLogs))
        )
    )

    /**
     * The Boolean is encoded as a JSON boolean, so true yields the devMessage "CheckoutService
     * set. isEnabled: true".
     */
    data class LogSetCheckoutService(
        val isEnabled: Boolean,
    ): LogEvent(
        "CheckoutService set. isEnabled: %s", null, 4, arrayOf(
            StringJsonPair("isEnabled", Json.encodeToJsonElement(isEnabled))
        )
    )

    /**
     * These events carry no data and use the same text for both messages. As data objects, each
     * one's toString is its own name.
     */
    data object LogCheckoutForegroundServicePermission: LogEvent(
        "Could not start foreground service. Permission not found",
        "Could not start foreground service. Permission not found", 3, arrayOf()
    )

    data object LogCheckoutForegroundServiceManifest: LogEvent(
        "Could not start foreground service. Manifest declaration not found",
        "Could not start foreground service. Manifest declaration not found", 3, arrayOf()
    )

    data object LogCheckoutForegroundServiceStart: LogEvent(
        "Foreground service started", "Foreground service started", 4, arrayOf()
    )

    /**
     * The format has no placeholder, so hadTimeout appears only in data, not in devMessage.
     */
    data class LogCheckoutForegroundServiceStop(
        val hadTimeout: Boolean,
    ): LogEvent(
        "Foreground service stopped",
        "Foreground service stopped",
        4,
        arrayOf(
            StringJsonPair("hadTimeout", Json.encodeToJsonElement(hadTimeout))
        )
    )

    data object LogCheckoutInvalidCustomerId: LogEvent(
        "Customer ID is missing. Provide a valid Customer ID in openCheckout", null, 3, arrayOf()
    )

    data object LogCheckoutDeeplinkParsing: LogEvent(
        "Parsing message", null, 4, arrayOf()
    )

    data object LogCheckoutDeeplinkParseFail: LogEvent(
        "Could not parse deeplink", "Could not parse deeplink", 3, arrayOf()
    )

    /**
     * A bare "%s" makes devMessage just the encoded error message. extMessage keeps the literal
     * "%s" because this class never substitutes into it.
     */
    data class LogCheckoutDeeplinkCallbackFail(
        val errorMessage: String,
    ): LogEvent(
        "%s", "%s", 4, arrayOf(
            StringJsonPair("errorMessage", Json.encodeToJsonElement(errorMessage))
        )
    )

    /**
     * This has the same shape as LogCheckoutDeeplinkCallbackFail, but with severity 2 instead of
     * 4.
     */
    data class LogCheckoutDeeplinkCallbackError(
        val errorMessage: String,
    ): LogEvent(
        "Order validation: %s", "Order validation: %s", 2, arrayOf(
            StringJsonPair("errorMessage", Json.encodeToJsonElement(errorMessage))
        )
    )

    /**
     * The model is encoded in the constructor, so its type needs a serializer or construction
     * throws. devMessage embeds the whole JSON object, while extMessage leaves it out.
     */
    data class LogCheckoutDeeplinkCallbackSuccess(
        val orderResponse: OrderResponseModel
    ): LogEvent(
        "Purchase success: %s", "Purchase success", 4, arrayOf(
            StringJsonPair("orderResponse", Json.encodeToJsonElement(orderResponse))
        )
    )

    /**
     * There is no developer format, so devMessage is null and the parsed response is available
     * only through data.
     */
    data class LogCheckoutDeeplinkParsed(
        val orderResponse: DeeplinkOrderResponse
    ): LogEvent(
        null, "Deeplink parsed", 4, arrayOf(
            StringJsonPair("orderResponse", Json.encodeToJsonElement(orderResponse))
        )
    )

    data class LogCheckoutDeeplinkReceived(
        val deeplink: String
    ): LogEvent(
        "Deeplink received: %s", null, 4, arrayOf(
            StringJsonPair("deeplink", Json.encodeToJsonElement(deeplink))
        )
    )

    /**
     * The format has no placeholder, so errorMessage appears only in data.
     */
    data class LogCheckoutBrowserCapability(
        val errorMessage: String
    ): LogEvent(
        "Unable to open checkout", "Unable to open checkout", 2, arrayOf(
            StringJsonPair("errorMessage", Json.encodeToJsonElement(errorMessage))
        )
    )

    data class LogCheckoutOpenFailed(
        val errorMessage: String
    ): LogEvent(
        "Could not open checkout: %s", "Could not open checkout", 2, arrayOf(
            StringJsonPair("errorMessage", Json.encodeToJsonElement(errorMessage))
        )
    )

    data class LogCheckoutInvalidPurchaseId(
        val purchaseId: String
    ): LogEvent(
        "PurchaseId is not valid: %s", null, 3, arrayOf(
            StringJsonPair("purchaseId", Json.encodeToJsonElement(purchaseId))
        )
    )

    data class LogCheckoutInvalidParsedUrl(
        val parsedUrl: String
    ): LogEvent(
        "Parsed URL is not valid: %s", null, 3, arrayOf(
            StringJsonPair("parsedUrl", Json.encodeToJsonElement(parsedUrl))
        )
    )

    /**
     * finalUrl is stored under the key "parsedUrl", the same key LogCheckoutInvalidParsedUrl uses.
     */
    data class LogCheckoutInvalidFinalUrl(
        val finalUrl: String
    ): LogEvent(
        "Could not open checkout - Parsed URL invalid: %s",
        "Could not open checkout - Parsed URL invalid",
        2,
        arrayOf(
            StringJsonPair("parsedUrl", Json.encodeToJsonElement(finalUrl)),
        )
    )

    /**
     * There is one placeholder but two entries. purchaseId fills the placeholder, and
     * String.format ignores the surplus argument, so parsedUrl appears only in data.
     */
    data class LogCheckoutOpen(
        val purchaseId: String,
        val parsedUrl: String
    ): LogEvent(
        "Open checkout: %s",
        "Open checkout",
        4,
        arrayOf(
            StringJsonPair("purchaseId", Json.encodeToJsonElement(purchaseId)),
            StringJsonPair("parsedUrl", Json.encodeToJsonElement(parsedUrl)),
        )
    )

    /**
     * The three placeholders are filled in entry order: session, then url, then browserMode.
     */
    data class LogCheckoutAboutToOpen(
        val session: String,
        val url: String,
        val browserMode: String
    ): LogEvent(
        "Checkout about to open: Session: %s, Url: %s, BrowserType: %s",
        "Checkout about to open",
        4,
        arrayOf(
            StringJsonPair("session", Json.encodeToJsonElement(session)),
            StringJsonPair("url", Json.encodeToJsonElement(url)),
            StringJsonPair("browserMode", Json.encodeToJsonElement(browserMode)),
        )
    )

    /**
     * The explicit index %2$s picks the second entry, resolvedMode. The first argument, givenMode,
     * is skipped in devMessage but kept in data.
     */
    data class LogBrowserModeOverride(
        val givenMode: String,
        val resolvedMode: String
    ): LogEvent(
        "Browser mode resolved to %2\$s due to system override.",
        "Browser mode resolved. Defaults to system override.",
        3,
        arrayOf(
            StringJsonPair("given_mode", Json.encodeToJsonElement(givenMode)),
            StringJsonPair("mode", Json.encodeToJsonElement(resolvedMode)),
        )
    )

    /**
     * Two plain %s placeholders take the entries in order, givenMode first and resolvedMode
     * second.
     */
    data class LogBrowserModeInvalid(
        val givenMode: String,
        val resolvedMode: String
    ): LogEvent(
        "Unrecognized browserMode = %s, Browser mode defaulting to %s browser.",
        "Unrecognized mode. Browser mode defaulting.",
        3,
        arrayOf(
            StringJsonPair("given_mode", Json.encodeToJsonElement(givenMode)),
            StringJsonPair("mode", Json.encodeToJsonElement(resolvedMode)),
        )
    )

    data class LogBrowserMode(
        val browserMode: String
    ): LogEvent(
        "Browser mode resolved to %s.",
        "Browser mode resolved.",
        4,
        arrayOf(
            StringJsonPair("mode", Json.encodeToJsonElement(browserMode)),
        )
    )

    /**
     * Each null parameter becomes a null entry rather than being dropped, so the array always has
     * four slots. The format has no placeholders, so these entries affect only data, and readers
     * of data must skip nulls.
     */
    data class LogOrderValidationStart(
        val configModel: ConfigModel?,
        val rate: Int?,
        val timeout: Int?,
        val count: Int?,
    ): LogEvent(
        "Checkout closed. Validating order", "Checkout closed. Validating order", 4, arrayOf(
            configModel?.let {
                StringJsonPair("configModel", Json.encodeToJsonElement(it))
            },
            rate?.let {
                StringJsonPair("rate", Json.encodeToJsonElement(it))
            },
            timeout?.let {
                StringJsonPair("timeout", Json.encodeToJsonElement(it))
            },
            count?.let {
                StringJsonPair("count", Json.encodeToJsonElement(it))
            }
        )
    )

    /**
     * Without a developer format, devMessage is null, and the curl text is exposed only as data.
     */
    data class LogOrderValidationRequest(
        val curl: String,
    ): LogEvent(
        null, "Order validation request", 4, arrayOf(
            StringJsonPair("curl", Json.encodeToJsonElement(curl))
        )
    )

    /**
     * The DTO is serialized eagerly in the constructor, so its type must be serializable.
     * devMessage is null.
     */
    data class LogOrderValidationResponse(
        val orderResponse: OrderResponseDTO,
    ): LogEvent(
        null, "Order validation response", 4, arrayOf(
            StringJsonPair("orderResponse", Json.encodeToJsonElement(orderResponse))
        )
    )

    data class LogOrderValidationResponseFail(
        val errorMessage: String,
    ): LogEvent(
        "Order validation failed: %s", "Order validation failed", 3, arrayOf(
            StringJsonPair("errorMessage", Json.encodeToJsonElement(errorMessage))
        )
    )

    /**
     * The developer text and extMessage are identical, but only the developer one is substituted.
     * extMessage keeps "%s" literally.
     */
    data class LogOrderValidationResponseNotFound(
        val purchaseId: String
    ): LogEvent(
        "Purchase does not exist or cannot be found: %s",
        "Purchase does not exist or cannot be found: %s",
        4,
        arrayOf(
            StringJsonPair("purchaseId", Json.encodeToJsonElement(purchaseId))
        )
    )

    /**
     * The three placeholders take purchaseId, orderId and session in entry order. The charge
     * events below use the same keys and order.
     */
    data class LogOrderValidationResponseTimeout(
        val purchaseId: String,
        val orderId: String,
        val session: String,
    ): LogEvent(
        "Validation timeout reached. purchaseId: %s, orderId: %s, sessionToken: %s",
        "Validation timeout reached",
        2,
        arrayOf(
            StringJsonPair("purchaseId", Json.encodeToJsonElement(purchaseId)),
            StringJsonPair("orderId", Json.encodeToJsonElement(orderId)),
            StringJsonPair("session", Json.encodeToJsonElement(session))
        )
    )

    /**
     * The Int is encoded as a JSON number, so count 3 gives "Polling. retry: 3".
     */
    data class LogPolling(
        val count: Int
    ): LogEvent(
        "Polling. retry: %s", null, 4,
        arrayOf(
            StringJsonPair("count", Json.encodeToJsonElement(count))
        )
    )

    /**
     * This shares its extMessage with LogOrderValidationCallbackFailStatus, so severity 2 versus 4
     * is what tells them apart.
     */
    data class LogOrderValidationCallbackFailError(
        val errorMessage: String,
    ): LogEvent(
        null, "Order validation failed", 2, arrayOf(
            StringJsonPair("errorMessage", Json.encodeToJsonElement(errorMessage))
        )
    )

    data class LogOrderValidationCallbackFailStatus(
        val errorMessage: String,
    ): LogEvent(
        null, "Order validation failed", 4, arrayOf(
            StringJsonPair("errorMessage", Json.encodeToJsonElement(errorMessage))
        )
    )

    /**
     * This has the same keys and placeholder order as the timeout and the other charge events.
     * Only the text differs.
     */
    data class LogOrderValidationChargeSucceed(
        val purchaseId: String,
        val orderId: String,
        val session: String,
    ): LogEvent(
        "Charge success. purchaseId: %s, orderId: %s, sessionToken: %s", "Charge success", 4, arrayOf(
            StringJsonPair("purchaseId", Json.encodeToJsonElement(purchaseId)),
            StringJsonPair("orderId", Json.encodeToJsonElement(orderId)),
            StringJsonPair("session", Json.encodeToJsonElement(session))
        )
    )

    data class LogOrderValidationChargeFail(
        val purchaseId: String,
        val orderId: String,
        val session: String,
    ): LogEvent(
        "Charge fail. purchaseId: %s, orderId: %s, sessionToken: %s", "Charge failed", 4, arrayOf(
            StringJsonPair("purchaseId", Json.encodeToJsonElement(purchaseId)),
            StringJsonPair("orderId", Json.encodeToJsonElement(orderId)),
            StringJsonPair("session", Json.encodeToJsonElement(session))
        )
    )

    data class LogOrderValidationChargeCancel(
        val purchaseId: String,
        val orderId: String,
        val session: String,
    ): LogEvent("Canceled. purchaseId: %s, orderId: %s, sessionToken: %s", "Canceled", 4, arrayOf(
        StringJsonPair("purchaseId", Json.encodeToJsonElement(purchaseId)),
        StringJsonPair("orderId", Json.encodeToJsonElement(orderId)),
        StringJsonPair("session", Json.encodeToJsonElement(session))
    ))

    /**
     * Both extMessage and data are empty, so only devMessage carries anything.
     */
    data object LogBootFailInProgress: LogEvent(
        "SDK initialization failed, due to another init already in progress.",
        null,
        3,
        arrayOf()
    )

    /**
     * When configModel is null, the single entry is null and String.format prints "null", giving
     * "Initializing: null".
     */
    data class LogBootConfig(
        val configModel: ConfigModel?
    ): LogEvent(
        "Initializing: %s",
        null,
        4,
        arrayOf(
            configModel?.let { StringJsonPair("configModel", Json.encodeToJsonElement(it)) }
        )
    )

    /**
     * Using let keeps a null entry in the first slot instead of removing it. The error message
     * therefore still fills the second placeholder, so a null config gives "... configuration:
     * null. Reason: <message>".
     */
    data class LogBootConfigFail(
        val configModel: ConfigModel?,
        val errorMessage: String
    ): LogEvent(
        "Initialization failed due to an incorrect configuration: %s. Reason: %s",
        null,
        3,
        arrayOf(
            configModel?.let { StringJsonPair("configModel", Json.encodeToJsonElement(it)) },
            StringJsonPair("errorMessage", Json.encodeToJsonElement(errorMessage)),
        )
    )

    data class LogBootRequest(
        val url: String
    ): LogEvent(
        "Initialization request: %s",
        null,
        4,
        arrayOf(
            StringJsonPair("url", Json.encodeToJsonElement(url)),
        )
    )

    /**
     * Severity 2 and a null extMessage mean this failure is described only by devMessage and data.
     */
    data class LogBootResponseFail(
        val errorMessage: String
    ): LogEvent(
        "Initialization response: %s",
        null,
        2,
        arrayOf(
            StringJsonPair("errorMessage", Json.encodeToJsonElement(errorMessage))
        )
    )

    data object LogBootCallbackSuccess: LogEvent(
        "Initialization success",
        "Initialization success",
        4,
        arrayOf()
    )

    /**
     * This is the failure counterpart of LogBootCallbackSuccess, but unlike it has no extMessage,
     * so only devMessage and data describe the failure.
     */
    data class LogBootCallbackFail(
        val errorMessage: String
    ): LogEvent(
        "Initialization failed: %s",
        null,
        2,
        arrayOf(
            StringJsonPair("errorMessage", Json.encodeToJsonElement(errorMessage))
        )
    )
}
