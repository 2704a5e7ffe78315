/*
 * Opens a checkout for one customer and purchase, but only once a controller exists and
 * ConfigManager holds a boot response. It validates the customer id, purchase id and URL, then
 * picks a browser mode from server enforcement, the session's preference and checkCapabilities().
 * The last path segment of the URL becomes the session token, and the final URL is either a
 * wrapper URL or the original URL with SDK query parameters added. An HTTPS final URL is handed to
 * CheckoutActivity through an Intent, and every failure goes to handleCheckoutError and ends the
 * call.
 */
package com.solvivo.paymentlinks.checkout

import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil

import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.analytics.ConfigFailure
import com.solvivo.paymentlinks.analytics.ResultSuccess
import com.solvivo.paymentlinks.browser.BrowserEnforcement
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.BrowserMode
import com.solvivo.paymentlinks.constants.LogEvent
import com.solvivo.paymentlinks.constants.SdkAnalyticsEvent
import com.solvivo.paymentlinks.constants.SdkError
import com.solvivo.paymentlinks.models.InternalSdkError

internal class CheckoutOpener(
    private val customerId: String,
    private val purchaseId: String,
    private val parsedUrl: String
): () -> Unit {
    override fun invoke() {
        // With no CheckoutController.instance the whole call does nothing and reports nothing.
        // Inside run, prevContext, sessionId, currentPurchaseId, checkCapabilities and
        // handleCheckoutError all belong to that instance.
        CheckoutController.instance?.run {
            Logger.log(LogEvent.LogCheckoutOpen(purchaseId, parsedUrl))

            val response = ConfigManager.bootResponse
            // Without a stored boot response, no validation or opening happens and no error is
            // reported.
            if (response != null) {
                val validation = when {
                    // The checks run in order and the first failure wins, so a blank customer id
                    // (empty or whitespace only) is rejected before either id is tested.
                    customerId.isBlank() -> ConfigFailure(
                        InternalSdkError(SdkError.InvalidArgumentCustomerId),
                        LogEvent.LogCheckoutInvalidCustomerId
                    )
                    // The purchase id must fully match at least one pattern from the boot
                    // response, and an absent or empty list falls back to \S+. With the fallback,
                    // AB12 passes, while AB 12 or an empty id fails.
                    !(ConfigManager.bootResponse?.validations?.purchaseId?.takeIf { it.isNotEmpty() } ?: listOf("\\S+")).map { it.toRegex() }.any {
                        it.matches(
                            purchaseId
                        )
                    } -> ConfigFailure(
                        InternalSdkError(SdkError.InvalidArgumentPurchaseId(purchaseId)),
                        LogEvent.LogCheckoutInvalidPurchaseId(purchaseId)
                    )
                    // The parsed URL is tested the same way against its own pattern list, with the
                    // same fallback.
                    !(ConfigManager.bootResponse?.validations?.parsedUrl?.takeIf { it.isNotEmpty() } ?: listOf("\\S+")).map { it.toRegex() }.any {
                        it.matches(
                            parsedUrl
                        )
                    } -> ConfigFailure(
                        InternalSdkError(SdkError.InvalidArgumentParsedUrl),
                        LogEvent.LogCheckoutInvalidParsedUrl(parsedUrl)
                    )
                    else -> ResultSuccess
                }

                when (validation) {
                    is ConfigFailure -> {
                        // Reports the error type carried by the validation result and stops before
                        // anything is written to sessionInfo.
                        handleCheckoutError(
                            validation.logEvent,
                            SdkAnalyticsEvent.EventCheckoutOpened(purchaseId),
                            validation.error.type,
                            null,
                            false
                        )
                        return
                    }
                    is ResultSuccess -> { }
                }

                // Written only after all three checks pass.
                ConfigManager.sessionInfo.customerId = customerId

                // External when the server or the session asks for it, otherwise in-app if the device supports it
                val browserMode: BrowserMode = when {
                    // This branch is entered when either the server enforces external or the
                    // session asks for it.
                    ConfigManager.bootResponse?.settings?.presentation?.enforceBrowser == BrowserEnforcement.BROWSER_ENFORCEMENT_EXTERNAL || let {
                        ConfigManager.sessionInfo.browserMode == BrowserEnforcement.BROWSER_ENFORCEMENT_EXTERNAL
                    } -> {
                        val enforceBrowser = ConfigManager.bootResponse?.settings?.presentation?.enforceBrowser
                        // The session's request for external is honoured unless the server
                        // enforces internal. For example, server internal with session external
                        // ends in BrowserDisabledOrNotAvailable, while server external always
                        // yields external whatever the session says.
                        if (
                            enforceBrowser == BrowserEnforcement.BROWSER_ENFORCEMENT_EXTERNAL ||
                            (ConfigManager.sessionInfo.browserMode == BrowserEnforcement.BROWSER_ENFORCEMENT_EXTERNAL &&
                                enforceBrowser != BrowserEnforcement.BROWSER_ENFORCEMENT_INTERNAL)
                        ) {
                            BrowserMode.BROWSER_MODE_EXTERNAL.also {
                                Logger.log(tag = "CheckoutController.openCheckout", message = "External mode detected.")
                            }
                        }
                        else {
                            val error = SdkError.BrowserDisabledOrNotAvailable
                            handleCheckoutError(
                                LogEvent.LogCheckoutBrowserCapability(error.message),
                                SdkAnalyticsEvent.EventCheckoutOpened(purchaseId),
                                error,
                                null,
                                false
                            )
                            return
                        }
                    }
                    // Reached only when neither the server nor the session asks for external. If
                    // checkCapabilities() returns false, the mode falls through to external in the
                    // else branch.
                    checkCapabilities() -> {
                        // TWA is the default in-app mode. CCT is chosen only when the server
                        // enforces internal and also names CCT as its internal default.
                        if(response.settings.presentation.enforceBrowser == BrowserEnforcement.BROWSER_ENFORCEMENT_INTERNAL) {
                            if(response.settings.presentation.internalBrowserDefault == BrowserMode.BROWSER_MODE_CCT){
                                BrowserMode.BROWSER_MODE_CCT.also {
                                    Logger.log(tag = "CheckoutController.openCheckout", message = "CCT mode override.")
                                }
                            }else{
                                BrowserMode.BROWSER_MODE_TWA.also {
                                    Logger.log(tag = "CheckoutController.openCheckout", message = "TWA mode detected.")
                                }
                            }
                        }else{
                            BrowserMode.BROWSER_MODE_TWA.also {
                                Logger.log(tag = "CheckoutController.openCheckout", message = "TWA mode detected.")
                            }
                        }
                    }
                    else -> BrowserMode.BROWSER_MODE_EXTERNAL.also {
                        Logger.log(tag = "CheckoutController.openCheckout", message = "Resolving to external mode.")
                    }
                }

                Logger.log(tag = "CheckoutController.openCheckout", message = "Generating URL for [${browserMode.value}] browser.")
                // Stored before the URL is built, so sessionInfo keeps the chosen mode even if a
                // later check fails.
                ConfigManager.sessionInfo.browserModeType = browserMode
                // Add query parameters
                val uri = Uri.parse(parsedUrl)
                // The token is the last path segment, cut at any '#': a path /pay/abc123 gives
                // abc123, and a path ending in '/' gives an empty token, which still proceeds.
                // Because split always yields at least one element, opened is null only when the
                // URI has no path. A return inside this block leaves invoke directly, so opened is
                // never checked in that case.
                val opened = uri.path?.split("/")
                    ?.lastOrNull()
                    ?.substringBefore("#")
                    ?.let { token ->
                        sessionId = token
                        currentPurchaseId = purchaseId
                        // With the wrapper enabled, the wrapper path carries the token, the
                        // checkout's scheme and host, the configured public key and the package
                        // name without dots; for example, com.acme.shop becomes comacmeshop.
                        val newUrl = if (ConfigManager.bootResponse?.settings?.presentation?.useCheckoutWrapper == true) {
                            "${ConfigManager.bootResponse?.paths?.wrapperUrl}/?sessionToken=$token&url=${uri.scheme}://${uri.authority}&checkoutToken=${ConfigManager.config?.checkoutPublicKey}&sdkV=2.0.0&identifier=${ConfigManager.versionInfo.packageName.replace(".", "")}&platform=android&browserType=${browserMode.value}"
                        } else {
                            // Otherwise the original URL keeps its path, query and fragment and
                            // gets six parameters appended, including a redirectUrl of the form
                            // acnative-<package without dots>://action.
                            uri.buildUpon()
                                .appendQueryParameter("platform", "android")
                                .appendQueryParameter("browserType", browserMode.value)
                                .appendQueryParameter(
                                    "resource",
                                    "pl_sdk"
                                )
                                .appendQueryParameter(
                                    "source_version",
                                    ConfigManager.sessionInfo.engineSdkVersion
                                )
                                .appendQueryParameter("engine", ConfigManager.sessionInfo.engineName)
                                .appendQueryParameter(
                                    "redirectUrl",
                                    "acnative-${ConfigManager.versionInfo.packageName.replace(".", "")}://action"
                                )
                                .build().toString()
                        }

                        // Only HTTPS URLs are opened. A wrapper URL built from a null wrapperUrl
                        // starts with the text null and fails here.
                        if (!URLUtil.isHttpsUrl(newUrl)) {
                            handleCheckoutError(
                                LogEvent.LogCheckoutInvalidFinalUrl(newUrl),
                                SdkAnalyticsEvent.EventCheckoutOpened(purchaseId),
                                SdkError.BrowserCouldNotBeOpened,
                                null,
                                false
                            )
                            return
                        }

                        prevContext.let {
                            // The URL and mode are passed on as the extras checkout_url and
                            // checkout_browser_mode. REORDER_TO_FRONT brings an existing
                            // CheckoutActivity in the task to the front instead of stacking a
                            // second one, and NO_ANIMATION suppresses the transition.
                            Intent(it, CheckoutActivity::class.java).apply {
                                putExtra("checkout_url", newUrl)
                                putExtra("checkout_browser_mode", browserMode.value)
                                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                            }
                        }.also {
                            // Logged before startActivity, so the entry exists even if the launch
                            // throws.
                            Logger.log(
                                LogEvent.LogCheckoutAboutToOpen(
                                    token,
                                    newUrl,
                                    browserMode.value
                                )
                            )
                            prevContext.startActivity(it)
                        }
                    }

                // A null here means no path could be read from the URL, so nothing was launched.
                if (opened == null) {
                    handleCheckoutError(
                        LogEvent.LogCheckoutOpenFailed(SdkError.BrowserCouldNotBeOpened.message),
                        SdkAnalyticsEvent.EventCheckoutOpened(purchaseId),
                        SdkError.BrowserCouldNotBeOpened,
                        null,
                        false
                    )
                }
            }
        }
    }
}
