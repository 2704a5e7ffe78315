/*
 * Acts as a singleton facade that holds the SDK runtime in a nullable volatile field and routes
 * every public call through requireCore. Before the runtime is published, that call logs, reports
 * an error and returns null, so the public method does nothing. Once the runtime is present, calls
 * pass to it with screen-specific placement, status and availability objects, or build tracking
 * payloads per event type. Host callbacks live in volatile properties; the internal invokeOn
 * wrappers run them on the main dispatcher and turn thrown exceptions into a failed Result. The
 * two backing stores are created on first request and cached.
 */
package co.gartelor.link.api

import android.content.Context
import android.os.Build
import co.gartelor.sdk.api.Gartelor
import co.gartelor.sdk.api.GartelorError as GartelorLinkError
import co.gartelor.sdk.api.GartelorLogger
import co.gartelor.sdk.api.GartelorSdkInitializer
import co.gartelor.sdk.api.GartelorStatus as Status
import co.gartelor.sdk.api.GartelorTrackingEventType as TrackingEventType
import co.gartelor.sdk.api.debug
import co.gartelor.sdk.api.error
import co.gartelor.sdk.api.warning
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import unnamed.Core
import unnamed.NotificationIdsRequest
import unnamed.OfferInternalStatus
import unnamed.OfferPlacement
import unnamed.OfferScreenAvailability
import unnamed.RewardHubInternalStatus
import unnamed.RewardHubPlacement
import unnamed.RewardHubScreenAvailability
import unnamed.SdkPreferencesStore
import unnamed.TrackingEventsStore

/**
 * Entry point of the GartelorLink SDK.
 *
 * Host callbacks are stored in the `on…` properties; the SDK invokes them
 * on Dispatchers.Main.
 */
object GartelorLink {
    /** Lowest Android API level the SDK supports. */
    internal const val MIN_SUPPORTED_SDK_INT: Int = 25

    /** The SDK runtime, or null until initialization has published it. */
    private val core: Core? get() = Gartelor.instance

    @Volatile private var sdkPreferencesStore: SdkPreferencesStore? = null

    /**
     * Created on first call to getOrCreateTrackingEventsStore and reused afterwards, like the
     * preferences store.
     */
    @Volatile private var trackingEventsStore: TrackingEventsStore? = null

    /** Scope that runs [init]; failures are logged instead of crashing the host. */
    internal var initScope: CoroutineScope =
        CoroutineScope(
            SupervisorJob() +
                Dispatchers.Default +
                CoroutineExceptionHandler { _, throwable ->
                    logger.error(
                        "GartelorLink.Lifecycle",
                        "Unhandled exception during SDK initialization: $throwable",
                    )
                },
        )

    private val initMutex = Mutex()

    /** The `Build.VERSION.SDK_INT` the SDK sees. */
    internal var currentSdkInt: Int = Build.VERSION.SDK_INT

    /**
     * Read by initScope's exception handler and by requireCore. It defaults to noOp, so nothing is
     * logged until it is replaced, and only this object can assign it.
     */
    var logger: GartelorLogger by Gartelor::logger
        private set

    // region SDK callbacks

    var onStatusChanged: (Status) -> Unit by Gartelor::onStatusChanged

    /**
     * Receives the raw NotAvailable status through invokeOnNotAvailableRawReasonChanged. The empty
     * default lambda makes an unset callback a silent no-op, as with every callback here.
     */
    @InternalSdkApi
    @Volatile
    var onNotAvailableRawReasonChanged: (Status.NotAvailable) -> Unit = {}
        set(value) {
            field = value
            // The SDK tells of a raw-reason drift through Gartelor's callback; this front hears the NotAvailable ones.
            Gartelor.onRawReasonChanged = { status -> if (status is Status.NotAvailable) value(status) }
        }

    /**
     * Fired through invokeOnScreenAvailabilityChanged with the new availability value.
     */
    @Volatile
    var onScreenAvailabilityChanged: (ScreenAvailability) -> Unit = {}

    /**
     * Fired through invokeOnLinkCompleted with the linked account id.
     */
    var onLinkCompleted: (accountId: String) -> Unit by Gartelor::onLinkCompleted

