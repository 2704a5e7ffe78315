/*
 * Holds the single SDK controller and gives host code its public entry points and callback slots.
 * `init` starts the initializer on `initScope` and returns at once. The initializer sets
 * `instance`. Each public suspend call then reads `instance` through `getInstanceOrReportError`
 * and forwards to the controller, or fires `onError` and returns if there is none yet. Internal
 * code reports results back through the `invoke*` helpers. These run the host-assigned callback on
 * the main thread and turn a thrown exception into a failed `Result`. The two file stores are
 * created on first request and cached in fields.
 */
package co.gartelor.sdk.api

import android.content.Context
import android.os.Build
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import unnamed.GartelorController
import unnamed.GartelorFileStore
import unnamed.GartelorTrackingEventsStore
import unnamed.LinkingLinkParams
import unnamed.OfferCloseEvent
import unnamed.OfferUrl
import unnamed.OfferOpenEvent
import unnamed.PromoState
import unnamed.progress
import unnamed.RewardHubCloseEvent
import unnamed.RewardHubUrl
import unnamed.RewardHubOpenEvent

object Gartelor {
    /**
     * Stays null until the initializer assigns it. Every public API call reads it once and then
     * works with that controller, so a later `init` only affects calls made after the swap.
     */
    @Volatile internal var instance: GartelorController? = null
    @Volatile private var preferencesStore: GartelorFileStore? = null
    @Volatile private var trackingEventsStore: GartelorTrackingEventsStore? = null
    /**
     * `SupervisorJob` keeps the scope alive after one `init` fails, so later `init` calls can
     * still launch. The handler reads the `logger` field when the failure happens, so it uses
     * whatever logger has been set by then.
     */
    internal var initScope: CoroutineScope =
        CoroutineScope(
            SupervisorJob() +
                Dispatchers.Default +
                CoroutineExceptionHandler { _, throwable ->
                    logger.error("Gartelor.Lifecycle", "Unhandled exception during SDK initialization: $throwable")
                },
        )
    internal val initMutex = Mutex()
    const val MIN_SUPPORTED_SDK_INT: Int = 25
    /**
     * Read once when the object is first used. It is an internal var, so module code can set a
     * different value to compare with `MIN_SUPPORTED_SDK_INT`.
     */
    internal var currentSdkInt: Int = Build.VERSION.SDK_INT

    /**
     * Only module code can assign this. Until it does, warnings from `getInstanceOrReportError`
     * and the stores go to the no-op logger, even if a logger was passed to `init`.
     */
    @Volatile
    var logger: GartelorLogger = GartelorLogger.Companion.noOp
        internal set

    // Logs the keys whose values exceed 250 UTF-8 bytes and are dropped from the linking link
    internal fun warnAboutOversizedMeta(
        config: GartelorConfig,
        logger: GartelorLogger,
    ) {
        // Each pair holds a key and a (something, value) pair. Null values are skipped. Size is
        // counted in UTF-8 bytes, not characters, so 130 two-byte characters (260 bytes) are
        // reported. This method only logs: the dropping happens wherever the link is built.
        val oversize =
            (LinkingLinkParams.baseParams + LinkingLinkParams.configParams(config))
                .mapNotNull { pair ->
                    pair.second.second?.takeIf { it.toByteArray(Charsets.UTF_8).size > 250 }?.let { pair.first }
                }
        if (oversize.isEmpty()) return
        logger.warning(
            "Gartelor.Lifecycle",
            "Dropped from the linking link - over 250 UTF-8 bytes: ${oversize.joinToString(", ")}",
        )
    }

