/*
 * Coordinates one SDK instance. initialize fetches the config and applies the disabled features
 * and identifier settings. It then collects the device state, which rebuilds the request and
 * forwarded headers, resolves the first status, tracks a session start, and launches the
 * identifier refresh retries and a delayed compatibility check. Each public operation (linking,
 * in-app screens, notification polling) reads the SdkState in `status` to decide whether to act,
 * stay silent or report an error. Status fetches are serialized by statusLock, while
 * withStatusLock guards writes with linkingLock. Linking hands the URL to a listed app, the system
 * browser or a WebView dialog. shutdown tears all of this down and cancels scope last.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import co.gartelor.sdk.api.Gartelor
import co.gartelor.sdk.api.GartelorConfig
import co.gartelor.sdk.api.GartelorError
import co.gartelor.sdk.api.GartelorFeature
import co.gartelor.sdk.api.GartelorInAppScreenResult
import co.gartelor.sdk.api.GartelorLogLevel
import co.gartelor.sdk.api.GartelorLogger
import co.gartelor.sdk.api.GartelorNotAvailableReason
import co.gartelor.sdk.api.GartelorPlacementType
import co.gartelor.sdk.api.GartelorScreen
import co.gartelor.sdk.api.GartelorStatus
import co.gartelor.sdk.api.debug
import co.gartelor.sdk.api.error
import co.gartelor.sdk.api.info
import co.gartelor.sdk.api.verbose
import co.gartelor.sdk.api.warning
import com.safedk.android.utils.Logger
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The context parameter is not kept as a property. It is captured by headersFor and by the
 * observer's orientation callback, and it is used once in init. initialDeviceState only seeds
 * forwardedHeadersMap and initialAlid; deviceState stays null until the first updateDeviceState.
 */