    var onLinkCancelled: () -> Unit by Gartelor::onLinkCancelled

    /**
     * Fired through invokeOnLinkFailed with the error that ended the link flow.
     */
    var onLinkFailed: (error: GartelorLinkError) -> Unit by Gartelor::onLinkFailed

    /**
     * Fired through invokeOnNotifications with the whole batch in one call.
     */
    var onNotifications: (notifications: List<LinkNotification>) -> Unit by Gartelor::onNotifications

    var onInGameRewardGrantRequested: (grant: InGameRewardGrant) -> Unit by Gartelor::onInGameRewardGrantRequested

    /**
     * Invoked through invokeOnError and also straight from requireCore when a public call arrives
     * before the runtime is published.
     */
    var onError: (error: GartelorLinkError) -> Unit by Gartelor::onError

    var onScreenPresented: (screenType: InAppScreenType) -> Unit by Gartelor::onScreenPresented

    /**
     * The default ignores both arguments, so a host that never assigns it is unaffected.
     */
    var onScreenDismissed: (screenType: InAppScreenType, result: InAppScreenResult) -> Unit by Gartelor::onScreenDismissed

    // endregion

    // region internal accessors

    /** Account id from the active config, or null when the SDK is not initialized. */
    internal val currentAccountId: String?
        get() = core?.config?.accountId

    // endregion

    // region public API surface

    /**
     * The current screen availability; a default [ScreenAvailability] when the
     * SDK is not initialized.
     */
    val screenAvailability: ScreenAvailability
        get() = core?.state?.screenAvailability() ?: ScreenAvailability()

    /** The current SDK status; [Status.NotInitialized] before [init]. */
    @InternalSdkApi
    val status: Status
        get() = core?.state?.status ?: Status.NotInitialized

    /** Starts SDK initialization on [initScope] and returns immediately. */
    fun init(
        context: Context,
        config: Config,
        logger: GartelorLogger = GartelorLogger.Companion.noOp,
    ) {
        // launch returns at once; a thrown exception reaches the scope's handler and is logged.
        // Because the scope uses a SupervisorJob, a failed child does not cancel the scope, so
        // later init calls can still launch.
        initScope.launch { GartelorSdkInitializer(logger, config, context).initialize() }
    }

    /**
     * Starts linking when the user is eligible, shows the reward hub when the
     * account is linked, and does nothing otherwise.
     */
    suspend fun engage(context: Context) {
        // A null here means requireCore has already logged and reported InvalidState, so the early
        // return makes engage a no-op.
        val current = requireCore() ?: return
        // The status is read once, so the chosen branch and the debug message use the same
        // snapshot. For example, Eligible starts linking with the REWARD_HUB placement instead of
        // the POPUP default, Linked opens the reward hub, and any other status is only logged.
        when (val status = current.state.status) {
            is Status.Eligible -> current.startLinking(context, PlacementType.REWARD_HUB)
            is Status.Linked ->
                current.showScreen(
                    context,
                    InAppScreenType.REWARD_HUB,
                    setOf(Status.Linked::class),
                    RewardHubPlacement,
                    RewardHubInternalStatus,
                    RewardHubScreenAvailability,
                )
            else ->
                current.logger.debug(
                    "GartelorLink.WebView",
                    "engage called but current status is ${status::class.simpleName} - no-op",
                )
        }
    }

    /** Shows the [InAppScreenType.REWARD_HUB] screen; requires a linked account. */
    suspend fun showRewardHub(context: Context) {
        val current = requireCore() ?: return
        // The same class set that engage passes for its Linked branch, so both paths hand
        // showScreen identical arguments.
        val requiredStatus = setOf(Status.Linked::class)
        current.showScreen(
            context,
            InAppScreenType.REWARD_HUB,
            requiredStatus,
            RewardHubPlacement,
            RewardHubInternalStatus,
            RewardHubScreenAvailability,
        )
    }