    @Volatile var onStatusChanged: (GartelorStatus) -> Unit = {}
    @GartelorInternalSdkApi
    @Volatile var onRawReasonChanged: (GartelorStatus) -> Unit = {}
    @Volatile var onLinkCompleted: (String) -> Unit = {}
    @Volatile var onLinkCancelled: () -> Unit = {}
    @Volatile var onLinkFailed: (GartelorError) -> Unit = {}
    @Volatile var onNotifications: (List<GartelorNotification>) -> Unit = {}
    /**
     * Its identity is the marker for "no host handler". Assigning this same instance back to
     * `onInGameRewardGrantRequested` makes grants count as unhandled again.
     */
    internal val defaultOnInGameRewardGrantRequested: (GartelorInGameRewardGrant) -> Unit = {}
    @Volatile
    var onInGameRewardGrantRequested: (GartelorInGameRewardGrant) -> Unit =
        defaultOnInGameRewardGrantRequested
    @Volatile var onProgressUpdated: (GartelorProgress?) -> Unit = {}
    @Volatile var onTaskCompleted: (GartelorTaskCompletion) -> Unit = {}
    @Volatile var onBalanceChanged: (GartelorBalanceChange) -> Unit = {}
    @Volatile var onError: (GartelorError) -> Unit = {}
    @Volatile var onScreenPresented: (GartelorScreen) -> Unit = {}
    @Volatile var onScreenDismissed: (GartelorScreen, GartelorInAppScreenResult) -> Unit = { _, _ -> }

    /**
     * Null both before initialization and when the config has no account id.
     */
    internal val currentAccountId: String?
        get() = instance?.config?.accountId

    /**
     * Reports `NotInitialized` until the initializer has set `instance`.
     */
    val status: GartelorStatus
        get() = instance?.status?.value ?: GartelorStatus.NotInitialized

    val progress: GartelorProgress?
        get() = instance?.progressHolder?.progress

    /**
     * Fire-and-forget: this returns before initialization finishes, and failures reach only the
     * scope's exception handler, not the caller.
     */
    fun init(
        context: Context,
        config: GartelorConfig,
        logger: GartelorLogger = GartelorLogger.Companion.noOp,
    ) {
        initScope.launch {
            // Concurrent init calls run one at a time (the initializer holds initMutex), and the
            // last one to get the lock replaces instance.
            GartelorSdkInitializer(logger, config, context).initialize()
        }
    }

    /**
     * Defaults to the popup placement. When uninitialized, it reports the problem through
     * `onError` and returns instead of throwing.
     */
    public suspend fun startLinking(
        context: Context,
        placementType: GartelorPlacementType = GartelorPlacementType.POPUP,
    ) {
        val controller = getInstanceOrReportError() ?: return
        controller.startLinking(context, placementType)
    }

    public suspend fun engage(context: Context) {
        val controller = getInstanceOrReportError() ?: return
        // Status is read once here. `Eligible` starts linking with the reward-hub placement,
        // `Linked` opens the reward hub, and any other state only logs at debug level without
        // calling `onError`.
        when (val status = controller.status.value) {
            is GartelorStatus.Eligible -> controller.startLinking(context, GartelorPlacementType.REWARD_HUB)
            is GartelorStatus.Linked ->
                controller.openInAppScreen(
                    context,
                    GartelorScreen.REWARD_HUB,
                    setOf(GartelorStatus.Linked::class),
                    RewardHubUrl,
                    RewardHubOpenEvent,
                    RewardHubCloseEvent,
                )
            else ->
                controller.logger.debug(
                    "Gartelor.WebView",
                    "engage called but current status is ${status::class.simpleName} - no-op",
                )
        }
    }

    public suspend fun showOffer(context: Context) {
        val controller = getInstanceOrReportError() ?: return
        // No status check happens here. The controller receives the set of allowed states (only
        // `Linked`) and decides what to do in any other state.
        controller.openInAppScreen(
            context,
            GartelorScreen.OFFER,
            setOf(GartelorStatus.Linked::class),
            OfferUrl,
            OfferOpenEvent,
            OfferCloseEvent,
        )
    }

    public suspend fun showRewardHub(context: Context) {
        val controller = getInstanceOrReportError() ?: return
        controller.openInAppScreen(
            context,
            GartelorScreen.REWARD_HUB,
            setOf(GartelorStatus.Linked::class),
            RewardHubUrl,
            RewardHubOpenEvent,
            RewardHubCloseEvent,
        )
    }

