/*
 * Connects a Unity game to the Gartelor SDK in both directions: Unity calls these static-style
 * functions, and SDK events go back as JSON strings sent to one named Unity game object.
 * initialize parses a JSON request into a config, assigns every SDK callback to a Unity message,
 * and then starts the SDK. Other commands run as coroutines on the main dispatcher, and any
 * throwable that escapes one becomes an OnError message of kind "unexpected". A volatile teardown
 * flag silences outgoing messages once the player quits, and initialize clears it again. Status
 * updates are compared with the last one sent, and repeats are dropped.
 */
package co.gartelor.sdk.bridge

import android.content.Context

import co.gartelor.sdk.api.Gartelor
import co.gartelor.sdk.api.GartelorConfig
import co.gartelor.sdk.api.GartelorError
import co.gartelor.sdk.api.GartelorFeature
import co.gartelor.sdk.api.GartelorPlacementType
import co.gartelor.sdk.api.GartelorStatus
import co.gartelor.sdk.api.error
import co.gartelor.sdk.api.toUnityBridgeConfig
import co.gartelor.sdk.api.warning

import com.unity3d.player.UnityPlayer

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString

import unnamed.BridgeInitLogger
import unnamed.BridgeJson
import unnamed.BridgeStatus
import unnamed.BridgeStatusSerializer
import unnamed.ErrorPayload
import unnamed.ErrorPayloadSerializer
import unnamed.InitRequestSerializer
import unnamed.NotificationIdsSerializer
import unnamed.PromoState

object GartelorBridge {
    /**
     * UnitySendMessage finds its receiver by this name, so the Unity scene needs a game object
     * with exactly this name.
     */
    const val GAME_OBJECT_NAME = "[Gartelor SDK] Bridge"

    private const val BRIDGE_TAG = "Gartelor.Bridge"

