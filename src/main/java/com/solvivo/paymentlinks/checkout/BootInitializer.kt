/*
 * Runs one SDK boot attempt as a no-argument function. It claims the shared
 * CheckoutController.isInitialized flag and validates the environment of the given config. On
 * success it builds a CheckoutController, initializes ConfigManager, starts checkout, publishes
 * the controller as CheckoutController.instance and registers the external browser and Chrome tab
 * plugins. Each failure is logged and reported through purchase.onInitializeFailed, and a boot
 * that finds the flag already claimed is rejected rather than queued.
 */
package com.solvivo.paymentlinks.checkout

import android.content.Context

import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.analytics.ConfigFailure
import com.solvivo.paymentlinks.analytics.ConfigValidator
import com.solvivo.paymentlinks.analytics.ResultSuccess
import com.solvivo.paymentlinks.chrometab.ChromeTabPlugin
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.LogEvent
import com.solvivo.paymentlinks.constants.SdkError
import com.solvivo.paymentlinks.externalbrowser.ExternalBrowserPlugin
import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase
import com.solvivo.paymentlinks.models.ConfigModel

internal class BootInitializer(
    private val context: Context,
    private val config: ConfigModel,
    private val purchase: ICheckoutPurchase
): () -> Unit {
    override fun invoke() {
        // compareAndSet flips the flag from false to true atomically, so of two concurrent calls
        // only one proceeds and the other gets BootInProgress. This class clears the flag only on
        // a validation failure, so after a successful boot later calls are rejected here too
        // unless other code resets it.
        if (!CheckoutController.isInitialized.compareAndSet(false,true)){
            purchase.onInitializeFailed(SdkError.BootInProgress)
            Logger.log(LogEvent.LogBootFailInProgress)
        }else{
            synchronized(CheckoutController) {
                Logger.log(LogEvent.LogBootConfig(config))
                when (val envResult = ConfigValidator.validateEnvironment(config)) {
                    is ConfigFailure -> {
                        Logger.log(
                            LogEvent.LogBootConfigFail(config, envResult.error.type.message),
                            error = envResult.error.type
                        )
                        // The flag is cleared before the callback runs, so a retry started from
                        // onInitializeFailed is not rejected as in progress.
                        CheckoutController.isInitialized.set(false)
                        purchase.onInitializeFailed(envResult.error.type)
                    }
                    is ResultSuccess -> {
                        val controller = CheckoutController().apply {
                            prevContext = context
                            checkoutCallback = purchase
                        }
                        // CheckoutController.instance is set only after ConfigManager.initialize
                        // and startCheckout return, and the plugins are registered after the
                        // controller is published.
                        ConfigManager.initialize(context, config)
                        controller.startCheckout()
                        CheckoutController.instance = controller
                        controller.registerPlugin(ExternalBrowserPlugin())
                        controller.registerPlugin(ChromeTabPlugin())
                    }
                }
            }
        }
    }
}