class GartelorController(
    context: Context,
    val scope: CoroutineScope,
    val config: GartelorConfig,
    val configFetcher: ConfigRepository,
    val statusFetcher: StatusRepository,
    val notificationPoller: NotificationPoller,
    val eventTracker: EventTracker,
    val progressHolder: ProgressStore,
    val headerBuilder: HeaderBuilder,
    val identifierCollector: IdentifierCollector,
    val attributionStore: AttributionStore,
    val networkClient: NetworkClient,
    initialDeviceState: DeviceState,
    val logger: GartelorLogger,
) {
    /**
     * Stays null until initialize stores the server's settings, and initialize clears it again
     * when it starts. refreshIdentifiers compares it by identity to spot a replacement made while
     * a refresh was running.
     */
    @Volatile
    var identifierSettings: IdentifierSettings? = null

    /**
     * Assigned in initialize's finally block, and cancelled both by the next initialize and by
     * shutdown.
     */
    var identifierRefreshJob: Job? = null

    /**
     * Holds the delayed checkSdkCompatibility job. initialize and shutdown cancel it, which ends
     * the 30 s wait early.
     */
    @Volatile
    var compatibilityCheckJob: Job? = null

    @Volatile
    var newestStamp: String? = null

    @Volatile
    var pendingLinkedAt: String? = null

    /**
     * Null until initialize collects identifiers. While it is null, refreshIdentifiers and
     * canRefreshIdentifiers both return false.
     */
    @Volatile
    var deviceState: DeviceState? = null

    /**
     * This same tracker is handed to the presenter and registered for Activity lifecycle callbacks
     * in init. findHostActivity reads its resumed Activity as a fallback.
     */
    val activityTracker = ActivityTracker(logger)
    val screenPresenter = WebViewPresenter(logger, activityTracker)
    /**
     * Its packageNames are replaced from the server config in initialize. startLinking tries them
     * in order for the app_or_webview strategy.
     */
    val linkingApps = LinkingApps(logger)

    /**
     * Starts as NotInitialized. Most methods read it without a lock. Where both the status and the
     * linking URL are needed, they first copy it to a local so both come from one state.
     */
    @Volatile
    var status: SdkState = SdkState(GartelorStatus.NotInitialized)

    /** Builds the request headers for a device state and a set of disabled features. */
    val headersFor: (DeviceState, Set<GartelorFeature>) -> Map<String, String> = { state, features ->
        headerBuilder.buildHeaders(context, state, features)
    }

    /**
     * Starts from the app's config. initialize replaces it with the server's parsed list before
     * updateDeviceState, so the headers reflect it.
     */
    @Volatile
    var disabledFeatures: Set<GartelorFeature> = config.disabledFeatures

    /** The headers that may be forwarded to in-app screens. */
    @Volatile
    var forwardedHeadersMap: LinkedHashMap<String, String> =
        headersFor(initialDeviceState, config.disabledFeatures).filterTo(LinkedHashMap()) { it.key in forwardedHeaders }

    /**
     * Taken once from the initial state. initialize hands it to the collector only when ALID
     * settings are enabled; otherwise it passes null.
     */
    val initialAlid = initialDeviceState.alid
    /**
     * Serializes status resolution (resolveStatus) and the post-linking check
     * (handleReturnFromLinking). It is a different Mutex from linkingLock, so applyStatus can take
     * linkingLock while this one is held without deadlocking.
     */
    val statusLock = Mutex()
    /**
     * initialize sets this for its whole run and clears it in finally, so refreshIdentifiers
     * declines to work while initialization is in progress.
     */
    val shuttingDown = AtomicBoolean(false)
    /**
     * Set when linking is handed to an app or browser outside the SDK. The observer's second
     * callback clears it with getAndSet, so each hand-off triggers at most one
     * handleReturnFromLinking. While it is set, refreshIdentifiers skips status resolution.
     */
    val linkingOpened = AtomicBoolean(false)

    /**
     * The observer gets four callbacks: a session-state handler, the return-from-linking check,
     * the session start and the WebView status sync. When each one fires is decided by the
     * observer.
     */
    val appLifecycleObserver = AppLifecycleObserver(
        context,
        scope,
        { state: String ->
            val orientation =
                if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"
            // The state string is mapped to its index in SESSION_STATES, so "foreground" gives 2
            // and "background" gives 0. A string not in the list gives -1.
            LifecycleEventHandler(this, SESSION_STATES.indexOf(state)).run(orientation)
        },
        { if (linkingOpened.getAndSet(false)) handleReturnFromLinking(this) },
        { sendSessionStart() },
        { syncWebViewStatus() },
        logger,
    )

    init {
        // In-app screens fall back to the last resumed Activity, which needs the lifecycle callbacks.
        synchronized(activityTracker) {
            // Registration happens only when the tracker holds no Application. shutdown
            // unregisters it and clears the field under the same lock, so the two never
            // interleave.
            if (activityTracker.application == null) {
                // The safe cast yields null when applicationContext is not an Application.
                // findHostActivity can then only use an Activity found behind the caller's
                // Context.
                val application = context.applicationContext as? Application
                if (application == null) {
                    logger.debug(
                        "Gartelor.Lifecycle",
                        "No Application available - in-app screens rely on the caller's Context",
                    )
                } else {
                    application.registerActivityLifecycleCallbacks(activityTracker)
                    activityTracker.application = application
                }
            }
        }
    }

    val linkingLock = Mutex()

    /**
     * Passed to StatusMapper.toState as the callback for a backend status it cannot map.
     */
    fun logUnsupportedStatus() {
        logger.warning("Gartelor.Lifecycle", "Unsupported status received - ignoring")
    }

    /**
     * Refreshes the device identifiers when the current settings allow it. Returns whether another
     * refresh may follow.
     */
    suspend fun refreshIdentifiers(): Boolean {
        // Before initialize has stored both values this returns false, which also ends
        // refreshIdentifiersWithRetry at once.
        val current = deviceState ?: return false
        val settings = identifierSettings ?: return false
        // A Disabled or Linked status ends refreshing, and so does a running initialize, through
        // shuttingDown.
        if (shuttingDown.get() || status.status is GartelorStatus.Disabled || status.status is GartelorStatus.Linked) {
            return false
        }
        if (!identifierCollector.canRefresh(current, settings)) return false

        // This suspends, so initialize may run meanwhile and swap the state or settings; the
        // identity check below catches that.
        val refreshed = identifierCollector.refresh(current, settings)
        // If initialize replaced the device state or the identifier settings while the refresh ran, the
        // result belongs to stale settings and is dropped. Returning false also ends the retry
        // loop.
        if (deviceState !== current || identifierSettings !== settings) return false
        // The comparison is structural, unlike the identity check above. An unchanged result
        // returns true, so the retry loop tries again after its next delay.
        if (refreshed == current) return true

        // Stores the new state and rebuilds both header maps before the status is fetched again
        // with the new identifiers.
        updateDeviceState(refreshed)
        // This is skipped while a screen shows or an outside linking is pending, because those
        // flows fetch the status themselves when they end. The call waits for statusLock and
        // notifies listeners, but logs transient network errors only as warnings.
        if (screenPresenter.currentScreen == null && !linkingOpened.get()) {
            resolveStatus(false, true, true)
        }
        // Returns whether the refreshed state still allows a refresh, which decides whether the
        // retry loop goes on.
        return identifierCollector.canRefresh(refreshed, settings)
    }

    /** Runs [block] under the status lock, without cancellation. Not re-entrant. */
    suspend fun <T> withStatusLock(block: suspend () -> T): T {
        // StatusLockContext marks a coroutine that already holds the lock. A nested call would
        // otherwise suspend forever on the non-re-entrant Mutex, so it fails fast instead.
        if (coroutineContext[StatusLockContext] != null) {
            throw IllegalStateException("withStatusLock is not re-entrant")
        }
        // The caller's Job becomes the Mutex owner. kotlinx's Mutex throws IllegalStateException
        // when the same owner locks twice.
        val job = coroutineContext[Job]
        return linkingLock.withLock(job) {
            // NonCancellable lets the block finish once the lock is held, even if the caller is
            // cancelled. The marker element is what the re-entrancy check above reads.
            withContext(NonCancellable + StatusLockContext) { block() }
        }
    }

    /**
     * Opens the linking URL for an eligible user, following the configured strategy: the app,
     * the in-app WebView or the system browser.
     */
    suspend fun startLinking(context: Context, placement: GartelorPlacementType) {
        // A disabled SDK reports SdkDisabled here, whereas openInAppScreen stays silent for the
        // same status.
        if (status.status is GartelorStatus.Disabled) {
            Gartelor.invokeOnError(GartelorError.SdkDisabled())
            return
        }

        val configuredStrategy = configFetcher.linkingStrategy()
        // Any other or missing value falls back to system_browser, but the configured value is
        // still tracked. For example, "custom" is tracked as strategy_configured "custom" with
        // strategy "system_browser".
        val strategy = when (configuredStrategy) {
            "system_browser", "webview", "app_or_webview" -> configuredStrategy
            else -> "system_browser"
        }

        // The state is read once, so the Eligible check and linkingUrl come from the same
        // SdkState.
        val current = status
        val currentStatus = current.status
        if (currentStatus !is GartelorStatus.Eligible) {
            val reason = "startLinking requires status Eligible, current status is " + currentStatus::class.simpleName
            logger.debug("Gartelor.Linking", reason)
            Gartelor.invokeOnError(GartelorError.InvalidState("Operation not allowed: $reason"))
            return
        }

        val linkingUrl = current.linkingUrl
        if (linkingUrl == null) {
            val reason = "startLinking called but no linking URL is available"
            logger.debug("Gartelor.Linking", "startLinking called but no linking URL is available")
            // A missing URL is tracked as reason "unknown" and reported through the link-failed
            // callback, not through onError.
            eventTracker.track("link_failed", buildJsonObject { put("reason", "unknown") })
            Gartelor.invokeOnLinkFailed(GartelorError.LinkingError("Account linking failed: $reason"))
            return
        }

        // A fresh click id is made for each call; it is built into the URL and appears in the logs
        // of every route.
        val clickId = UUID.randomUUID()
        val url = LinkUrlBuilder.build(linkingUrl, clickId, LinkParams(placement, ConfigUrlParams.collect(config)), config.accountId)
        val appOrWebView = strategy == "app_or_webview"

        // Try the known linking apps first; 1 means one of them took the URL.
        var routeDetail = 0
        if (appOrWebView) {
            val launcherLogger = linkingApps.logger
            // A parse failure only skips the app attempts. With app_or_webview the flow then falls
            // through to the WebView.
            val uri = try {
                Uri.parse(url)
            } catch (e: Exception) {
                launcherLogger.debug("Gartelor.Linking", "Could not parse the linking URL: $e")
                null
            }
            if (uri != null) {
                // Packages are tried in list order, and the first one whose startActivity does not
                // throw wins. An empty list goes straight to the WebView.
                for (packageName in linkingApps.packageNames) {
                    // A new Intent is built for each package because setPackage changes the Intent
                    // it is called on.
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    val packageIntent = intent.setPackage(packageName)
                    // A package that is not installed or cannot handle the URL makes startActivity
                    // throw ActivityNotFoundException, a RuntimeException, and the loop moves on.
                    val error = try {
                        startActivityWithSafeDk(context, packageIntent)
                        null
                    } catch (e: RuntimeException) {
                        e
                    }
                    if (error == null) {
                        launcherLogger.info("Gartelor.Linking", "Linking opened in $packageName")
                        routeDetail = 1
                        break
                    }
                    launcherLogger.debug("Gartelor.Linking", "$packageName did not take the linking URL ($error)")
                }
            }
        }

        if (routeDetail != 0) {
            logger.info("Gartelor.Linking", "Opening the Freecash app (placement=$placement, clickId=$clickId)")
            // Marking the hand-off makes the next return to the app re-check the status through
            // handleReturnFromLinking.
            linkingOpened.set(true)
            // Tracked as route "app", route_detail "package" and fc_app_installed true.
            trackLinkStarted(this, configuredStrategy, strategy, placement, 1, routeDetail, true)
            return
        }

        // Since strategy is always one of three values, only system_browser reaches this branch.
        // The started and browser-opened events are tracked before the open attempt, so a failed
        // open adds a link_failed event after them.
        if (strategy != "webview" && !appOrWebView) {
            logger.info("Gartelor.Linking", "Opening system browser (placement=$placement, clickId=$clickId)")
            trackLinkStarted(this, configuredStrategy, strategy, placement, 3, 0, null)
            eventTracker.track("link_browser_opened", LinkEvents.BROWSER_OPENED)
            // linkingOpened takes the open result, so a failed open does not trigger a post-return
            // status check.
            linkingOpened.set(openLinkUrl(context, url))
            return
        }

        // Only one in-app screen shows at a time. A second request is only logged, with no error
        // callback.
        if (screenPresenter.currentScreen != null) {
            val screen = GartelorScreen.LINKING
            logger.debug(
                "Gartelor.WebView",
                "$screen requested while another in-app screen is already active - not shown",
            )
            return
        }

        // findHostActivity already reports the error when it finds no Activity, so this only
        // returns.
        val activity = findHostActivity(context, GartelorScreen.LINKING) ?: return
        logger.info("Gartelor.Linking", "Opening WebView (placement=$placement, clickId=$clickId)")
        // With app_or_webview, route_detail "no_app_fallback" and fc_app_installed false record
        // that no listed app took the URL, including when the URI failed to parse. Plain webview
        // tracks both as null.
        trackLinkStarted(
            this, configuredStrategy, strategy, placement, 2,
            if (appOrWebView) 2 else 0,
            if (appOrWebView) false else null,
        )
        // The dismiss callback reports the dismissal before handleScreenResult turns the result
        // into a cancel or failure callback. The third callback re-checks the status after
        // linking. The launcher ids 0 and 1 differ from the 2 and 3 that openInAppScreen passes.
        screenPresenter.show(
            activity,
            GartelorScreen.LINKING,
            url,
            forwardedHeadersMap,
            { notifyScreenShown(this, GartelorScreen.LINKING) },
            { result ->
                onScreenDismissed(this, GartelorScreen.LINKING, result)
                handleScreenResult(result)
            },
            { fetchPostLinkingStatus(); reportPendingLink() },
            PageRequestLauncher(this, 0),
            PageRequestLauncher(this, 1),
        )
    }

    /**
     * Finds the Activity to present [screen] on: the one behind [context], or else the last resumed
     * one. Reports an error when there is none.
     */
    suspend fun findHostActivity(context: Context, screen: GartelorScreen): Activity? {
        // The loop walks the ContextWrapper chain through baseContext until it meets an Activity.
        // A base that is not a wrapper ends the walk with no candidate.
        var current = context
        var candidate: Activity? = null
        while (current is ContextWrapper) {
            if (current is Activity) {
                candidate = current
                break
            }
            current = current.baseContext
        }

        // A found Activity that ActivityUtils.isUsable rejects is dropped, and the tracker
        // fallback is tried instead.
        var activity: Activity? = candidate?.takeIf { ActivityUtils.isUsable(it) }
        if (activity == null) {
            // The fallback is used only while the tracker reports a resumed Activity. A cleared
            // reference or an unusable Activity gives none.
            val fallback = if (activityTracker.isResumed) {
                activityTracker.currentActivity?.get()?.takeIf { ActivityUtils.isUsable(it) }
            } else {
                null
            }
            if (fallback != null) {
                activityTracker.logger.warning(
                    "Gartelor.WebView",
                    "No usable Activity in the supplied Context - falling back to " + fallback.javaClass.name +
                        ". Pass the host Activity (Unity: UnityPlayer.currentActivity) to control where screens open.",
                )
                activity = fallback
            }
        }

        // With no Activity at all this reports InvalidState and returns null, and every caller
        // then returns without showing anything.
        if (activity == null) {
            val message = "$screen needs a foreground Activity: pass the host Activity as the context (Unity: UnityPlayer.currentActivity)"
            logger.error("Gartelor.WebView", message)
            Gartelor.invokeOnError(GartelorError.InvalidState("Operation not allowed: $message"))
        }
        return activity
    }

    /**
     * Opens an in-app WebView [screen] when the current status is one of [allowedStatuses] and
     * [urlProvider] yields a URL. [closeEvent] is tracked once, also when showing fails.
     */
    suspend fun openInAppScreen(
        context: Context,
        screen: GartelorScreen,
        allowedStatuses: Set<KClass<out GartelorStatus>>,
        urlProvider: (SdkState) -> String?,
        openEvent: TrackedEvent,
        closeEvent: TrackedEvent,
    ) {
        // A disabled SDK is a silent no-op here, with no error callback.
        if (status.status is GartelorStatus.Disabled) {
            logger.debug("Gartelor.WebView", "$screen requested but SDK is disabled - no-op")
            return
        }

        val current = status
        val currentStatus = current.status
        // The status class must match exactly. For example, allowedStatuses {Linked::class} with
        // an Eligible status only logs and returns.
        if (currentStatus::class !in allowedStatuses) {
            val allowed = allowedStatuses.joinToString(transform = { it.simpleName.orEmpty() })
            val simpleName = currentStatus::class.simpleName
            logger.debug(
                "Gartelor.WebView",
                "$screen requires status in [$allowed], current status is $simpleName - no-op",
            )
            return
        }

        // The provider sees the whole state snapshot, so it can choose among the URLs it carries.
        // A null result is a logged no-op.
        val baseUrl = urlProvider(current)
        if (baseUrl == null) {
            logger.debug("Gartelor.WebView", "$screen requested but no URL is currently available - no-op")
            return
        }

        if (screenPresenter.currentScreen != null) {
            logger.debug("Gartelor.WebView", "$screen requested while another in-app screen is already active - not shown")
            return
        }

        val activity = findHostActivity(context, screen) ?: return
        // Each opening gets a fresh UUID and the default link parameters, unlike startLinking's
        // placement parameters.
        val url = LinkUrlBuilder.build(baseUrl, UUID.randomUUID(), LinkParamDefaults.NONE, config.accountId)
        // The open event is tracked before show. The close event is handled separately so that it
        // is recorded even when show throws.
        eventTracker.track(openEvent.name, openEvent.payload())

        logger.info("Gartelor.WebView", "Opening $screen WebView")
        // The dismiss callback sets this flag. If show ends without calling it, for instance by
        // throwing or by cancellation, the finally block tracks the close event instead.
        var closeTracked = false
        try {
            screenPresenter.show(
                activity,
                screen,
                url,
                forwardedHeadersMap,
                { notifyScreenShown(this, screen) },
                { result ->
                    closeTracked = true
                    eventTracker.track(closeEvent.name, closeEvent.payload())
                    onScreenDismissed(this, screen, result)
                },
                { refreshStatusAfterClose(screen) },
                PageRequestLauncher(this, 2),
                PageRequestLauncher(this, 3),
            )
        } finally {
            if (!closeTracked) {
                // NonCancellable lets the close event be tracked even while the coroutine is being
                // cancelled.
                withContext(NonCancellable) {
                    eventTracker.track(closeEvent.name, closeEvent.payload())
                }
            }
        }
    }

    /**
     * Opens [url] outside the SDK: first in a non-browser app (API 30+), then in the system
     * browser. Reports a link failure when neither works. Returns whether something opened.
     */
    suspend fun openLinkUrl(context: Context, url: String): Boolean {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        // On API 30 and later, FLAG_ACTIVITY_REQUIRE_NON_BROWSER makes startActivity throw when
        // only browsers could handle the URL. Below that the flag is 0, so the first attempt may
        // already open a browser.
        intent.flags = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER else 0) or
            Intent.FLAG_ACTIVITY_NEW_TASK

        val appError = try {
            startActivityWithSafeDk(context, intent)
            null
        } catch (e: RuntimeException) {
            e
        }
        if (appError == null) return true

        logger.info("Gartelor.Linking", "Freecash app not available ($appError), falling back to system browser")
        // The second Intent lacks the non-browser flag, so any browser may take it.
        val browserIntent = Intent(Intent.ACTION_VIEW, uri)
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE)
        browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val browserError = try {
            startActivityWithSafeDk(context, browserIntent)
            null
        } catch (e: RuntimeException) {
            e
        }
        if (browserError == null) return true

        // Only when both attempts threw does this track link_failed with browser_open_failed and
        // call the link-failed callback; the result is then false.
        logger.error("Gartelor.Linking", "No app could open the linking URL: $browserError")
        eventTracker.track("link_failed", buildJsonObject { put("reason", "browser_open_failed") })
        Gartelor.invokeOnLinkFailed(GartelorError.LinkingError("Account linking failed: the linking URL could not be opened"))
        return false
    }

    /** Turns the result of the linking WebView into a link-cancelled or link-failed callback. */
    suspend fun handleScreenResult(result: GartelorInAppScreenResult) {
        // Results are ignored once scope is cancelled, after shutdown, or once the status is
        // already Linked, since a dismissal after a successful link is no failure. Completed never
        // reaches the when below.
        if (!scope.isActive || status.status is GartelorStatus.Linked || result is GartelorInAppScreenResult.Completed) return

        when (result) {
            is GartelorInAppScreenResult.Cancelled -> {
                eventTracker.track("link_failed", buildJsonObject { put("reason", "user_cancelled") })
                Gartelor.invokeOnLinkCancelled()
            }

            is GartelorInAppScreenResult.Failed -> {
                eventTracker.track("link_failed", buildJsonObject { put("reason", "load_failed") })
                Gartelor.invokeOnLinkFailed(
                    GartelorError.LinkingError("Account linking failed: " + result.reason)
                )
            }

            else -> Unit
        }
    }

    /** Re-reads the status after an in-app screen closed. */
    suspend fun refreshStatusAfterClose(screen: GartelorScreen) {
        // The decoded backend message, when there is one, replaces the state's own message inside
        // applyStatus.
        val result = statusFetcher.fetchStatus()
        result.onSuccess { response ->
            applyStatus(
                StatusMapper.toState(response, ::logUnsupportedStatus),
                true,
                response.message()?.let { MessageDecoder.decode(it) },
            )
            logger.info("Gartelor.WebView", "$screen closed, status refreshed: ${status.status}")
        }

        val error = result.exceptionOrNull()
        if (error != null) {
            // A transient network failure is only logged as a warning. Every other failure is also
            // reported through onError.
            val transient = error is TransientNetworkError
            logger.log(
                if (transient) GartelorLogLevel.WARNING else GartelorLogLevel.ERROR,
                "Gartelor.WebView",
                "$screen closed, status refresh failed: $error",
            )
            if (!transient) {
                Gartelor.invokeOnError(ErrorUtils.toGartelorError(error))
            }
        }
    }

    /**
     * Fetches the status and applies it. A transient network failure is only a warning unless
     * [reportNetworkErrors] is set.
     */
    suspend fun fetchAndApplyStatus(
        successLabel: String,
        failureLabel: String,
        reportNetworkErrors: Boolean,
        notify: Boolean,
    ) {
        // Shares its success path with refreshStatusAfterClose but takes its labels and notify
        // flag from the caller.
        val result = statusFetcher.fetchStatus()
        result.onSuccess { response ->
            applyStatus(
                StatusMapper.toState(response, ::logUnsupportedStatus),
                notify,
                response.message()?.let { MessageDecoder.decode(it) },
            )
            logger.info("Gartelor.Linking", "$successLabel: ${status.status}")
        }

        val error = result.exceptionOrNull()
        if (error != null) {
            // With reportNetworkErrors set, a TransientNetworkError is logged as an error and
            // reported; unset, it is only a warning. Other errors are always reported.
            val transient = error is TransientNetworkError && !reportNetworkErrors
            logger.log(
                if (transient) GartelorLogLevel.WARNING else GartelorLogLevel.ERROR,
                "Gartelor.Linking",
                "$failureLabel: $error",
            )
            if (!transient) {
                Gartelor.invokeOnError(ErrorUtils.toGartelorError(error))
            }
        }
    }

    /** Disables the SDK after a failed config fetch. */
    suspend fun handleConfigFailure(error: Throwable) {
        // Returning early when already Disabled keeps a repeated failure from reporting or
        // tracking twice.
        if (status.status is GartelorStatus.Disabled) return

        // The disable event is enqueued before eventTracker.stop below, while the tracker still
        // accepts events.
        reportConfigFailure(error)
        logger.error("Gartelor.Lifecycle", "Config fetch failed - killswitch activated: $error")
        // With notify false no status-changed callback fires; listeners learn of it from the
        // SdkDisabled error instead.
        applyStatus(SdkState(GartelorStatus.Disabled), false, null)
        notificationPoller.stopPolling()
        eventTracker.stop()
        Gartelor.invokeOnError(GartelorError.SdkDisabled())
    }

    /** After a delay, reports which of the known SDKs in [sdks] are present in the app. */
    suspend fun checkSdkCompatibility(sdks: Map<String, String>) {
        // The check waits 30 s first; a cancellation by initialize or shutdown during the wait
        // ends it.
        delay(30000L)

        // Nothing is reported if the SDK became disabled, or was never initialized, during the
        // wait.
        if (status.status !is GartelorStatus.Disabled && status.status !is GartelorStatus.NotInitialized) {
            // Class.forName with initialize false loads the class without running its static
            // initializers. The names whose class loads are sorted, so {"b": x.B, "a": x.A} with
            // both present gives [a, b].
            val present = sdks.filter { (_, className) ->
                runCatching { Class.forName(className, false, SdkProbe::class.java.classLoader) }.isSuccess
            }.keys.toList().sorted()
            // Class loading cannot be cancelled, so cancellation is checked afterwards to avoid
            // tracking after a shutdown.
            coroutineContext.ensureActive()
            logger.debug(
                "Gartelor.Lifecycle",
                "Compatibility check: ${present.size} known SDK(s) present [${present.joinToString(", ")}]",
            )
            eventTracker.track("link_sdk_compatibility", CompatibilityEvent(present).payload)
        }
    }

    /** Stores [state] under the status lock and notifies listeners when it changed. */
    suspend fun applyStatus(state: SdkState, notify: Boolean, message: String?) {
        // Notifying callers include refreshStatusAfterClose, syncWebViewStatus and
        // fetchPostLinkingStatus. handleConfigFailure and initialize pass notify false.
        val newStatus = state.status
        if (notify) {
            // A status that listeners are told of goes through LinkStatusUpdater, which also reports
            // a new link; a link found while the linking screen shows ends that screen.
            val linked = LinkStatusUpdater(this, state.stamp, if (message != null) state.copy(message = message) else state, newStatus, true)()
            // When LinkStatusUpdater returns true, the linking screen is closed.
            if (linked) closeLinkingScreen()
            return
        }
        // Without notify the state is swapped under withStatusLock. A decoded message, when
        // present, overrides the one inside the state.
        val changed = withStatusLock {
            val previous = status.status
            status = if (message != null) state.copy(message = message) else state
            notify && previous != newStatus
        }
        if (changed) {
            withContext(NonCancellable) {
                Gartelor.invokeOnStatusChanged(status.status)
            }
        }
    }

    /** Ends [screen] if it is the one showing: its dialog completes, on the main thread. */
    fun closeScreen(screen: GartelorScreen) {
        // Nothing happens without a dialog, or when a different screen is showing.
        val dialog = screenPresenter.currentDialog ?: return
        // The dialog is finished through its runOnMainThread, so callers on other threads can use
        // this.
        if (screenPresenter.currentScreen == screen) dialog.runOnMainThread { dialog.finish(GartelorInAppScreenResult.Completed) }
    }

    /**
     * Fetches and applies the status unless it is final. With [wait] unset, returns at once when
     * another resolution is running.
     */
    suspend fun resolveStatus(reportNetworkErrors: Boolean, notify: Boolean, wait: Boolean) {
        // With wait set the call suspends for the lock. Without it, tryLock drops the call when
        // another resolution holds the lock; initialize's first resolution calls it that way.
        if (wait) {
            statusLock.lock()
        } else if (!statusLock.tryLock()) {
            return
        }
        try {
            val current = status.status
            // Blocked and Disabled are treated as final, and no fetch is made. This return still
            // unlocks through finally.
            if (current is GartelorStatus.Blocked || current is GartelorStatus.Disabled) return
            fetchAndApplyStatus("Status resolved", "State fetch failed", reportNetworkErrors, notify)
        } finally {
            statusLock.unlock()
        }
    }

    /**
     * A null list keeps the app config's set. Any list replaces that set entirely, so an empty
     * list re-enables every feature. Unknown names are logged and dropped, and duplicates collapse
     * in first-seen order: ["x", "zzz", "x"], with only "x" known, gives {x} and a warning naming
     * [zzz].
     */
    fun parseDisabledFeatures(rawValues: List<String>?): Set<GartelorFeature> {
        if (rawValues == null) return config.disabledFeatures

        val unknown = rawValues.filter { GartelorFeature.fromString(it) == null }
        if (unknown.isNotEmpty()) {
            logger.warning(
                "Gartelor.Lifecycle",
                "Ignoring disabled feature(s) this SDK version does not know: $unknown"
            )
        }

        return rawValues.mapNotNullTo(LinkedHashSet()) { GartelorFeature.fromString(it) }
    }

    /**
     * Updates [deviceState] and refreshes the headers derived from it.
     */
    fun updateDeviceState(state: DeviceState) {
        // deviceState is assigned before the headers are rebuilt. The network client receives the
        // full header map.
        deviceState = state
        val headers = headersFor(state, disabledFeatures)
        networkClient.headers = headers
        // A new filtered map replaces the old one instead of changing it, so a screen being opened
        // gets one whole map. Only the names in forwardedHeaders survive, in header order.
        forwardedHeadersMap = headers.filterTo(LinkedHashMap()) { it.key in forwardedHeaders }
    }

    /**
     * initialize's finally uses this to decide whether to start the retry job. It checks fewer
     * conditions than refreshIdentifiers, so with a Linked status the job starts and then ends on
     * its first call.
     */
    fun canRefreshIdentifiers(): Boolean {
        val currentState = deviceState ?: return false
        val currentConfig = identifierSettings ?: return false

        return status.status !is GartelorStatus.Disabled && identifierCollector.canRefresh(currentState, currentConfig)
    }

    /**
     * Disabled is silent, any status other than Linked reports InvalidState, and only Linked
     * reaches the poller.
     */
    suspend fun fetchNotifications() {
        val currentStatus = status
        when {
            currentStatus.status is GartelorStatus.Disabled -> Unit
            currentStatus.status !is GartelorStatus.Linked -> Gartelor.invokeOnError(
                GartelorError.InvalidState(
                    "Operation not allowed: fetchNotifications requires status Linked"
                )
            )

            else -> notificationPoller.fetchNotifications()
        }
    }

    /**
     * Shuts the SDK instance down: cancels its jobs, closes an open in-app screen, releases the
     * Activity callbacks, flushes and stops tracking, then cancels [scope].
     */
    suspend fun shutdown() {
        logger.info("Gartelor.Lifecycle", "Shutting down SDK instance")
        // Cancelling both jobs first keeps a refresh or compatibility check from running against a
        // half torn-down instance.
        compatibilityCheckJob?.cancel()
        identifierRefreshJob?.cancel()

        val cancelled = GartelorInAppScreenResult.Cancelled
        // When a screen is showing, the Cancelled result is stored on the presenter. An existing
        // dialog is finished through its main-thread handler; otherwise, per the log, the dialog
        // is built with that result.
        if (screenPresenter.currentScreen != null) {
            screenPresenter.cancelledResult = cancelled
            val host = screenPresenter.currentDialog
            if (host != null) {
                host.mainHandler.post { host.finish(cancelled) }
            } else {
                logger.debug("Gartelor.WebView", "No dialog yet - it is built with the Cancelled result")
            }
        }

        // Takes the same lock as init, then unregisters the callbacks and drops every Activity
        // reference the tracker holds.
        synchronized(activityTracker) {
            activityTracker.application?.unregisterActivityLifecycleCallbacks(activityTracker)
            activityTracker.application = null
            activityTracker.currentActivity = null
            activityTracker.isResumed = false
            activityTracker.startedActivities.clear()
        }

        notificationPoller.close()

        // Listeners hear a null progress only when some progress was being shown.
        if (progressHolder.progress != null) {
            progressHolder.progress = null
            Gartelor.invokeOnProgressUpdated(null)
        }

        eventTracker.logger.verbose("Gartelor.Tracking", "Flush requested")
        // Queued events are flushed before the tracker stops, so events tracked during shutdown
        // still get sent.
        eventTracker.flush("timer")
        eventTracker.stop()

        // The observer is stopped on the main thread. scope is cancelled last; after that
        // handleScreenResult and fetchPostLinkingStatus ignore their results.
        withContext(Dispatchers.Main) { appLifecycleObserver.stop() }
        scope.cancel()
    }

    /**
     * Disabled is silent, any status other than Linked reports InvalidState naming the current
     * class, and polling is enabled before it is started.
     */
    suspend fun startNotificationPolling() {
        if (status.status is GartelorStatus.Disabled) return

        if (status.status !is GartelorStatus.Linked) {
            Gartelor.invokeOnError(
                GartelorError.InvalidState(
                    "Operation not allowed: startNotificationPolling requires status Linked, current status is " +
                        status.status::class.simpleName
                )
            )
            return
        }

        notificationPoller.setPollingEnabled(true)
        notificationPoller.startPolling()
    }

    /**
     * Loads the config, collects the device identifiers and resolves the first status. Afterwards
     * starts the identifier refresh and the compatibility check where they apply.
     */
    suspend fun initialize() {
        // Setting shuttingDown, nulling the settings and cancelling the jobs make a refresh still
        // in flight discard its result, through the identity check in refreshIdentifiers.
        shuttingDown.set(true)
        identifierSettings = null
        identifierRefreshJob?.cancel()
        compatibilityCheckJob?.cancel()

        // Read in finally. It stays null on a config failure or an empty class map, and then no
        // compatibility check is launched.
        var compatibilityClasses: Map<String, String>? = null
        try {
            val accountId = config.accountId
            // The poller's per-account reset runs on the poller's own dispatcher.
            withContext(notificationPoller.dispatcher) { notificationPoller.resetForAccount(accountId) }

            val configResult = configFetcher.fetchConfig()
            val error = configResult.exceptionOrNull()
            // A config failure disables the SDK and returns. The finally block then starts no
            // refresh job, because identifierSettings is still null.
            if (error != null) {
                handleConfigFailure(error)
                return
            }

            val sdkConfig = configResult.getOrThrow()
            logger.info("Gartelor.Lifecycle", "Config loaded successfully")
            // Server values for notifications, linking apps and cookie domains are applied before
            // any identifiers are collected.
            notificationPoller.applySettings(sdkConfig.notifications)
            linkingApps.packageNames = sdkConfig.linkingApps
            CookieDomains.domains = sdkConfig.cookieDomains
            // disabledFeatures is set before updateDeviceState, so the headers built there already
            // carry the server's disabled set.
            disabledFeatures = parseDisabledFeatures(sdkConfig.disabledFeatures)
            // The poller receives the same parsed set that the headers use.
            notificationPoller.disabledFeatures = disabledFeatures
            // An empty class map counts as absent.
            compatibilityClasses = sdkConfig.compatibility?.sdkClasses?.takeIf { it.isNotEmpty() }

            val settings = sdkConfig.identifierSettings
            identifierSettings = settings
            val alid: String?
            if (sdkConfig.alidSettings.enabled) {
                val storeLogger = attributionStore.logger
                try {
                    AlidStore.from(attributionStore.context, storeLogger).persist()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    storeLogger.warning("Gartelor.Lifecycle", "ALID persistence failed: " + e.message)
                }
                alid = initialAlid
            } else {
                alid = null
            }

            // The state is collected under the new settings and stored before the empty check, so
            // the headers reflect what was found.
            val collected = identifierCollector.collect(config, settings, alid)
            updateDeviceState(collected)
            // With no identifiers the status becomes NotAvailable(UNKNOWN) without a
            // status-changed callback, and an error is reported. No status fetch or session start
            // follows.
            if (collected.hasNoIdentifiers()) {
                logger.warning(
                    "Gartelor.Lifecycle",
                    "No device or partner identifiers available after applying collection settings",
                )
                applyStatus(SdkState(GartelorStatus.NotAvailable(GartelorNotAvailableReason.UNKNOWN)), false, null)
                Gartelor.invokeOnError(
                    GartelorError.InvalidState("Operation not allowed: No device or partner identifiers available")
                )
                return
            }

            // This first resolution reports network errors, does not notify, and is skipped when
            // another resolution already holds statusLock.
            resolveStatus(true, false, false)
            sendSessionStart()
        } finally {
            // This runs on success, failure and early return alike, so shuttingDown never stays
            // set.
            shuttingDown.set(false)
            if (canRefreshIdentifiers()) {
                // The job runs in scope with the retry schedule; initialize or shutdown cancels
                // it.
                identifierRefreshJob = scope.launch { refreshIdentifiersWithRetry(this@GartelorController) }
            }
            val sdks = compatibilityClasses
            if (sdks != null) {
                compatibilityCheckJob = scope.launch { checkSdkCompatibility(sdks) }
            }
        }
    }

    /**
     * Disabled is silent. Unlike startNotificationPolling, stopping needs no Linked status.
     */
    suspend fun stopNotificationPolling() {
        if (status.status is GartelorStatus.Disabled) return

        notificationPoller.setPollingEnabled(false)
        notificationPoller.stopPolling()
    }

    /**
     * Re-fetches the backend status while an in-app WebView session is running.
     */
    suspend fun syncWebViewStatus() {
        // Failures here are only logged and are never reported through onError.
        val result = statusFetcher.fetchStatus()
        result.onSuccess { response ->
            applyStatus(
                StatusMapper.toState(response, ::logUnsupportedStatus),
                true,
                response.message()?.let { MessageDecoder.decode(it) },
            )
            logger.info("Gartelor.WebView", "Status synced during WebView session")
        }

        val error = result.exceptionOrNull()
        if (error != null) {
            logger.log(
                if (error is TransientNetworkError) GartelorLogLevel.WARNING else GartelorLogLevel.ERROR,
                "Gartelor.WebView",
                "Status sync during WebView session failed: $error",
            )
        }
    }

    /**
     * Tracks the session start with the orientation and the known SDKs found in the app, then the
     * URL parameters set by the app, if any.
     */
    suspend fun sendSessionStart() {
        // Orientation comes from the lifecycle observer's context at the moment of tracking.
        val context = appLifecycleObserver.context
        val configuration = context.resources.configuration
        val orientation = if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"

        // The probe result is cached in KnownSdks.presentSdks, so the class lookups run only once.
        // Unlike the compatibility check, this list is not sorted.
        var sdks = KnownSdks.presentSdks
        if (sdks == null) {
            sdks = KnownSdks.sdkClassNames.filter { (_, className) ->
                runCatching { Class.forName(className, false, SdkProbe::class.java.classLoader) }.isSuccess
            }.keys.toList()
            KnownSdks.presentSdks = sdks
        }
        eventTracker.track("session_start", SessionStartEvent(orientation, sdks).payload)

        // Without any app-set URL parameters, no preflight event is tracked.
        val params = ConfigUrlParams.collect(config).takeIf { it.isNotEmpty() }
        if (params != null) {
            val payload = buildJsonObject {
                for ((key, value) in params) put(key, value)
            }
            eventTracker.track("link_url_preflight", payload)
        }
    }

    /**
     * Fetches status once after the user returns from linking outside the SDK.
     */
    suspend fun fetchPostLinkingStatus(): Result<Unit> {
        val result = statusFetcher.fetchStatus()
        // Once scope is cancelled the fetched result is dropped and success is returned, so no
        // failure is tracked after shutdown.
        if (!scope.isActive) return Result.success(Unit)

        val error = result.exceptionOrNull()
        if (error != null) {
            logger.log(
                if (error is TransientNetworkError) GartelorLogLevel.WARNING else GartelorLogLevel.ERROR,
                "Gartelor.Linking",
                "Post-linking status fetch failed: $error",
            )
            // The failure is returned so that handleReturnFromLinking can track
            // state_fetch_failed.
            return Result.failure(error)
        }

        val response = result.getOrThrow()
        // Applied with notify set, so a new link here goes through LinkStatusUpdater.
        applyStatus(
            StatusMapper.toState(response, ::logUnsupportedStatus),
            true,
            response.message()?.let { MessageDecoder.decode(it) },
        )
        logger.info("Gartelor.Linking", "Post-linking status: ${status.status}")
        return Result.success(Unit)
    }

    /**
     * Reports the disabling of the SDK to the backend; a failure to enqueue is only logged.
     */
    suspend fun reportConfigFailure(error: Throwable) {
        try {
            // The error is reduced to a short category by classifyError, for example "forbidden"
            // for an HTTP 403.
            val reason = classifyError(error)
            eventTracker.track(
                "link_sdk_disabled",
                buildJsonObject {
                    put("reason", "config_fetch_failed")
                    put("error", reason)
                },
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown; any other enqueue failure is only logged, so
            // handleConfigFailure goes on to disable the SDK.
            throw e
        } catch (e: Exception) {
            logger.error("Gartelor.Lifecycle", "Failed to enqueue link_sdk_disabled: $e")
        }
    }

    /** Tracks a session change (foreground, background or stopped) with the orientation. */
    suspend fun sendSessionChange(state: String, orientation: String) = trackSessionChange(this, state, orientation)

    companion object {
        /** The lifecycle states, by their LifecycleEventHandler id. */
        val SESSION_STATES = listOf("background", "stopped", "foreground")

        // The identifier retries wait 1, 2, 4, 8 and 15 s, which adds up to 30 s of delay after
        // the first attempt.
        @JvmField
        val RETRY_DELAYS_MS: List<Long> = listOf(1000L, 2000L, 4000L, 8000L, 15000L)

        /** The only headers that may be forwarded to in-app screens. */
        @JvmField
        val forwardedHeaders: Set<String> = setOf(
            "User-Agent", "X-Integration-Key", "X-Sdk-Version", "X-Sdk-Platform",
            "X-Gaid", "X-Asid", "X-Adid", "X-Afid", "X-Oaid", "X-Alid", "X-App-Bundle-Id", "X-App-Version",
            "X-Os-Version", "X-Device-Model", "Accept-Language", "X-Disabled-Features",
        )

        /** Refreshes the identifiers, retrying after each delay of [RETRY_DELAYS_MS] while allowed. */
        @JvmStatic
        suspend fun refreshIdentifiersWithRetry(controller: GartelorController) {
            // There is a first attempt and then at most five more, one after each delay, so at
            // most six calls. The first false ends the loop.
            if (!controller.refreshIdentifiers()) return
            for (delayMs in RETRY_DELAYS_MS) {
                delay(delayMs)
                if (!controller.refreshIdentifiers()) return
            }
        }

        // NonCancellable delivers the screen-presented callback even when the caller is being
        // cancelled.
        @JvmStatic
        suspend fun notifyScreenShown(controller: GartelorController, screen: GartelorScreen): Result<Unit> =
            withContext(NonCancellable) { Gartelor.invokeOnScreenPresented(screen) }

        // A null result is reported as Cancelled. linkingOpened is cleared under the status lock
        // after any in-app screen is dismissed.
        @JvmStatic
        suspend fun onScreenDismissed(
            controller: GartelorController,
            screen: GartelorScreen,
            result: GartelorInAppScreenResult?,
        ) {
            Gartelor.invokeOnScreenDismissed(screen, result ?: GartelorInAppScreenResult.Cancelled)
            controller.withStatusLock { controller.linkingOpened.set(false) }
        }

        // Each call tracks one session_change event carrying the state and orientation strings it
        // was given.
        @JvmStatic
        suspend fun trackSessionChange(controller: GartelorController, state: String, orientation: String) {
            controller.eventTracker.track(
                "session_change",
                buildJsonObject {
                    put("state", state)
                    put("orientation", orientation)
                },
            )
        }

        /**
         * Tracks the start of linking. [route] is 1 for the app, 2 for the WebView and 3 for the
         * browser; [routeDetail] is 0 for none, 1 for an app package and 2 for the no-app fallback.
         */
        @JvmStatic
        suspend fun trackLinkStarted(
            controller: GartelorController,
            strategyConfigured: String,
            strategy: String,
            placement: GartelorPlacementType,
            route: Int,
            routeDetail: Int,
            appInstalled: Boolean?,
        ) {
            // For example, the system browser route is tracked with route "browser", route_detail
            // as JSON null and fc_app_installed null.
            val placementValue = placement.value
            controller.eventTracker.track(
                "link_started",
                buildJsonObject {
                    put("strategy_configured", strategyConfigured)
                    put("strategy", strategy)
                    put("placement", placementValue)
                    put(
                        "route",
                        when (route) {
                            1 -> "app"
                            2 -> "webview"
                            3 -> "browser"
                            else -> throw NullPointerException()
                        },
                    )
                    put(
                        "route_detail",
                        when (routeDetail) {
                            // A routeDetail of 0 writes an explicit JSON null, so the key is still
                            // present.
                            0 -> null
                            1 -> "package"
                            2 -> "no_app_fallback"
                            else -> throw NullPointerException()
                        },
                    )
                    put("fc_app_installed", appInstalled)
                },
            )
        }

        // Used by reportConfigFailure for the error field of link_sdk_disabled.
        @JvmStatic
        fun classifyError(error: Throwable): String {
            // An GartelorError is classified by its cause. For example, an HttpError of 403 gives
            // "forbidden", 429 gives "rate_limited", 500 gives "server", and an IOException gives
            // "network".
            val underlying = (error as? GartelorError)?.cause ?: error
            // The branches are tested in order, so a cause matching several types gets the first
            // label. Anything unmatched, including a cause-less GartelorError that is not a
            // NetworkError, is labelled "server".
            return when (underlying) {
                is InvalidResponseException -> "decoding"
                is HttpErrorException -> when (underlying.statusCode) {
                    403 -> "forbidden"
                    429 -> "rate_limited"
                    else -> "server"
                }

                is TransientNetworkError -> "network"
                is IOException -> "network"
                is GartelorError.NetworkError -> "network"
                else -> "server"
            }
        }

        /** Verifies the status after the user came back from linking outside the SDK. */
        @JvmStatic
        suspend fun handleReturnFromLinking(controller: GartelorController) {
            // statusLock keeps this check from overlapping resolveStatus. The applyStatus inside
            // takes linkingLock, so holding statusLock here cannot deadlock it.
            controller.statusLock.withLock {
                controller.logger.info(
                    "Gartelor.Linking",
                    "Back from linking outside the SDK - verifying linked status",
                )
                // A successful fetch has already applied the status, so it just leaves the lock.
                val error = controller.fetchPostLinkingStatus().exceptionOrNull() ?: return@withLock
                // Every failed verification is tracked, but only a non-transient one is reported
                // through onError.
                controller.eventTracker.track("link_failed", buildJsonObject { put("reason", "state_fetch_failed") })
                if (error !is TransientNetworkError) {
                    Gartelor.invokeOnError(ErrorUtils.toGartelorError(error))
                }
            }
        }

        // It logs a debug line through the imported Logger before the null check. A null intent
        // does nothing, and exceptions from startActivity reach callers, which catch
        // RuntimeException.
        @JvmStatic
        fun startActivityWithSafeDk(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) return
            context.startActivity(intent)
        }
    }
}