    /**
     * Like the polling calls below, this forwards directly to the controller once an instance
     * exists.
     */
    public suspend fun fetchNotifications() {
        val controller = getInstanceOrReportError() ?: return
        controller.fetchNotifications()
    }

    public suspend fun startNotificationPolling() {
        val controller = getInstanceOrReportError() ?: return
        controller.startNotificationPolling()
    }

    public suspend fun stopNotificationPolling() {
        val controller = getInstanceOrReportError() ?: return
        controller.stopNotificationPolling()
    }

    @GartelorInternalSdkApi
    public suspend fun trackEvent(event: GartelorTrackingEventType) {
        val controller = getInstanceOrReportError() ?: return
        // Events are dropped silently while disabled. Unlike the uninitialized case, no `onError`
        // is fired.
        if (controller.status.value is GartelorStatus.Disabled) return

        // `when` is used as an expression, so it must cover every event type. A new event type
        // will not compile until it gets a branch here.
        val properties =
            when (event) {
                is GartelorTrackingEventType.PromoLoad ->
                    buildJsonObject {
                        put("state", event.state)
                    }
                is GartelorTrackingEventType.PromoClick ->
                    buildJsonObject {
                        put("state", event.state)
                    }
                is GartelorTrackingEventType.NotificationsReceive ->
                    buildJsonObject {
                        putJsonArray("notification_ids") {
                            event.notificationIds.forEach { add(it) }
                        }
                    }
                is GartelorTrackingEventType.NotificationsShow ->
                    buildJsonObject {
                        putJsonArray("notification_ids") {
                            event.notificationIds.forEach { add(it) }
                        }
                    }
                is GartelorTrackingEventType.NotificationClick ->
                    buildJsonObject {
                        put("notification_id", event.notificationId)
                    }
                is GartelorTrackingEventType.InGameRewardGrantDelivered ->
                    buildJsonObject {
                        put("grant_id", event.grantId)
                    }
                // Popup events carry no data, only an empty JSON object.
                GartelorTrackingEventType.PopupShow,
                GartelorTrackingEventType.PopupDismiss,
                -> buildJsonObject {}
                GartelorTrackingEventType.PopupCtaClick -> buildJsonObject {}
            }

        // The event's `type` string is the event name. `properties` holds only the fields built
        // above.
        controller.eventTracker.track(event.type, properties)
    }

    suspend fun trackPopupShow() = trackEvent(GartelorTrackingEventType.PopupShow)

    suspend fun trackPopupDismiss() = trackEvent(GartelorTrackingEventType.PopupDismiss)

    suspend fun trackPopupCtaClick() = trackEvent(GartelorTrackingEventType.PopupCtaClick)

    suspend fun trackPromoLoad(state: String) = trackEvent(GartelorTrackingEventType.PromoLoad(state))

    /**
     * Converts the enum-like `PromoState` to its string value. `trackPromoLoad` instead takes the
     * raw string from the caller.
     */
    suspend fun trackPromoClick(state: PromoState) = trackEvent(GartelorTrackingEventType.PromoClick(state.value))

    /** The game names its notifications by campaign id: those are the ids that are tracked. */
    suspend fun trackNotificationsShow(campaignIds: List<String>, creativeIds: List<String>) =
        trackEvent(GartelorTrackingEventType.NotificationsShow(campaignIds))

    /**
     * The campaign id is sent under the `notification_id` key.
     */
    suspend fun trackNotificationClick(campaignId: String) =
        trackEvent(GartelorTrackingEventType.NotificationClick(campaignId))

    suspend fun trackInGameRewardGrantDelivered(grantId: String) =
        trackEvent(GartelorTrackingEventType.InGameRewardGrantDelivered(grantId))

    /**
     * All `invoke*` helpers return the `Result` from `dispatch`. A failure means the host callback
     * threw, and internal callers decide whether to act on it.
     */
    internal suspend fun invokeOnBalanceChanged(balanceChange: GartelorBalanceChange): Result<Unit> =
        dispatch { onBalanceChanged(balanceChange) }

    internal suspend fun invokeOnError(error: GartelorError): Result<Unit> =
        dispatch { onError(error) }

