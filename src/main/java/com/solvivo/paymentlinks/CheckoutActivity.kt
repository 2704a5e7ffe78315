package com.solvivo.paymentlinks

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.core.view.WindowInsetsCompat
import com.solvivo.paymentlinks.analytics.ServiceCheckFailure
import com.solvivo.paymentlinks.analytics.ServiceCheckSuccess
import com.solvivo.paymentlinks.analytics.ServiceRegistrationChecker
import com.solvivo.paymentlinks.checkout.ActivityCallbacks
import com.solvivo.paymentlinks.checkout.CheckoutController
import com.solvivo.paymentlinks.checkout.CheckoutServiceConnection
import com.solvivo.paymentlinks.checkout.ForegroundServiceBinder
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.CheckoutPluginParamsKt
import com.solvivo.paymentlinks.constants.LogEvent
import com.solvivo.paymentlinks.constants.SdkAnalyticsEvent
import com.solvivo.paymentlinks.constants.SdkError
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * A transparent [ComponentActivity] that launches the selected checkout plugin
 * and forwards incoming deep links to it, while rendering no visible UI.
 */
class CheckoutActivity : ComponentActivity() {

    internal val checkoutState = ActivityCallbacks()
    internal var serviceIntent: Intent? = null
    internal var serviceConnection: CheckoutServiceConnection? = null
    internal var serviceBinder: ForegroundServiceBinder? = null
    private lateinit var pluginType: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returning here skips window setup and launch when no CheckoutController exists, so the
        // activity only finishes.
        if (guardInvalidState()) return

        applyWindowConfig()