    /**
     * SupervisorJob keeps one failing command from cancelling the scope or its sibling commands.
     * The handler turns each uncaught throwable into an OnError message through
     * reportUnexpectedError.
     */
    private val scope: CoroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main + CoroutineExceptionHandler { _, throwable ->
            reportUnexpectedError("bridge coroutine", throwable)
        },
    )

    /** Set once the Unity player starts quitting; nothing is sent to Unity afterwards. */
    @Volatile
    private var playerTeardownInProgress: Boolean = false

    /**
     * Replaceable hook for unexpected failures; it defaults to reportUnexpectedError.
     */
    @Volatile
    internal var reportUnexpected: (String, Throwable) -> Unit =
        ::defaultReportUnexpected

    /**
     * Every message to Unity goes through this hook as (method, payload). The default drops the
     * message once teardown has begun.
     */
    @Volatile
    internal var deliverToUnity: (String, String) -> Unit =
        ::defaultDeliverToUnity

    private fun defaultReportUnexpected(where: String, throwable: Throwable) {
        reportUnexpectedError(where, throwable)
    }

    private fun defaultDeliverToUnity(method: String, payload: String) {
        if (playerTeardownInProgress) return
        UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, method, payload)
    }

    @JvmStatic
    fun notifyPlayerQuitting() {
        playerTeardownInProgress = true
    }

    internal fun isPlayerTeardownInProgressForTest(): Boolean = playerTeardownInProgress

    /**
     * Launches a command that throws, which sends the throwable down the scope's exception-handler
     * path.
     */
    internal fun launchThrowingForTest(throwable: Throwable) {
        launchCommand("test") { throw throwable }
    }

    /**
     * Clears the teardown flag and puts both hooks back to their defaults.
     */
    internal fun resetForTest() {
        playerTeardownInProgress = false
        reportUnexpected = ::defaultReportUnexpected
        deliverToUnity = ::defaultDeliverToUnity
    }

    fun initialize(context: Context, requestJson: String) {
        // Cleared first so that a player initialized again can receive messages.
        playerTeardownInProgress = false
        val initLogger = BridgeInitLogger

        val request = runCatching {
            BridgeJson.decodeFromString(InitRequestSerializer, requestJson)
        }.getOrElse { throwable ->
            initLogger.error(BRIDGE_TAG, "Failed to parse initialize request: $throwable")
            // Returns before any callback is assigned or init is called, so a bad request leaves
            // the SDK untouched. Unity only receives OnError with kind invalidConfiguration.
            reportError("invalidConfiguration", "Failed to parse initialize request")
            return
        }

        // Empty optional strings become null, so userId "" is passed as absent. apiKey and
        // timeoutSeconds pass through unchanged. Feature names that fromString does not recognise
        // are dropped, and duplicates collapse in the set.
        val config = GartelorConfig(
            request.apiKey,
            request.userId?.takeIf { it.isNotEmpty() },
            request.sessionId?.takeIf { it.isNotEmpty() },
            request.gameVersion?.takeIf { it.isNotEmpty() },
            request.countryCode?.takeIf { it.isNotEmpty() },
            request.platform?.takeIf { it.isNotEmpty() },
            request.locale?.takeIf { it.isNotEmpty() },
            request.timeoutSeconds,
            request.bundleId?.takeIf { it.isNotEmpty() },
            request.storeName?.takeIf { it.isNotEmpty() },
            request.deviceId?.takeIf { it.isNotEmpty() },
            request.advertisingId?.takeIf { it.isNotEmpty() },
            request.bridgeVersion?.takeIf { it.isNotEmpty() },
            request.bridgeFeatures
                .mapNotNull { raw -> GartelorFeature.fromString(raw) }
                .toSet(),
        ).toUnityBridgeConfig()

        // Cleared before onStatusChanged is assigned, so the first status after each initialize is
        // always sent.
        lastStatus = null
        Gartelor.onStatusChanged = ::deliverStatus
        // No-op handler: raw reasons reach Unity only inside OnStatusChanged, for the NotAvailable
        // status.
        Gartelor.onRawReasonChanged = { _: GartelorStatus -> }
        Gartelor.onLinkCompleted = { event ->
            deliverToUnity("OnLinkCompleted", BridgeJson.encodeToString(event))
        }
        // A cancellation has no data, so the payload is an empty string.
        Gartelor.onLinkCancelled = { deliverToUnity("OnLinkCancelled", "") }
        Gartelor.onLinkFailed = { event ->
            deliverToUnity("OnLinkFailed", BridgeJson.encodeToString(event))
        }
        Gartelor.onNotifications = { event ->
            deliverToUnity("OnNotifications", BridgeJson.encodeToString(event))
        }
        Gartelor.onInGameRewardGrantRequested = { event ->
            deliverToUnity("OnInGameRewardGrantRequested", BridgeJson.encodeToString(event))
        }
        Gartelor.onProgressUpdated = { event ->
            deliverToUnity("OnProgressUpdated", BridgeJson.encodeToString(event))
        }
        Gartelor.onTaskCompleted = { event ->
            deliverToUnity("OnTaskCompleted", BridgeJson.encodeToString(event))
        }
        Gartelor.onBalanceChanged = { event ->
            deliverToUnity("OnBalanceChanged", BridgeJson.encodeToString(event))
        }
        Gartelor.onError = { error ->
            reportError(error)
        }
        Gartelor.onScreenPresented = { event ->
            deliverToUnity("OnScreenPresented", BridgeJson.encodeToString(event))
        }
        Gartelor.onScreenDismissed = { screen, result ->
            deliverToUnity("OnScreenDismissed", BridgeJson.encodeToString(screen, result))
        }

        // Called last, after every callback is assigned.
        Gartelor.init(context, config, initLogger)
    }

    fun engage(context: Context) {
        // Returns right away; the SDK call runs later on the main thread.
        launchCommand("engage") { Gartelor.engage(context) }
    }

    fun fetchNotifications() {
        launchCommand("fetchNotifications") { Gartelor.fetchNotifications() }
    }

    fun showRewardHub(context: Context) {
        launchCommand("showRewardHub") { Gartelor.showRewardHub(context) }
    }

    fun showOffer(context: Context) {
        launchCommand("showOffer") { Gartelor.showOffer(context) }
    }

    fun startLinking(context: Context, placementTypeJson: String) {
        // An unrecognised placement string falls back to POPUP instead of failing.
        val placement = GartelorPlacementType.fromString(placementTypeJson)
            ?: GartelorPlacementType.POPUP
        launchCommand("startLinking") { Gartelor.startLinking(context, placement) }
    }

    fun trackInGameRewardGrantDelivered(itemId: String) {
        launchCommand("trackInGameRewardGrantDelivered") {
            Gartelor.trackInGameRewardGrantDelivered(itemId)
        }
    }

    fun trackNotificationClick(campaignId: String) {
        launchCommand("trackNotificationClick") { Gartelor.trackNotificationClick(campaignId) }
    }

    fun trackNotificationsShow(idsJson: String) {
        val event = runCatching {
            BridgeJson.decodeFromString(NotificationIdsSerializer, idsJson)
        }.getOrElse { throwable ->
            Gartelor.logger.error(
                BRIDGE_TAG,
                "Failed to parse notification IDs for NotificationsShow: $throwable",
            )
            // A malformed ID list is reported with kind "unexpected", not invalidConfiguration,
            // and no command is launched.
            reportError("unexpected", "Failed to parse notification ids")
            return
        }
        launchCommand("trackNotificationsShow") {
            Gartelor.trackNotificationsShow(event.campaignIds, event.creativeIds)
        }
    }

    fun trackPopupCtaClick() {
        launchCommand("trackPopupCtaClick") { Gartelor.trackPopupCtaClick() }
    }

    fun trackPopupDismiss() {
        launchCommand("trackPopupDismiss") { Gartelor.trackPopupDismiss() }
    }

    fun trackPopupShow() {
        launchCommand("trackPopupShow") { Gartelor.trackPopupShow() }
    }

    fun trackPromoClick(state: String) {
        // Matching is exact and case-sensitive, so "Linked" counts as unknown. An unknown state
        // only logs a warning and returns without launching anything.
        val promoState = when (state) {
            "eligible" -> PromoState.ELIGIBLE
            "linked" -> PromoState.LINKED
            "hidden" -> PromoState.HIDDEN
            else -> {
                Gartelor.logger.warning(
                    BRIDGE_TAG,
                    "trackPromoClick ignored - unknown state '$state'",
                )
                return
            }
        }
        launchCommand("trackPromoClick") { Gartelor.trackPromoClick(promoState) }
    }

    fun trackPromoLoad(state: String) {
        // Unlike trackPromoClick, the state string goes to the SDK without any check.
        launchCommand("trackPromoLoad") { Gartelor.trackPromoLoad(state) }
    }

    fun startNotificationPolling() {
        launchCommand("startNotificationPolling") { Gartelor.startNotificationPolling() }
    }

    fun stopNotificationPolling() {
        launchCommand("stopNotificationPolling") { Gartelor.stopNotificationPolling() }
    }

    /** Last status built for Unity since initialize; an unchanged status is not sent again. */
    private var lastStatus: BridgeStatus? = null

    private fun deliverStatus(status: GartelorStatus) {
        val reason = when (status) {
            is GartelorStatus.NotInitialized -> "notInitialized"
            is GartelorStatus.Disabled -> "disabled"
            is GartelorStatus.Eligible -> "eligible"
            is GartelorStatus.Linked -> "linked"
            is GartelorStatus.NotAvailable -> "notAvailable"
            is GartelorStatus.Blocked -> "blocked"
        }
        // rawReason is set only for NotAvailable. Both flags are true only for Linked with the
        // matching flag true, so Eligible yields null, false and false.
        val rawReason = (status as? GartelorStatus.NotAvailable)?.rawReason
        val canShowRewardHub = (status as? GartelorStatus.Linked)?.canShowRewardHub == true
        val canShowOffer = (status as? GartelorStatus.Linked)?.canShowOffer == true

        val bridgeStatus = BridgeStatus(
            kind = reason,
            rawReason = rawReason,
            canShowRewardHub = canShowRewardHub,
            canShowOffer = canShowOffer,
        )
        // lastStatus is updated even during teardown, so that status is not sent later unless
        // initialize clears it.
        if (bridgeStatus == lastStatus) return
        lastStatus = bridgeStatus

        if (playerTeardownInProgress) return
        // Encoding and delivery are wrapped separately, so a failure in either is logged and never
        // thrown back into the SDK callback.
        runCatching {
            BridgeJson.encodeToString(BridgeStatusSerializer, bridgeStatus)
        }.onSuccess { payload ->
            runCatching {
                deliverToUnity("OnStatusChanged", payload)
            }.onFailure { throwable ->
                Gartelor.logger.error(BRIDGE_TAG, "Failed to deliver OnStatusChanged to Unity: $throwable")
            }
        }.onFailure { throwable ->
            Gartelor.logger.error(BRIDGE_TAG, "Failed to encode OnStatusChanged for Unity: $throwable")
        }
    }

    private fun launchCommand(name: String, block: suspend () -> Unit) {
        // CoroutineName only labels the coroutine; the exception handler always reports the source
        // as "bridge coroutine".
        scope.launch(CoroutineName(name)) { block() }
    }

    private fun reportUnexpectedError(where: String, throwable: Throwable) {
        Gartelor.logger.error(
            BRIDGE_TAG,
            "Unhandled exception in $where: $throwable",
        )
        // The message falls back to the class's simple name and then to a fixed text. For example,
        // IllegalStateException() with no message reports "IllegalStateException".
        reportError(
            "unexpected",
            throwable.message
                ?: throwable::class.simpleName
                ?: "Unexpected error",
        )
    }

    private fun reportError(error: GartelorError) {
        // An ApiError with status 429 maps to rateLimited, while any other code, such as 500, maps
        // to serverError.
        val kind = when (error) {
            is GartelorError.InvalidConfiguration -> "invalidConfiguration"
            is GartelorError.ApiError -> if (error.statusCode == 429) "rateLimited" else "serverError"
            is GartelorError.NetworkError -> "networkFailure"
            is GartelorError.SdkDisabled -> "disabled"
            is GartelorError.LinkingError -> "linkingFailed"
            is GartelorError.InvalidState -> "invalidState"
            is GartelorError.UnknownError -> "unexpected"
        }
        val payload = ErrorPayload(kind = kind, message = error.message)
        deliverErrorToUnity(payload)
    }

    /**
     * Overload for errors raised inside the bridge, which pass a literal kind instead of a
     * GartelorError.
     */
    private fun reportError(kind: String, message: String?) {
        deliverErrorToUnity(ErrorPayload(kind = kind, message = message))
    }

    private fun deliverErrorToUnity(payload: ErrorPayload) {
        // This check runs before the hook, so error messages stop at teardown even when
        // deliverToUnity has been replaced.
        if (playerTeardownInProgress) return
        runCatching {
            BridgeJson.encodeToString(ErrorPayloadSerializer, payload)
        }.onSuccess { json ->
            runCatching {
                deliverToUnity("OnError", json)
            }.onFailure { throwable ->
                Gartelor.logger.error(BRIDGE_TAG, "Failed to deliver OnError to Unity: $throwable")
            }
        }.onFailure { throwable ->
            Gartelor.logger.error(BRIDGE_TAG, "Failed to encode OnError for Unity: $throwable")
        }
    }
}
