/*
 * Runs one checkout session: it resolves which browser mode to use from the boot settings and the
 * caller's choice, picks the registered plugin for that mode, and launches the boot and
 * order-confirmation flows in its own coroutine scope. Each flow's loading, result and error
 * events go to sink objects, and the result and error sinks are given this controller. The
 * finishing methods report analytics, clear session state and then notify checkoutCallback. State
 * is shared both here and in ConfigManager.sessionInfo. prevContext, checkoutCallback and
 * currentPurchaseId are lateinit, so they must be assigned before any method that reads them.
 */
package com.solvivo.paymentlinks.checkout

import android.content.Context
import android.content.Intent
import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.analytics.AnalyticHandler
import com.solvivo.paymentlinks.analytics.ServiceCheckSuccess
import com.solvivo.paymentlinks.analytics.ServiceRegistrationChecker
import com.solvivo.paymentlinks.browser.BrowserEnforcement
import com.solvivo.paymentlinks.callbacks.EventRouter
import com.solvivo.paymentlinks.callbacks.ResponseSinks
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.BrowserMode
import com.solvivo.paymentlinks.constants.LogEvent
import com.solvivo.paymentlinks.constants.SdkAnalyticsEvent
import com.solvivo.paymentlinks.constants.SdkError
import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase
import com.solvivo.paymentlinks.models.InternalSdkError
import com.solvivo.paymentlinks.models.OrderResponseModel
import com.solvivo.paymentlinks.network.data.dto.request.ConfirmOrderRequestDTO
import com.solvivo.paymentlinks.network.data.dto.request.MetaDataDTO
import com.solvivo.paymentlinks.plugins.ICheckoutPlugin
import com.solvivo.paymentlinks.polling.BootErrorMapper
import com.solvivo.paymentlinks.polling.MappingFlow
import com.solvivo.paymentlinks.polling.UseCaseData
import com.solvivo.paymentlinks.polling.ValidateOrderErrorMapper
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class CheckoutController {



    /**
     * Set by confirmOrder the first time it gets past its guard, so later calls return early.
     * Nothing in this class sets it back to false.
     */
    var checkoutClosed: Boolean = false
    private val pluginCallback = DeeplinkPluginCallback()

    /**
     * SupervisorJob keeps a failure in one launched flow from cancelling the others in this scope.
     * Flows launched here run on the IO dispatcher, not the main thread.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Kept in registration order and searched by type. Two plugins of the same type can both be
     * added, and lookups then return the first one.
     */
    private val plugins = arrayListOf<ICheckoutPlugin>()
    internal lateinit var prevContext: Context
    internal lateinit var checkoutCallback: ICheckoutPurchase
    internal var sessionId: String? = null
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException. The
     * analytics calls and confirmOrder read it through getCurrentPurchaseId.
     */
    internal lateinit var currentPurchaseId: String

    companion object {
        /**
         * Volatile so that a write on one thread is seen on others. The plugin methods treat a
         * null value as "SDK not initialized" and throw.
         */
        @Volatile
        internal var instance: CheckoutController? = null

        internal val isInitialized = AtomicBoolean(false)


        /**
         * Returns the mode string to use, and throws if no boot response is loaded yet. Example:
         * the input is valid, enforceBrowser is internal and the input differs from it, so the
         * enforced internal value is returned and an override is logged.
         */
        internal fun getBrowserMode(userBrowserMode: String): String {
            val bootResponse = ConfigManager.bootResponse
                ?: throw InvalidParameterException(
                    "Cannot set browser mode before init",
                    NullPointerException()
                )
            val inputBrowserMode =
                BrowserEnforcement.entries.firstOrNull {
                    it.value == userBrowserMode
                }
            val presentation = bootResponse.settings.presentation
            val enforceBrowser = presentation.enforceBrowser
            // Fallback result when the input is invalid or overridden. An enforced value wins;
            // otherwise a CCT or TWA default gives "internal" and an external default gives
            // "external".
            val browserEnforcement = enforceBrowser?.value
                ?: when (presentation.internalBrowserDefault) {
                    BrowserMode.BROWSER_MODE_CCT, BrowserMode.BROWSER_MODE_TWA -> "internal"

                    BrowserMode.BROWSER_MODE_EXTERNAL -> "external"
                }
            return when {
                inputBrowserMode == null -> {
                    Logger.log(
                        LogEvent.LogBrowserModeInvalid(
                            givenMode = userBrowserMode,
                            resolvedMode = browserEnforcement
                        )
                    )
                    browserEnforcement
                }
                // Only a set enforcement that differs from a valid input overrides it. With
                // enforceBrowser null, any valid input is accepted as given.
                enforceBrowser != null && enforceBrowser !=
                        inputBrowserMode -> {
                    Logger.log(
                        LogEvent.LogBrowserModeOverride(
                            givenMode = userBrowserMode,
                            resolvedMode = browserEnforcement
                        )
                    )
                    browserEnforcement
                }
                else -> {
                    // Only this branch stores the mode. In the other two branches,
                    // sessionInfo.browserMode keeps its earlier value, and getRequiredPluginType
                    // later reads that value.
                    ConfigManager.sessionInfo
                        .browserMode = inputBrowserMode // set inputBrowserMode in ConfigManager.sessionInfo

                    Logger.log(
                        LogEvent.LogBrowserMode(
                            browserMode = inputBrowserMode.value
                        )
                    )
                    inputBrowserMode.value
                }
            }
        }
    }



    // Picks the plugin type matching the enforced or user-selected browser mode
    private fun getRequiredPluginType(): String {
        if (instance == null) {
            throw InvalidParameterException(
                "Cannot get browser mode before SDK init",
                NullPointerException()
            )
        }
        val enforceBrowser = ConfigManager.bootResponse?.settings?.presentation?.enforceBrowser
        val browserMode = ConfigManager.sessionInfo.browserMode
        // The two conditions are exact complements. Example: enforced internal with session mode
        // external fails the first test and passes the second, giving the chrome tab plugin.
        // Enforcement unset with session mode external gives the external plugin.
        return when {
            enforceBrowser == BrowserEnforcement.BROWSER_ENFORCEMENT_EXTERNAL ||
                (browserMode == BrowserEnforcement.BROWSER_ENFORCEMENT_EXTERNAL &&
                    enforceBrowser != BrowserEnforcement.BROWSER_ENFORCEMENT_INTERNAL) -> "plugin_checkout_external"

            ConfigManager.bootResponse?.settings?.presentation?.enforceBrowser != BrowserEnforcement.BROWSER_ENFORCEMENT_EXTERNAL &&
                (browserMode != BrowserEnforcement.BROWSER_ENFORCEMENT_EXTERNAL ||
                    enforceBrowser == BrowserEnforcement.BROWSER_ENFORCEMENT_INTERNAL) -> "plugin_checkout_chrome_tab"

            else -> throw TypeNotPresentException(
                BrowserEnforcement::class.java.name,
                Throwable("Unknown browserMode: ${ConfigManager.bootResponse?.settings?.presentation?.enforceBrowser}")
            )
        }
    }

    private fun isPluginCompatible(): Boolean {
        // getRequiredPluginType runs once per plugin checked, so it throws here if instance is
        // null. If no plugin matches, the result is false. prevContext must already be set.
        val plugin = plugins.firstOrNull { it.type == getRequiredPluginType() }
        val isPluginCompatible = plugin?.isCompatible(prevContext) ?: false
        Logger.log(
            tag = "CheckoutController.isPluginCompatible",
            message = "${ConfigManager.bootResponse?.settings?.presentation?.enforceBrowser}: $isPluginCompatible"
        )
        return isPluginCompatible
    }

    internal fun checkCapabilities(): Boolean {
        Logger.log(tag = "CheckoutController.checkCapabilities", message = "Checking capabilities")
        return isPluginCompatible()
    }

    private fun getCurrentPurchaseId(): String = currentPurchaseId

    internal fun setCheckoutServiceMode(isEnabled: Boolean): Boolean {
        Logger.log(
            tag = "CheckoutController.setCheckoutServiceMode",
            message = "isEnabled: $isEnabled",
        )
        // The flag is true only when the caller asks for it and the registration check succeeds.
        // Passing true can therefore still store and return false.
        ConfigManager.sessionInfo.isCheckoutServiceEnabled =
            ServiceRegistrationChecker.checkServiceState(prevContext) is ServiceCheckSuccess && isEnabled

        val resultState = ConfigManager.sessionInfo.isCheckoutServiceEnabled.also {
            Logger.log(
                LogEvent.LogSetCheckoutService(
                    isEnabled = it
                )
            )
        }
        return resultState
    }

    internal fun registerPlugin(plugin: ICheckoutPlugin): List<String> {
        if (instance == null) {
            throw InvalidParameterException(
                "Cannot register plugins before SDK init",
                NullPointerException()
            )
        }
        // Registered with the plugin callback before being added, so a plugin whose register call
        // throws never lands in the list.
        plugin.register(pluginCallback)
        plugins.add(plugin)
        // Returns the types of every registered plugin, not just the new one. A repeated type
        // appears once for each registration.
        return plugins.map { plugin -> plugin.type }
    }

    internal fun findPlugin(type: String): ICheckoutPlugin? {
        return plugins.find { plugin -> plugin.type == type }
    }


    /**
     * Order matters: analytics and the log run while the purchase id is still set, then session
     * ids are cleared and navigation happens, and only then does the callback run, so a checkout
     * that the game opens from it keeps its own ids.
     */
    internal fun handleCheckoutError(
        logEvent: LogEvent,
        trackEvent: SdkAnalyticsEvent,
        errorCode: SdkError,
        model: OrderResponseModel? = null,
        navigateBack: Boolean = true,
        userCanceled: Boolean = false,
    ) {
        Logger.log(
            tag = "CheckoutController.handleCheckoutError",
            message = "isCanceled: $userCanceled, error: $errorCode, order: $model"
        )
        AnalyticHandler.sendEvent(
            trackEvent,
            errorCode = errorCode.code
        )
        Logger.log(
            event = logEvent,
            error = errorCode,
        )
        // Cleared to empty strings, not null. A later confirmOrder would send these empty values
        // as purchase and player ids.
        sessionId = ""
        currentPurchaseId = ""
        ConfigManager.sessionInfo.customerId = ""
        // When navigateBack is false, the user stays on the current screen and only the callback
        // runs.
        if (navigateBack) returnToPreviousActivity()
        // Both callbacks receive the same error code and model. The flag only selects canceled or
        // failed.
        if (userCanceled) {
            checkoutCallback.onPurchaseCanceled(
                errorCode,
                model
            )
        } else {
            checkoutCallback.onPurchaseFailed(
                errorCode,
                model
            )
        }
    }

    /**
     * Unlike the error path, success does not navigate back to the previous activity. The ids are
     * cleared before the callback, as on the error path.
     */
    internal fun handleCheckoutSuccess(orderResponse: OrderResponseModel) {
        // The purchase id is read here, before it is cleared a few lines below.
        AnalyticHandler.sendEvent(
            analyticsEvent = SdkAnalyticsEvent.EventPaymentStatus(
                purchaseId = getCurrentPurchaseId(),
                paymentStatus = SdkAnalyticsEvent.PaymentStatus.SUCCESS
            ),
            errorCode = null
        )
        Logger.log(
            tag = "CheckoutController.handleCheckoutSuccess",
            message = "orderResponse: $orderResponse"
        )
        sessionId = ""
        currentPurchaseId = ""
        ConfigManager.sessionInfo.customerId = ""
        checkoutCallback.onPurchaseSuccess(
            orderResponse
        )
    }



    /**
     * Builds the boot mapping flow with no request payload. Loading events go to
     * BootRequestLogger, results to BootSuccessHandler and errors to BootFailHandler. launchIn
     * only starts collection in scope, so this returns before any response arrives.
     */
    internal fun startCheckout() {
        val mapper = BootErrorMapper()
        val mappingFlow = MappingFlow(mapper.execute(UseCaseData(Unit, null)), mapper)
        val router = ResponseSinks(mappingFlow)
        router.onLoadingSink = BootRequestLogger
        router.onResultSink = BootSuccessHandler(this)
        router.onErrorSink = BootFailHandler(this)
        mappingFlow.onEach(EventRouter(router, null) as suspend (Any?) -> Unit).launchIn(scope)
    }



    /**
     * Always reported as a user cancel that navigates back. A null cause falls back to
     * SdkError.UnknownError for both the log message and the code. The purchase id is read as an
     * argument before handleCheckoutError clears it.
     */
    internal fun onCancelSessionFail(
        cause: InternalSdkError?,
        paymentDetailsResponse: OrderResponseModel? = null,
    ) {
        Logger.log(
            tag = "CheckoutController.onCancelSessionFail",
            message = "$cause"
        )
        handleCheckoutError(
            logEvent = LogEvent.LogOrderValidationCallbackFailError(
                errorMessage = (cause?.type ?: SdkError.UnknownError).message
            ),
            trackEvent = SdkAnalyticsEvent.EventPaymentStatus(
                purchaseId = getCurrentPurchaseId(),
                paymentStatus = SdkAnalyticsEvent.PaymentStatus.CANCELED
            ),
            errorCode = (cause?.type ?: SdkError.UnknownError),
            model = paymentDetailsResponse,
            navigateBack = true,
            userCanceled = true
        )
    }

    /**
     * Only the first call per controller gets past the checkoutClosed guard. The start log above
     * it is written on every call, including calls that return early. shouldClose is passed to the
     * failure handler as deeplinkFlow.
     */
    internal fun confirmOrder(shouldClose: Boolean = false) {
        val config = ConfigManager.bootResponse?.settings?.network?.orderValidation
        Logger.log(
            LogEvent.LogOrderValidationStart(
                configModel = ConfigManager.config,
                rate = config?.rate,
                timeout = config?.timeout,
                count = config?.retry
            )
        )
        if (checkoutClosed) return
        AnalyticHandler.sendEvent(
            analyticsEvent = SdkAnalyticsEvent.EventCheckoutClosed(
                purchaseId = getCurrentPurchaseId(),
                reason = SdkAnalyticsEvent.CheckoutClosedReason.CLOSED_VIA_BROWSER_CLOSE
            ),
            errorCode = null
        )
        checkoutClosed = true
        // The player id comes from sessionInfo.customerId, which the success and error paths reset
        // to an empty string.
        val confirmOrderRequest = ConfirmOrderRequestDTO(
            purchaseId = getCurrentPurchaseId(),
            playerId = ConfigManager.sessionInfo.customerId
        )
        val mapper = ValidateOrderErrorMapper()
        // A null engine version is sent as an empty string. prevContext must be set, because its
        // package name is read here.
        val metaData = MetaDataDTO(
            platform = "Android",
            sdkV = ConfigManager.sessionInfo.engineSdkVersion,
            engineName = ConfigManager.sessionInfo.engineName,
            engineVersion = ConfigManager.sessionInfo.engineVersion.orEmpty(),
            packageName = prevContext.packageName
        )
        val mappingFlow = MappingFlow(mapper.execute(UseCaseData(confirmOrderRequest, metaData)), mapper)
        val router = ResponseSinks(mappingFlow)
        router.onLoadingSink = CurlLogger
        router.onResultSink = ValidateOrderHandler(this)
        router.onErrorSink = ValidationFailureHandler(
            controller = this,
            request = confirmOrderRequest,
            deeplinkFlow = shouldClose
        )
        mappingFlow.onEach(EventRouter(router, null) as suspend (Any?) -> Unit).launchIn(scope)
    }

    private fun returnToPreviousActivity() {
        Logger.log(
            tag = "CheckoutController.returnToPreviousActivity",
            message = "Launching previous activity"
        )
        // The intent targets prevContext's own class. FLAG_ACTIVITY_REORDER_TO_FRONT brings a
        // running instance of that activity to the front instead of stacking a new copy.
        prevContext.startActivity(
            Intent(
                prevContext,
                prevContext::class.java
            ).apply {
                flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            }
        )
    }
}
