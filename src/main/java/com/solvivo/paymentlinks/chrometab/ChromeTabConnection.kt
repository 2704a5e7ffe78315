/*
 * Opens the checkout once the browser's Custom Tabs service has connected, using the
 * ChromeTabPlugin that created this connection and passed it to bindCustomTabsService. On connect
 * it warms the browser up, opens a session and stores it with the connected flag on the plugin. It
 * sends the checkout-opened event, then launches either a trusted web activity or a custom tab.
 * The plugin's session, connected and launching fields are shared state written here. On
 * disconnect this class unbinds the plugin's current connection and clears that state.
 */
package com.solvivo.paymentlinks.chrometab

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.trusted.ScreenOrientation
import androidx.browser.trusted.TrustedWebActivityIntentBuilder
import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.analytics.AnalyticHandler
import com.solvivo.paymentlinks.constants.SdkAnalyticsEvent

class ChromeTabConnection(
    private val plugin: ChromeTabPlugin,
    private val useTwa: Boolean,
    private val purchaseId: String?,
    private val originUri: Uri,
    private val checkoutUri: Uri,
    private val checkoutActivity: CheckoutActivity,
    private val url: String,
) : CustomTabsServiceConnection() {

    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
        plugin.log(
            tag = "ChromeTabPlugin.onCustomTabsServiceConnected",
            message = "name- $name, client- $client"
        )

        // Warm up the browser
        client.warmup(0)

        // No callback is passed, so relationship results below are never observed, and the session
        // may be null if the browser refuses one.
        plugin.session = client.newSession(null)
        plugin.connected = true

        if (useTwa) {
            AnalyticHandler.sendEvent(
                SdkAnalyticsEvent.EventCheckoutOpened(purchaseId), null
            )

            // The launching flag lets the origin checks run only on the first connect for this
            // plugin, because this class sets it and never clears it.
            if (!plugin.launching) {
                plugin.launching = true

                // Validate the checkout origin for the session
                plugin.session?.validateRelationship(CustomTabsService.RELATION_HANDLE_ALL_URLS, originUri, null)
                // Both checks use the origin built from the checkout host, and the launch below
                // proceeds without waiting for their outcome.
                plugin.session?.validateRelationship(CustomTabsService.RELATION_USE_AS_ORIGIN, originUri, null)
            }

            //Launch TWA
            val launchRequest = TrustedWebActivityIntentBuilder(checkoutUri).apply {
                setScreenOrientation(ScreenOrientation.PORTRAIT)
            }

            // The custom tab fallback: a browser whose Custom Tabs service does not offer trusted web
            // activities, or that gave no session, opens the same URL as a custom tab.
            val session = plugin.session
            val twaIntent = Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
                .addCategory(CustomTabsService.TRUSTED_WEB_ACTIVITY_CATEGORY).setPackage(name.packageName)
            // A TWA is used only with a non-null session and a service in the connected package
            // that offers the TWA category; otherwise the checkout URL opens as a custom tab.
            if (session != null && checkoutActivity.packageManager.queryIntentServices(twaIntent, 0).isNotEmpty()) {
                launchRequest.build(session).launchTrustedWebActivity(checkoutActivity)
            } else {
                CustomTabsIntent.Builder(session).build().launchUrl(checkoutActivity, checkoutUri)
            }
        } else {
            AnalyticHandler.sendEvent(
                SdkAnalyticsEvent.EventCheckoutOpened(purchaseId), null
            )
            // This path opens the raw url string rather than checkoutUri, and a null session still
            // yields a plain custom tab.
            CustomTabsIntent
                .Builder(plugin.session)
                .build()
                .launchUrl(checkoutActivity, Uri.parse(url))
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        plugin.log(tag = "ChromeTabPlugin.onServiceDisconnected", message = "name- $name")
        // The plugin's connection field, not necessarily this instance, is unbound.
        plugin.connection?.let { checkoutActivity.unbindService(it) }
        plugin.session = null
        plugin.connected = false
    }
}
