/*
 * Gives host code a single entry object over the checkout engine. init stores the purchase
 * callback and runs the boot initializer, and openCheckout runs a checkout opener; both go through
 * runWithFallback, so errors reach a handler instead of the caller. The other methods act only
 * while CheckoutController.instance is non-null; otherwise they return null or the current value
 * in ConfigManager.sessionInfo. That shared session object holds the debug, portrait-lock and
 * checkout-service flags. All public methods except getSdkVersion call
 * ConfigManager.refreshTraceId before doing their work.
 */
package com.solvivo.paymentlinks

import android.content.Context
import com.solvivo.paymentlinks.checkout.BootInitializer
import com.solvivo.paymentlinks.checkout.CheckoutController
import com.solvivo.paymentlinks.checkout.CheckoutErrorHandler
import com.solvivo.paymentlinks.checkout.CheckoutOpener
import com.solvivo.paymentlinks.checkout.InitErrorHandler
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.SdkError
import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase
import com.solvivo.paymentlinks.models.ConfigModel
import com.solvivo.paymentlinks.plugins.ICheckoutPlugin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class BridgeAPI {
    companion object {
        const val TAG = "BridgeAPI"

        // Runs the block; a failure is reported through onError, and if that fails too
        // the crash handler gets the errors, falling back to debug logging as a last resort.
        private fun runWithFallback(
            block: () -> Unit,
            onError: (SdkError) -> Unit,
            err: SdkError
        ) {
            // Each CoroutineScope here is only the receiver of runCatching and nothing is
            // launched, so block and every handler run synchronously on the caller's thread.
            CoroutineScope(Dispatchers.Default).runCatching { block() }.onFailure { error ->
                CoroutineScope(Dispatchers.Default).runCatching {
                    // onError runs before the log call, so if onError throws, the log is skipped
                    // and the next tier reports UnknownError instead.
                    onError(err)
                    Logger.log(tag = "BridgeAPI.wrap()", message = error.message, throwable = error)
                }.onFailure { innerError ->
                    CoroutineScope(Dispatchers.Default).runCatching {
                        onError(SdkError.UnknownError)
                        // The crash handler receives both the original failure and the failure
                        // from the first onError call.
                        ConfigManager.crashHandler.writeLogs(listOf(error, innerError))
                    }.onFailure { fatalError ->
                        if (ConfigManager.sessionInfo.isDebugEnabled) {
                            listOf(error, innerError, fatalError).forEach {
                                Logger.log(tag = "BridgeAPI.wrap()", message = it.message.toString())
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Exposed as a plain field so Java callers can read and write it directly.
     */
    @JvmField
    var checkoutPurchase: ICheckoutPurchase? = null

    fun init(context: Context, config: ConfigModel, checkoutPurchase: ICheckoutPurchase) {
        this.checkoutPurchase = checkoutPurchase
        ConfigManager.refreshTraceId()
        // The initializer and its error handler are passed as the block and onError function
        // values, so these types must be invocable as () -> Unit and (SdkError) -> Unit.
        runWithFallback(
            BootInitializer(context, config, checkoutPurchase),
            InitErrorHandler(checkoutPurchase),
            SdkError.BootInitializationError
        )
    }

    /**
     * Unlike the setters, this does not check CheckoutController.instance; any failure in the
     * opener is routed to CheckoutErrorHandler with UnknownError.
     */
    fun openCheckout(purchaseId: String, parsedUrl: String, customerId: String) {
        ConfigManager.refreshTraceId()
        runWithFallback(
            CheckoutOpener(
                customerId = customerId,
                purchaseId = purchaseId,
                parsedUrl = parsedUrl
            ),
            CheckoutErrorHandler(this),
            SdkError.UnknownError
        )
    }

    fun getSdkVersion(): String? {
        // The run receiver is not used; the instance only gates the read, so before init this
        // returns null even if sessionInfo holds a version.
        return CheckoutController.instance?.run {
            ConfigManager.sessionInfo.engineSdkVersion
        }
    }

    /**
     * The result is whatever the static CheckoutController.getBrowserMode returns for mode; it is
     * null when there is no controller or when anything throws.
     */
    fun setBrowserMode(mode: String): String? {
        return try {
            ConfigManager.refreshTraceId()
            CheckoutController.instance?.run {
                CheckoutController.getBrowserMode(mode)
            }
        } catch (e: Exception) {
            Logger.log(
                tag = "BridgeAPI.setBrowserMode()",
                message = "Failed to set browserMode. [${e.message}]\n${e.stackTraceToString()}"
            )
            null
        }
    }

    fun setCheckoutServiceMode(enable: Boolean): Boolean {
        ConfigManager.refreshTraceId()
        return try {
            // With no controller, the current session flag is returned unchanged; an exception
            // returns that same flag after logging.
            CheckoutController.instance?.setCheckoutServiceMode(enable)
                ?: ConfigManager.sessionInfo.isCheckoutServiceEnabled
        } catch (e: Exception) {
            Logger.log(
                tag = "BridgeAPI.setCheckoutServiceMode()",
                message = "Failed to setCheckoutServiceMode($enable). [${e.message}]\n${e.stackTraceToString()}"
            )
            ConfigManager.sessionInfo.isCheckoutServiceEnabled
        }
    }

    fun setDebugMode(isDebug: Boolean): Boolean {
        ConfigManager.refreshTraceId()
        // The flag is written only when a controller exists, and the new value is returned. Before
        // init, setDebugMode(true) changes nothing and returns the existing value, for example
        // false.
        return CheckoutController.instance?.run {
            Logger.log(tag = "CheckoutController.setDebugMode", message = "Debug mode set: $isDebug")
            ConfigManager.sessionInfo.apply {
                this.isDebugEnabled = isDebug
            }.isDebugEnabled
        } ?: ConfigManager.sessionInfo.isDebugEnabled
    }

    fun setPortraitOrientationLock(isPortrait: Boolean): Boolean {
        ConfigManager.refreshTraceId()
        // Same pattern as setDebugMode: the write happens only with a live controller; otherwise
        // the unchanged session value is returned.
        return CheckoutController.instance?.run {
            Logger.log(tag = "CheckoutController.setPortraitOrientationLock", message = "Portrait lock set: $isPortrait")
            ConfigManager.sessionInfo.apply {
                this.isPortraitLockEnabled = isPortrait
            }.isPortraitLockEnabled
        } ?: ConfigManager.sessionInfo.isPortraitLockEnabled
    }

    /**
     * A null result means there is no controller or the check threw, which is distinct from a
     * false result from the controller.
     */
    fun checkCapabilities(): Boolean? {
        return try {
            ConfigManager.refreshTraceId()
            CheckoutController.instance?.run {
                this.checkCapabilities()
            }
        } catch (e: Exception) {
            Logger.log(
                tag = "BridgeAPI.checkCapabilities()",
                message = "Failed to checkCapabilities. ${e.message}\n${e.stackTraceToString()}"
            )
            null
        }
    }

    /**
     * Returns the controller's list for the plugin; null covers both no controller and a logged
     * exception, and the log includes plugin.type.
     */
    fun registerPlugin(plugin: ICheckoutPlugin): List<String>? {
        return try {
            ConfigManager.refreshTraceId()
            CheckoutController.instance?.run {
                this.registerPlugin(plugin)
            }
        } catch (e: Exception) {
            Logger.log(
                tag = "BridgeAPI.registerPlugin()",
                message = "Failed to registerPlugin(${plugin.type}).\n${e.message}\n${e.stackTraceToString()}"
            )
            null
        }
    }
}
