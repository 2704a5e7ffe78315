/*
 * Connects a Unity game to the GartelorLink SDK in both directions: Unity calls the entry points
 * here, and SDK events come back as UnitySendMessage calls on the "GartelorLink" GameObject.
 * initialize must run first. It turns a JSON request into a Config, installs callbacks that turn
 * status, availability, linking, notification, screen and error events into messages, and then
 * calls GartelorLink.init. The other entry points launch the matching SDK call on a shared
 * main-thread scope. A volatile flag, set when the player quits and cleared by initialize,
 * suppresses every outgoing message.
 */
package co.gartelor.link.bridge

import android.content.Context

import co.gartelor.link.api.GartelorLink
import co.gartelor.sdk.api.GartelorError as GartelorLinkError
import co.gartelor.link.api.Config
import co.gartelor.link.api.PlacementType
import co.gartelor.link.api.PromoState
import co.gartelor.sdk.api.GartelorStatus as Status
import co.gartelor.sdk.api.error
import co.gartelor.sdk.api.toUnityBridgeConfig
import co.gartelor.sdk.api.warning

import com.unity3d.player.UnityPlayer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import unnamed.BridgeJson
import unnamed.BridgeLogger
import unnamed.ErrorMessage
import unnamed.InitializeRequest
import unnamed.NotificationIdsRequest
import unnamed.StatusMessage

object GartelorLinkBridge {

    /**
     * Dispatchers.Main runs every launched SDK call on the Android main thread. SupervisorJob
     * keeps one failing child coroutine from cancelling the scope and the calls that follow it.
     */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * A single shared Json instance handles all encoding and decoding of bridge messages.
     */
    private val json = BridgeJson.json

    // Set by notifyPlayerQuitting() once the Unity player is going away.
    // While set, status and error messages are no longer sent to Unity.
    // initialize() clears it again.
    @Volatile
    private var teardownInProgress = false

    /**
     * Records that the Unity player is quitting, so that later status and
     * error messages are dropped instead of being sent through
     * `UnityPlayer.UnitySendMessage`.
     */
    @JvmStatic
    fun notifyPlayerQuitting() {
        teardownInProgress = true
    }

    internal fun isPlayerTeardownInProgressForTest(): Boolean = teardownInProgress

    /**
     * Clears the quit flag so each test starts with outgoing messages enabled.
     */
    internal fun resetForTest() {
        teardownInProgress = false
    }

    /**
     * Sends an error to the Unity `GartelorLink` GameObject's `OnError`
     * method as a JSON-encoded [ErrorMessage].
     *
     * @param code Error-code string sent as the error's code.
     * @param message Diagnostic message sent unchanged.
     *
     * Nothing is sent while the player is quitting or when the
     * message cannot be encoded.
     */
    fun sendError(code: String, message: String?) {
        val data = ErrorMessage(code, message)
        if (teardownInProgress) return
        val sendResult = runCatching {
            json.encodeToString(ErrorMessage.serializer(), data)
        }
        // If encoding fails, the error is dropped without any fallback message to Unity.
        sendResult.exceptionOrNull()?.let { return }

        // getOrThrow cannot throw here, because the failure case has already returned.
        UnityPlayer.UnitySendMessage("GartelorLink", "OnError", sendResult.getOrThrow())
    }

    // Maps an SDK error to the error code sent to Unity.
    private fun sendError(error: GartelorLinkError) {
        // The when expression has no else branch, so adding an GartelorLinkError subtype fails to
        // compile until it is mapped here. For example, ApiError with statusCode 429 becomes
        // "rateLimited", and with 500 it becomes "serverError".
        val code = when (error) {
            is GartelorLinkError.InvalidConfiguration -> "invalidConfiguration"
            is GartelorLinkError.ApiError -> if (error.statusCode == 429) "rateLimited" else "serverError"
            is GartelorLinkError.NetworkError -> "networkFailure"
            is GartelorLinkError.SdkDisabled -> "disabled"
            is GartelorLinkError.LinkingError -> "linkingFailed"
            is GartelorLinkError.InvalidState -> "invalidState"
            is GartelorLinkError.UnknownError -> "unexpected"
        }
        sendError(code, error.message)
    }

    /**
     * Callers here always pass an empty payload, so Unity receives only the method name as the
     * event.
     */
    private fun send(method: String, payload: String) {
        if (teardownInProgress) return
        UnityPlayer.UnitySendMessage("GartelorLink", method, payload)
    }