        showViewAndStart(savedInstanceState)
    }

    private fun applyWindowConfig() {
        val sessionInfo = ConfigManager.sessionInfo

        if (sessionInfo.isPortraitLockEnabled) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // The transparent window background and status bar keep this activity invisible over the
        // screen beneath it.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        window.statusBarColor = Color.TRANSPARENT

        WindowCompat.setDecorFitsSystemWindows(window, true)
        // WindowCompat picks the insets controller for the API level: the platform one from API 30
        // (R), a legacy one before.
        val controller = WindowCompat.getInsetsController(window, window.decorView)

        // Status and navigation bars stay visible even though the activity itself draws nothing.
        controller.show(WindowInsetsCompat.Type.statusBars())
        controller.show(WindowInsetsCompat.Type.navigationBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
    }

    private fun showViewAndStart(savedInstanceState: Bundle?) {
        // Restores the plugin type stored by onSaveInstanceState under "checkout_plugin". If the
        // key is absent, pluginType stays uninitialized.
        savedInstanceState?.let { bundle ->
            val savedPlugin = bundle.getString("checkout_plugin")
            if (savedPlugin != null) {
                pluginType = savedPlugin
            }
        }

        handleIntent()
    }

    private fun guardInvalidState(): Boolean {
        if (CheckoutController.instance == null) {
            finish()
            return true
        }
        return false
    }

    private fun isServiceEnabled(): Boolean {
        return ConfigManager.sessionInfo.isCheckoutServiceEnabled
    }

    /**
     * Handles three cases. With no data and a url, it launches a plugin and stays open. With no
     * data and no url, it finishes, unless it was recreated with its plugin restored. With data, it
     * forwards the data to the current plugin and finishes.
     */
    private fun handleIntent() {
        Logger.log(tag = "CheckoutActivity.onCreate", message = "Browser activity created")

        // If recreating, pluginType is already set. If new, it comes from the intent.
        val intent = intent
        val data = intent.getData()
        val url = intent.getStringExtra("checkout_url")
        val browserMode = intent.getStringExtra("checkout_browser_mode")

        Logger.log(
            tag = "CheckoutActivity.handleIntent",
            message = "Intent handler triggered, browserMode: $browserMode, data: $data, url: $url",
        )

        // Pre-plugin lifecycle
        if (data == null && CheckoutController.instance != null) {
            // The url and mode are already copied to locals. Clearing them from the held intent
            // means a later read of this intent finds no url.
            intent.removeExtra("checkout_url")
            intent.removeExtra("checkout_browser_mode")

            if (url != null) {
                val args = bundleOf(CheckoutPluginParamsKt.CHECKOUT_PLUGIN_PARAM_KEY_URL to url)
                args.putString(CheckoutPluginParamsKt.CHECKOUT_PLUGIN_PARAM_KEY_PURCHASE_ID, CheckoutController.instance?.currentPurchaseId)
                args.putString(CheckoutPluginParamsKt.CHECKOUT_PLUGIN_PARAM_KEY_BROWSER_MODE, browserMode)
                // Any browser mode other than "external", including null, selects the Chrome tab
                // plugin.
                pluginType =
                    if (browserMode == "external")
                        "plugin_checkout_external"
                    else
                        "plugin_checkout_chrome_tab"

                // The foreground service is started only when the session config enables it.
                if (pluginType != "plugin_checkout_webview" && isServiceEnabled()) {
                    startCheckoutService()
                }

                // Plugin launch lifecycle
                Logger.log(tag = "CheckoutActivity.launchPlugin", message = "Launching plugin - $pluginType")
                // If the controller or the plugin is missing, the failure is reported as
                // BrowserDisabledOrNotAvailable through handleCheckoutError.
                CheckoutController.instance?.findPlugin(pluginType)?.launch(this, args) ?: run {
                    CheckoutController.instance?.handleCheckoutError(
                        logEvent = LogEvent.LogCheckoutOpenFailed(SdkError.BrowserDisabledOrNotAvailable.message),
                        trackEvent = SdkAnalyticsEvent.EventCheckoutOpened(CheckoutController.instance?.currentPurchaseId),
                        errorCode = SdkError.BrowserDisabledOrNotAvailable
                    )
                }

                // Returns without finishing, so the activity stays alive to receive the redirect
                // through onNewIntent.
                return
            }

            // No url: a recreated activity whose plugin was restored stays open for the redirect.
            if (::pluginType.isInitialized) return
            Logger.log(tag = "CheckoutActivity.handleIntent", message = "No action taken, finishing.")
            finish()
            return
        }

        // Post-plugin lifecycle: hand the data to the active plugin (e.g., for deep links)
        if (data != null && ::pluginType.isInitialized) {
            CheckoutController.instance?.findPlugin(pluginType)?.onDeepLinkReceived(data)
        }

        // Close the invisible holding activity
        finish()
    }

    private fun startCheckoutService() {
        val checkerResult = ServiceRegistrationChecker.checkServiceState(this)

        // A failed check never starts the service. Failure type 0 logs the permission event and 1
        // logs the manifest event. Any other value logs nothing.
        when (checkerResult) {
            is ServiceCheckFailure -> {
                when (checkerResult.failureType) {
                    0 -> {
                        Logger.log(event = LogEvent.LogCheckoutForegroundServicePermission)
                    }
                    1 -> {
                        Logger.log(event = LogEvent.LogCheckoutForegroundServiceManifest)
                    }
                }
                return
            }

            is ServiceCheckSuccess -> {
                Logger.log(tag = "CheckoutActivity.startCheckoutService", message = "Starting foreground service")

                // The connection and intent are kept so onDestroy can unbind and stop the service.
                // The service is started as foreground first, then bound with BIND_DEBUG_UNBIND.
                serviceConnection = CheckoutServiceConnection(this).also { connection ->
                    serviceIntent = Intent(this, CheckoutService::class.java)

                    // this startForegroundService is permission gated from the check above
                    ContextCompat.startForegroundService(this, serviceIntent!!)

                    bindService(serviceIntent!!, connection, BIND_DEBUG_UNBIND)
                }
            }
        }
    }

    /**
     * Unbinds before stopping. Clearing each field means a second pass does nothing.
     */
    override fun onDestroy() {
        serviceConnection?.let {
            unbindService(it)
            serviceConnection = null
        }

        serviceIntent?.let {
            stopService(it)
            serviceIntent = null
        }

        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Pass the new intent to the plugin for handling (e.g., deep link redirects)
        intent?.data?.let { uri ->
            CheckoutController.instance?.findPlugin(pluginType)?.onDeepLinkReceived(uri)
        }
    }

    override fun onResume() {
        super.onResume()

        // The controller may be gone by the time the user returns, so the activity closes instead
        // of staying invisible.
        if (CheckoutController.instance == null) {
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so a recreated activity can still route deep links to the same plugin.
        outState.putString("checkout_plugin", pluginType)
    }
}