    /** Shows the [InAppScreenType.OFFER] screen; requires a linked account. */
    suspend fun showOffer(context: Context) {
        // Follows showRewardHub step for step, swapping in the OFFER screen type and the Offer
        // placement, status and availability objects.
        val current = requireCore() ?: return
        val requiredStatus = setOf(Status.Linked::class)
        current.showScreen(
            context,
            InAppScreenType.OFFER,
            requiredStatus,
            OfferPlacement,
            OfferInternalStatus,
            OfferScreenAvailability,
        )
    }

    /** Begins the link flow for the given placement. */
    suspend fun startLinking(
        context: Context,
        placementType: PlacementType = PlacementType.POPUP,
    ) {
        // Callers that omit placementType get POPUP, whereas engage passes REWARD_HUB.
        val current = requireCore() ?: return
        current.startLinking(context, placementType)
    }

    suspend fun fetchNotifications() {
        // The safe call makes the method a no-op when requireCore returns null after reporting the
        // error.
        val current = requireCore()
        current?.fetchNotifications()
    }

    /** Starts the periodic notification polling. No-op if the SDK is not initialized. */
    suspend fun startNotificationPolling() {
        requireCore()?.startNotificationPolling()
    }

    /** Stops the periodic notification polling. No-op if the SDK is not initialized. */
    suspend fun stopNotificationPolling() {
        requireCore()?.stopNotificationPolling()
    }

    /** Emits a tracking event; skipped while the SDK status is [Status.Disabled]. */
    @InternalSdkApi
    suspend fun trackEvent(
        event: TrackingEventType,
    ) {
        val current = requireCore() ?: return
        // This check comes after requireCore, so an uninitialized SDK still reports InvalidState
        // while a Disabled one returns silently.
        if (current.state.status is Status.Disabled) return
        // This when is used as an expression with no else branch, so the compiler requires every
        // event type to be covered. Adding a new event type forces a new branch here.
        val props: JsonObject =
            when (event) {
                is TrackingEventType.PromoLoad ->
                    buildJsonObject {
                        // PromoLoad stores its state as is, while PromoClick below stores
                        // state.value.
                        put("state", event.state)
                    }

                is TrackingEventType.PromoClick ->
                    buildJsonObject {
                        put("state", event.state)
                    }

                is TrackingEventType.NotificationsReceive -> {
                    // The ids keep their list order in the array. For example, two ids yield a
                    // two-element notification_ids array, and an empty list yields an empty array
                    // rather than a missing key.
                    val notificationIds = event.notificationIds
                    buildJsonObject {
                        putJsonArray("notification_ids") {
                            notificationIds.forEach { add(it) }
                        }
                    }
                }

                is TrackingEventType.NotificationsShow -> {
                    val notificationIds = event.notificationIds
                    buildJsonObject {
                        putJsonArray("notification_ids") {
                            notificationIds.forEach { add(it) }
                        }
                    }
                }

                is TrackingEventType.NotificationClick ->
                    buildJsonObject { put("notification_id", event.notificationId) }

                is TrackingEventType.InGameRewardGrantDelivered ->
                    buildJsonObject { put("grant_id", event.grantId) }

                // These events carry no data and are sent with an empty props object, {}.
                TrackingEventType.PopupShow,
                TrackingEventType.PopupDismiss,
                TrackingEventType.PopupCtaClick,
                -> buildJsonObject { }
            }
        // event.type is sent together with the props built above, so the props key names must
        // match what the tracker's receiver expects.
        current.tracker.track(event.type, props)
    }

    suspend fun trackPopupShow() = trackEvent(TrackingEventType.PopupShow)

    suspend fun trackPopupDismiss() = trackEvent(TrackingEventType.PopupDismiss)

    suspend fun trackPopupCtaClick() = trackEvent(TrackingEventType.PopupCtaClick)

    suspend fun trackPromoLoad(state: String) = trackEvent(TrackingEventType.PromoLoad(state))

    suspend fun trackPromoClick(state: PromoState) = trackEvent(TrackingEventType.PromoClick(state.value))

    /** The game names its notifications by campaign id, as through Gartelor: those are the ids tracked. */
    suspend fun trackNotificationsShow(ids: NotificationIdsRequest) =
        trackEvent(TrackingEventType.NotificationsShow(ids.campaignIds))

