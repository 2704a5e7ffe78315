/*
 * Opens the checkout URL through a plain ACTION_VIEW intent, so whichever app the system picks for
 * the link shows it. A missing URL is reported through the plugin callback with navigateBack set,
 * and nothing is launched. The plugin reports itself as always compatible. It does not check
 * whether any app can handle the intent. A lifecycle observer that receives this plugin is built
 * on each read of lifecycleObserver.
 */
package com.solvivo.paymentlinks.externalbrowser

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.analytics.AnalyticHandler
import com.solvivo.paymentlinks.constants.CheckoutPluginParamsKt
import com.solvivo.paymentlinks.constants.LogEvent
import com.solvivo.paymentlinks.constants.SdkAnalyticsEvent
import com.solvivo.paymentlinks.constants.SdkError
import com.solvivo.paymentlinks.plugins.ICheckoutPlugin
import androidx.lifecycle.DefaultLifecycleObserver
import com.solvivo.paymentlinks.plugins.externalbrowser.ExternalBrowserLifecycleObserver

/**
 * Plugin implementation for opening checkout in external browsers using system intents
 */
class ExternalBrowserPlugin : ICheckoutPlugin() {

    /**
     * This class never writes this flag; its value depends on whatever code holds the plugin.
     */
    var launched = false

    /**
     * A new observer is built on every read, so code that adds and later removes it must keep the
     * same instance.
     */
    override val lifecycleObserver: DefaultLifecycleObserver get() = ExternalBrowserLifecycleObserver(this)
    override val type: String
        get() = "plugin_checkout_external"
    override val tag: String
        get() = "ExternalBrowserPlugin"
    override val version: String
        get() = "1.0.0"

    override fun isCompatible(context: Context): Boolean {
        // External browser opening is always compatible as it uses system intents
        return true
    }

    override fun openCheckout(activity: CheckoutActivity, bundle: Bundle) {
        val url = bundle.getString(CheckoutPluginParamsKt.CHECKOUT_PLUGIN_PARAM_KEY_URL)
        val purchaseId = bundle.getString(CheckoutPluginParamsKt.CHECKOUT_PLUGIN_PARAM_KEY_PURCHASE_ID)
        // A missing URL reports an error that goes back to the game, and no opened event is sent.
        if (url == null) {
            val sdkError = SdkError.BrowserCouldNotBeOpened
            // The opened event goes to onError rather than being sent directly, so it is not
            // recorded as a successful open.
            callback.onError(
                LogEvent.LogCheckoutOpenFailed(sdkError.message),
                SdkAnalyticsEvent.EventCheckoutOpened(purchaseId),
                sdkError, navigateBack = true
            )
            return
        }
        // The event is sent before startActivity, so it is recorded whatever the launch does.
        AnalyticHandler.sendEvent(
            SdkAnalyticsEvent.EventCheckoutOpened(purchaseId), null
        )
        log(tag = "ExternalBrowserPlugin.openExternalBrowser", message = "Attempting to open: $url")
        // No package is set, so the system resolves the handler for the URL.
        val intent = Intent(Intent.ACTION_VIEW)
            .setData(Uri.parse(url))
        activity.startActivity(intent)
    }
}