    /**
     * Starts as the default so the comparison fails if `dispatch` never ran the block.
     */
    internal suspend fun invokeOnInGameRewardGrantRequested(grant: GartelorInGameRewardGrant): Boolean {
        var invokedHandler: (GartelorInGameRewardGrant) -> Unit = defaultOnInGameRewardGrantRequested
        val result = dispatch {
            // The field is read once, inside the main-thread block, so the handler that was called
            // is the same one compared afterwards, even if the host reassigns the field meanwhile.
            val handler = onInGameRewardGrantRequested
            invokedHandler = handler
            handler(grant)
        }
        // The grant counts as handled only when a handler other than the default was invoked and
        // returned without throwing
        return result.isSuccess && invokedHandler !== defaultOnInGameRewardGrantRequested
    }

    internal suspend fun invokeOnLinkCancelled(): Result<Unit> =
        dispatch { onLinkCancelled() }

    internal suspend fun invokeOnLinkCompleted(accountId: String): Result<Unit> =
        dispatch { onLinkCompleted(accountId) }

    internal suspend fun invokeOnLinkFailed(error: GartelorError): Result<Unit> =
        dispatch { onLinkFailed(error) }

    internal suspend fun invokeOnNotifications(notifications: List<GartelorNotification>): Result<Unit> =
        dispatch { onNotifications(notifications) }

    internal suspend fun invokeOnProgressUpdated(progress: GartelorProgress?): Result<Unit> =
        dispatch { onProgressUpdated(progress) }

    internal suspend fun invokeOnRawReasonChanged(reason: GartelorStatus): Result<Unit> =
        dispatch { onRawReasonChanged(reason) }

    internal suspend fun invokeOnScreenDismissed(
        screen: GartelorScreen,
        result: GartelorInAppScreenResult,
    ): Result<Unit> =
        dispatch { onScreenDismissed(screen, result) }

    internal suspend fun invokeOnScreenPresented(screen: GartelorScreen): Result<Unit> =
        dispatch { onScreenPresented(screen) }

    internal suspend fun invokeOnStatusChanged(status: GartelorStatus): Result<Unit> =
        dispatch { onStatusChanged(status) }

    internal suspend fun invokeOnTaskCompleted(task: GartelorTaskCompletion): Result<Unit> =
        dispatch { onTaskCompleted(task) }

    /**
     * After the first call, the cached store is returned and `context` is ignored. Both files sit
     * under `filesDir/datastore`, and the logger current at creation is captured.
     */
    internal fun getOrCreateSdkPreferencesStore(context: Context): GartelorFileStore =
        preferencesStore ?: run {
            GartelorFileStore(
                File(context.filesDir, "datastore/link_sdk_preferences.json"),
                File(context.filesDir, "datastore/link_sdk_preferences.preferences_pb"),
                logger,
            ).also {
                preferencesStore = it
            }
        }

    /**
     * Unlike the preferences store, this file is placed under `dataDir`, not `filesDir`. As above,
     * only the first call's context and logger are used.
     */
    internal fun getOrCreateTrackingEventsStore(context: Context): GartelorTrackingEventsStore =
        trackingEventsStore ?: run {
            GartelorTrackingEventsStore(
                context.dataDir.resolve("datastore/tracking_events.json"),
                logger,
            ).also {
                trackingEventsStore = it
            }
        }

    /**
     * Every host callback runs on `Dispatchers.Main`. `runCatching` keeps a throwing callback from
     * crashing the SDK coroutine that fired it and returns the exception as a failed `Result`.
     */
    private suspend fun dispatch(action: () -> Unit): Result<Unit> =
        withContext(Dispatchers.Main) { runCatching { action() } }

    /**
     * Uninitialized calls log a warning, notify the host through `onError` on the main thread, and
     * return null, so each public method exits early without throwing.
     */
    private suspend fun getInstanceOrReportError(): GartelorController? {
        instance?.let { return it }
        logger.warning("Gartelor.Lifecycle", "SDK API called before init()")
        invokeOnError(GartelorError.InvalidState("Operation not allowed: Gartelor not initialized"))
        return null
    }
}