    suspend fun trackNotificationClick(notificationId: String) =
        trackEvent(TrackingEventType.NotificationClick(notificationId))

    // endregion

    // region callback dispatch

    internal suspend fun invokeOnError(error: GartelorLinkError): Result<Unit> =
        dispatch { onError(error) }

    /**
     * Every wrapper returns dispatch's Result, so an exception thrown by a host callback comes
     * back as a failure instead of propagating into the SDK coroutine that fired it.
     */
    internal suspend fun invokeOnInGameRewardGrantRequested(grant: InGameRewardGrant): Result<Unit> =
        dispatch { onInGameRewardGrantRequested(grant) }

    internal suspend fun invokeOnLinkCancelled(): Result<Unit> =
        dispatch { onLinkCancelled() }

    internal suspend fun invokeOnLinkCompleted(accountId: String): Result<Unit> =
        dispatch { onLinkCompleted(accountId) }

    internal suspend fun invokeOnLinkFailed(error: GartelorLinkError): Result<Unit> =
        dispatch { onLinkFailed(error) }

    internal suspend fun invokeOnNotAvailableRawReasonChanged(reason: Status.NotAvailable): Result<Unit> =
        dispatch { onNotAvailableRawReasonChanged(reason) }

    internal suspend fun invokeOnNotifications(notifications: List<LinkNotification>): Result<Unit> =
        dispatch { onNotifications(notifications) }

    internal suspend fun invokeOnScreenAvailabilityChanged(availability: ScreenAvailability): Result<Unit> =
        dispatch { onScreenAvailabilityChanged(availability) }

    internal suspend fun invokeOnScreenDismissed(
        screenType: InAppScreenType,
        result: InAppScreenResult,
    ): Result<Unit> =
        dispatch { onScreenDismissed(screenType, result) }

    internal suspend fun invokeOnScreenPresented(screenType: InAppScreenType): Result<Unit> =
        dispatch { onScreenPresented(screenType) }

    internal suspend fun invokeOnStatusChanged(status: Status): Result<Unit> =
        dispatch { onStatusChanged(status) }

    /** Runs a host callback on Dispatchers.Main, capturing any failure in the result. */
    private suspend fun dispatch(action: () -> Unit): Result<Unit> =
        withContext(Dispatchers.Main) { runCatching { action() } }

    // endregion

    // region stores

    /** Returns the SDK preferences store, creating it on first call. */
    private fun getOrCreateSdkPreferencesStore(context: Context): SdkPreferencesStore {
        // The volatile field is read once into a local, so the null check and the returned value
        // refer to the same instance.
        var store = sdkPreferencesStore
        if (store == null) {
            // Both files sit under context.filesDir in a datastore subdirectory.
            store =
                SdkPreferencesStore(
                    File(context.filesDir, "datastore/link_sdk_preferences.json"),
                    File(context.filesDir, "datastore/link_sdk_preferences.preferences_pb"),
                    logger,
                )
            sdkPreferencesStore = store
        }
        return store
    }

    /** Returns the tracking events store, creating it on first call. */
    private fun getOrCreateTrackingEventsStore(context: Context): TrackingEventsStore {
        var store = trackingEventsStore
        if (store == null) {
            // This path resolves under context.dataDir, not under filesDir as the preferences
            // store does.
            val file = context.dataDir.resolve("datastore/tracking_events.json")
            store = TrackingEventsStore(file, logger)
            trackingEventsStore = store
        }
        return store
    }

    // endregion

    /**
     * Returns the SDK runtime, or logs a warning and reports
     * [GartelorLinkError.InvalidState] through [onError] when [init] has not
     * completed yet.
     */
    private suspend fun requireCore(): Core? {
        // Copies the volatile field once, so the null check and the return agree even if init
        // publishes the runtime in between.
        val current = core
        if (current == null) {
            logger.warning("GartelorLink.Lifecycle", "SDK API called before init()")
            // Reported through dispatch, on the main thread, then null is returned for the caller
            // to stop.
            invokeOnError(GartelorLinkError.InvalidState("Operation not allowed: GartelorLink not initialized"))
        }
        return current
    }
}