    /**
     * Initialises [GartelorLink] from a JSON-encoded initialize request
     * and registers the bridge's event callbacks.
     *
     * @param context Host application [Context], forwarded to
     * [GartelorLink.init].
     * @param configurationJson JSON-encoded [InitializeRequest]. Invalid
     * JSON is logged and reported as an `invalidConfiguration` error
     * via [sendError].
     */
    fun initialize(context: Context, configurationJson: String) {

        // The flag is cleared before parsing, so a re-initialize after quitting resumes messaging,
        // including the parse error below.
        teardownInProgress = false
        val logger = BridgeLogger()

        val parseResult = runCatching {
            json.decodeFromString(InitializeRequest.serializer(), configurationJson)
        }
        // On invalid JSON, GartelorLink.init is never reached and the callbacks from any earlier
        // initialize stay in place.
        parseResult.exceptionOrNull()?.let { it ->
            logger.error("GartelorLink.Bridge", "Failed to parse initialize request: $it")
            sendError("invalidConfiguration", "Failed to parse initialize request")
            return
        }
        val parsed = parseResult.getOrThrow()

        // Empty optional fields are passed on as null.
        val config = Config(
            apiToken = parsed.apiToken,
            offerScreenLayout = parsed.offerScreenLayout?.takeIf { it.isNotEmpty() },
            rewardHubTopBannerUrl = parsed.rewardHubTopBannerUrl?.takeIf { it.isNotEmpty() },
            rewardHubAppIconUrl = parsed.rewardHubAppIconUrl?.takeIf { it.isNotEmpty() },
            rewardHubPrimaryColor = parsed.rewardHubPrimaryColor?.takeIf { it.isNotEmpty() },
            rewardHubBackgroundColorStart = parsed.rewardHubBackgroundColorStart?.takeIf { it.isNotEmpty() },
            rewardHubBackgroundColorEnd = parsed.rewardHubBackgroundColorEnd?.takeIf { it.isNotEmpty() },
            disableStrictApiMode = parsed.disableStrictApiMode,
        ).toUnityBridgeConfig()

        // Each initialize call gets a fresh variable, captured by sendStatus, so the first status
        // after initializing is always sent.
        var lastStatusMessage: StatusMessage? = null

        // Combines the given status with the current screen availability into one snapshot. Three
        // different callbacks call it, so a change in any one of them sends a complete message.
        fun sendStatus(status: Status) {
            val screenAvailability = GartelorLink.screenAvailability
            val statusName = when (status) {
                is Status.NotInitialized -> "notInitialized"
                is Status.Disabled -> "disabled"
                is Status.Eligible -> "eligible"
                is Status.Linked -> "linked"
                is Status.NotAvailable -> "notAvailable"
                is Status.Blocked -> "blocked"
            }
            // Only NotAvailable contributes a raw reason; every other status sends null in that
            // field.
            val message = StatusMessage(
                statusName,
                (status as? Status.NotAvailable)?.rawReason,
                screenAvailability.canShowRewardHub,
                screenAvailability.canShowOffer,
            )
            // Only changes are sent to Unity.
            if (message == lastStatusMessage) return
            // The snapshot is recorded before the quit check, so a message suppressed during
            // quitting still counts as the last one sent.
            lastStatusMessage = message
            if (teardownInProgress) return
            val sendResult = runCatching {
                json.encodeToString(StatusMessage.serializer(), message)
            }
            sendResult.exceptionOrNull()?.let { return }

            UnityPlayer.UnitySendMessage("GartelorLink", "OnStatusChanged", sendResult.getOrThrow())
        }

        // The callbacks are assigned before init, so any event that init raises already goes
        // through the bridge.
        GartelorLink.apply {
            onStatusChanged = { status -> sendStatus(status) }
            // The availability and raw-reason callbacks carry no status of their own, so the
            // current GartelorLink.status is read again.
            onScreenAvailabilityChanged = { sendStatus(GartelorLink.status) }
            onNotAvailableRawReasonChanged = { sendStatus(GartelorLink.status) }
            onLinkCompleted = { send("linkCompleted", "") }
            onLinkFailed = { send("linkFailed", "") }
            onNotifications = { send("linkNotifications", "") }
            onInGameRewardGrantRequested = {
                send("inGameRewardGrantRequested", "")
            }
            // Routes through the private overload, which turns the error type into a Unity error
            // code.
            onError = { error -> sendError(error) }
            onScreenPresented = {
                send("screenPresented", "")
            }
            onScreenDismissed = { _, _ ->
                send("screenDismissed", "")
            }
        }
        // The logger created above is shared with the SDK, so bridge and SDK log lines go to the
        // same BridgeLogger.
        GartelorLink.init(context, config, logger)
    }

