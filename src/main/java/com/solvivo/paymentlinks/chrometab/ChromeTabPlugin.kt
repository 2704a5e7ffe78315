package com.solvivo.paymentlinks.chrometab

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsSession
import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.constants.CheckoutPluginParamsKt
import com.solvivo.paymentlinks.constants.LogEvent
import com.solvivo.paymentlinks.constants.SdkAnalyticsEvent
import com.solvivo.paymentlinks.constants.SdkError
import com.solvivo.paymentlinks.plugins.ICheckoutPlugin
import androidx.lifecycle.DefaultLifecycleObserver
import com.solvivo.paymentlinks.plugins.chrometab.ChromeTabLifecycleObserver

/**
 * Plugin implementation for opening checkout with Chrome Custom Tabs
 * and Trusted Web Activities (TWA).
 * Features:
 * - TWA launch when the browser mode is "twa"
 * - Custom tabs otherwise
 *
 * Configuration:
 * - Type: "plugin_checkout_chrome_tab"
 */
class ChromeTabPlugin() : ICheckoutPlugin() {

    /**
     * Set by openCheckout and bound there. ChromeTabConnection unbinds it when the service
     * disconnects.
     */
    var connection: ChromeTabConnection? = null

    // If launched once
    var launchedOnce = false

    // If launching
    var launching = false

    // If connected
    var connected = false

    // CustomTabsSession session
    var session: CustomTabsSession? = null

    /**
     * The getter builds a new observer on every access, so two reads return different instances.
     */
    override val lifecycleObserver: DefaultLifecycleObserver get() = ChromeTabLifecycleObserver(this)
    override val type: String
        get() = "plugin_checkout_chrome_tab"
    override val tag: String
        get() = "ChromeTabPlugin"
    override val version: String
        get() = "1.0.0"

    /**
     * Compatible when a browser package can be resolved.
     */
    override fun isCompatible(context: Context): Boolean {
        return BrowserResolver.resolveBrowserPackage(context) != null
    }

    /**
     * Binds the Custom Tabs service of the resolved browser; the checkout opens once connected.
     */
    override fun openCheckout(activity: CheckoutActivity, bundle: Bundle) {
        val url = bundle.getString(CheckoutPluginParamsKt.CHECKOUT_PLUGIN_PARAM_KEY_URL)
        val purchaseId = bundle.getString(CheckoutPluginParamsKt.CHECKOUT_PLUGIN_PARAM_KEY_PURCHASE_ID)
        val browserMode = bundle.getString(CheckoutPluginParamsKt.CHECKOUT_PLUGIN_PARAM_KEY_BROWSER_MODE)

        // A missing URL reports an error that goes back to the game. Unlike the missing-browser case below, the
        // activity is not finished here.
        if (url == null) {
            val sdkError = SdkError.BrowserCouldNotBeOpened
            callback.onError(
                LogEvent.LogCheckoutOpenFailed(sdkError.message),
                SdkAnalyticsEvent.EventCheckoutOpened(purchaseId),
                sdkError, navigateBack = true
            )
            return
        }
        // Only the exact string "twa" selects TWA. A null or any other mode opens a plain custom
        // tab.
        val useTwa = browserMode == "twa"
        log(tag = "ChromeTabPlugin.openCustomTab", message = "Attempting to open (${if (useTwa) "TWA" else "CCT"}): $url")

        // Resolve browser package name
        val browserPackage = BrowserResolver.resolveBrowserPackage(activity)

        if (browserPackage == null) {
            // No browser available
            failWithoutBrowser(activity, purchaseId)
            return
        }

        val checkoutUri = Uri.parse(url)
        val originUri = Uri.parse("https://${checkoutUri.host}")
        log(tag = "ChromeTabPlugin.openCustomTab", message = "Available Browser: $browserPackage")

        // Create CustomTabsServiceConnection
        connection = ChromeTabConnection(this, useTwa, purchaseId, originUri, checkoutUri, activity, url)
        // Bind the Custom Tabs service
        val isServiceBound = CustomTabsClient.bindCustomTabsService(activity, browserPackage, connection!!)
        log(tag = "ChromeTabPlugin.openCustomTab", message = "Service bound: $isServiceBound")
        // A refused bind ends as a missing browser does, so the activity is not left open with
        // nothing shown.
        if (!isServiceBound) failWithoutBrowser(activity, purchaseId)
    }

    /**
     * The activity is finished before the error callback, so the callback never sees it open.
     */
    private fun failWithoutBrowser(activity: CheckoutActivity, purchaseId: String?) {
        activity.finish()
        val sdkError = SdkError.BrowserDisabledOrNotAvailable
        callback.onError(
            LogEvent.LogCheckoutBrowserCapability(sdkError.message),
            SdkAnalyticsEvent.EventCheckoutOpened(purchaseId),
            sdkError, navigateBack = true
        )
    }
}