    /**
     * Launches [GartelorLink.engage] on [scope].
     */
    fun engage(context: Context) {
        // Returns at once; the SDK call runs later on the main thread, and its outcome reaches
        // Unity only through the callbacks set in initialize.
        scope.launch {
            GartelorLink.engage(context)
        }
    }

    /**
     * Opens the offer screen.
     */
    fun showOffer(context: Context) {
        scope.launch {
            GartelorLink.showOffer(context)
        }
    }

    /**
     * Opens the Reward Hub screen.
     *
     * Dispatches through [scope] to [GartelorLink.showRewardHub].
     */
    fun showRewardHub(context: Context) {
        scope.launch {
            GartelorLink.showRewardHub(context)
        }
    }

    /**
     * Starts the linking flow for the given placement.
     *
     * @param context Host application [Context].
     * @param platformName Placement name resolved through
     * [PlacementType.fromString]. Unknown names fall back to
     * [PlacementType.POPUP].
     */
    fun startLinking(context: Context, platformName: String) {
        val platform = PlacementType.fromString(platformName)
        // A name that fromString does not recognise, such as "unknown", yields null and falls back
        // to POPUP, so linking still starts.
        val safePlatform = platform ?: PlacementType.POPUP
        scope.launch { GartelorLink.startLinking(context, safePlatform) }
    }

    /**
     * Starts notification polling, dispatched onto [scope].
     */
    fun startNotificationPolling() {
        scope.launch {
            GartelorLink.startNotificationPolling()
        }
    }

    /**
     * Stops notification polling, dispatched onto [scope].
     */
    fun stopNotificationPolling() {
        scope.launch {
            GartelorLink.stopNotificationPolling()
        }
    }

    /**
     * Fetches in-app notifications once, dispatched onto [scope].
     */
    fun fetchNotifications() {
        scope.launch { GartelorLink.fetchNotifications() }
    }

    /**
     * Reports that the popup was shown.
     */
    fun trackPopupShow() {
        scope.launch { GartelorLink.trackPopupShow() }
    }

    /**
     * Reports that the popup was dismissed.
     */
    fun trackPopupDismiss() {
        scope.launch { GartelorLink.trackPopupDismiss() }
    }

    /**
     * Reports that the popup's CTA button was tapped.
     */
    fun trackPopupCtaClick() {
        scope.launch { GartelorLink.trackPopupCtaClick() }
    }

    /**
     * Reports a promo click.
     *
     * @param state Promo state name resolved through
     * [PromoState.fromString]. Unknown states are logged and ignored.
     */
    fun trackPromoClick(state: String) {
        val validState = PromoState.entries.firstOrNull { it.value == state }
        // Unlike a notification parse failure, an unknown promo state is only logged and no
        // OnError is sent to Unity.
        if (validState == null) {
            GartelorLink.logger.warning(
                "GartelorLink.Bridge",
                "trackPromoClick ignored - unknown state '$state'",
            )
            return
        }
        scope.launch { GartelorLink.trackPromoClick(validState) }
    }

    fun trackPromoLoad(activityInfoId: String) {
        // The id string is passed to the SDK unchanged, without any check here.
        scope.launch { GartelorLink.trackPromoLoad(activityInfoId) }
    }

    fun trackNotificationsShow(notificationIdsJson: String) {
        val parseResult = runCatching {
            json.decodeFromString(NotificationIdsRequest.serializer(), notificationIdsJson)
        }
        // A malformed ID list is reported to Unity under the code "unexpected", and the tracking
        // call is skipped.
        parseResult.exceptionOrNull()?.let { error ->
            GartelorLink.logger.error(
                "GartelorLink.Bridge",
                "Failed to parse notification IDs for NotificationsShow: $error",
            )
            sendError("unexpected", "Failed to parse notification ids")
            return
        }
        val ids = parseResult.getOrThrow()
        // The decoded NotificationIdsRequest is passed as a whole, after parsing has succeeded on
        // the calling thread.
        scope.launch { GartelorLink.trackNotificationsShow(ids) }
    }

    fun trackNotificationClick(notificationId: String) {
        // The id is forwarded as given; an empty string is not rejected here.
        scope.launch { GartelorLink.trackNotificationClick(notificationId) }
    }
}
