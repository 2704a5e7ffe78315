/*
 * Shows one in-app screen at a time as a dialog over an Activity and suspends until the screen
 * produces a result. The show method takes a non-blocking lock, runs the caller's hooks, and hands
 * presentation to presentOnMain on the main thread. presentOnMain builds a dialog for each attempt
 * and suspends until that dialog reports a result. When the dialog asks for a retry, it waits for
 * a different Activity to resume through the tracker listener registered in init, then rebuilds
 * the dialog there. The volatile fields hold the active screen, dialog and wait so that other
 * threads can read them.
 */
package unnamed

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import co.gartelor.sdk.api.GartelorInAppScreenResult
import co.gartelor.sdk.api.GartelorLogger
import co.gartelor.sdk.api.GartelorScreen
import co.gartelor.sdk.api.debug
import co.gartelor.sdk.api.error
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Presents [InAppScreenDialog] instances, one screen at a time.
 */
class WebViewPresenter(
    val logger: GartelorLogger,
    val activityTracker: ActivityTracker
) {
    /**
     * Read by a rejected show call to name the screen that holds the lock.
     */
    @Volatile
    var currentScreen: GartelorScreen? = null
    @Volatile
    var currentDialog: InAppScreenDialog? = null
    /**
     * When non-null, every new dialog concludes at once with this result instead of showing. It is
     * also returned when no replacement Activity arrives in time.
     */
    @Volatile
    var cancelledResult: GartelorInAppScreenResult.Cancelled? = null
    /**
     * Set only while waitForActivity is suspended, and cleared once it ends.
     */
    @Volatile
    var pendingActivity: ActivityWait? = null

    /**
     * The identity check keeps the Activity being replaced from ending its own wait when it
     * resumes. The isActive check skips waits that have already finished or were cancelled.
     */
    init {
        // A replacement Activity ends a running wait for one.
        activityTracker.listeners.add(ResumeListener { resumed ->
            pendingActivity?.takeIf { it.activity !== resumed && it.continuation.isActive }?.continuation?.resume(resumed)
        })
    }

    /**
     * Never suspended on: show uses tryLock, so a concurrent show is rejected rather than queued.
     */
    val presentLock = Mutex()

    /**
     * Returns the next Activity that resumes and differs from activity, or null after 2000 ms. On
     * timeout, withTimeoutOrNull cancels the inner suspension.
     */
    suspend fun waitForActivity(activity: Activity): Activity? {
        return withTimeoutOrNull(ACTIVITY_WAIT_TIMEOUT_MILLIS) {
            suspendCancellableCoroutine<Activity> { continuation ->
                pendingActivity = ActivityWait(activity, continuation)
            }
        }.also {
            // Cleared on both outcomes so that a later resume does not reach a finished
            // continuation.
            pendingActivity = null
        }
    }

    /**
     * Returns null without calling any hook when another screen is active. Otherwise it returns
     * the presented result, after onDismissed has received it.
     */
    suspend fun show(
        activity: Activity,
        screen: GartelorScreen,
        url: String,
        parameters: LinkedHashMap<String, String>,
        onShown: suspend () -> Unit,
        onDismissed: suspend (GartelorInAppScreenResult) -> Unit,
        onConcluded: suspend (GartelorInAppScreenResult?) -> Unit,
        onSyncStatus: () -> Unit,
        onFetchNotifications: () -> Unit,
    ): GartelorInAppScreenResult? {
        if (!presentLock.tryLock()) {
            logger.debug("Gartelor.WebView", "Cannot present $screen: $currentScreen is already active")
            return null
        }

        currentScreen = screen
        var concluded = false
        var result: GartelorInAppScreenResult? = null
        try {
            onShown()
            // Set only once onShown returns, so onConcluded runs only for a show
            // that got past initialization, even if presenting later throws.
            concluded = true
            // presentOnMain creates and shows views, so it must run on the main thread.
            val presented = withContext(Dispatchers.Main) {
                presentOnMain(activity, screen, url, parameters, onSyncStatus, onFetchNotifications)
            }
            result = presented
            onDismissed(presented)
            return presented
        } finally {
            // NonCancellable lets this cleanup finish even when the caller is cancelled. The lock
            // is released before onConcluded runs, so another show can start while onConcluded is
            // still executing.
            withContext(Dispatchers.Main + NonCancellable) {
                currentDialog = null
                currentScreen = null
                presentLock.unlock()
                if (concluded) {
                    onConcluded(result)
                }
            }
        }
    }

    suspend fun presentOnMain(
        activity: Activity,
        screen: GartelorScreen,
        url: String,
        parameters: Map<String, String>,
        onSyncStatus: () -> Unit,
        onFetchNotifications: () -> Unit,
    ): GartelorInAppScreenResult {
        var showAttempts = 0
        var attemptingActivity = activity
        while (true) {
            // Each loop iteration suspends until this attempt's dialog reports a PresentResult.
            val r = suspendCancellableCoroutine<PresentResult> { continuation ->
                val fired = AtomicBoolean(false)

                // The AtomicBoolean lets only the first report resume the continuation, so a
                // dialog that reports twice cannot resume it twice.
                val resultCallback: (PresentResult) -> Unit = { result ->
                    if (fired.compareAndSet(false, true)) {
                        continuation.resume(result)
                    }
                }

                val dialog = InAppScreenDialog(
                    logger,
                    attemptingActivity,
                    screen,
                    url,
                    parameters,
                    onSyncStatus,
                    onFetchNotifications,
                    resultCallback
                )
                currentDialog = dialog
                // Posting the dismiss to the dialog's handler lets a cancelled caller still tear
                // down the visible dialog.
                continuation.invokeOnCancellation {
                    dialog.mainHandler.post { dialog.dismiss() }
                }

                val cancelled = cancelledResult
                if (cancelled != null) {
                    // Routed through the dialog's own callback, so the result passes the same
                    // once-only guard as a normal result.
                    dialog.mainHandler.post { dialog.resultCallback.invoke(PresentSuccess(cancelled)) }
                } else if (continuation.isActive) {
                    val host = dialog.activity
                    // The dialog is shown only if it has not already been destroyed, dismissed or
                    // given a result.
                    if (!dialog.isDestroyed && !dialog.resultPending && !dialog.dismissed) {
                        // Remember which system bars the host had hidden so the dialog can match them
                        val window = host.window
                        if (window != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                val insets = window.decorView.rootWindowInsets
                                if (insets != null) {
                                    // For example, a host with the status bar hidden and the
                                    // navigation bar visible gives hidden = statusBars().
                                    var hidden = if (!insets.isVisible(WindowInsets.Type.statusBars())) {
                                        WindowInsets.Type.statusBars()
                                    } else {
                                        0
                                    }
                                    if (!insets.isVisible(WindowInsets.Type.navigationBars())) {
                                        hidden = hidden or WindowInsets.Type.navigationBars()
                                    }
                                    dialog.systemUiFlags = hidden
                                }
                            } else {
                                @Suppress("DEPRECATION")
                                val visibility = window.decorView.systemUiVisibility
                                var flags: Int
                                // The host counts as fullscreen if either the window flag or the
                                // view visibility flag is set.
                                if ((window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0 && (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                    flags = 0
                                } else {
                                    // Side effect: this adds the window flag to the host window
                                    // itself when only the visibility flag was set.
                                    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                                    flags = View.SYSTEM_UI_FLAG_FULLSCREEN
                                }
                                if ((visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
                                    flags = flags or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                }
                                dialog.systemUiFlags = flags
                            }
                        }
                        val application = host.application
                        if (application != null) {
                            // The dialog's lifecycle callbacks are registered on the application,
                            // and lifecycleRegistered records that this happened.
                            application.registerActivityLifecycleCallbacks(dialog.lifecycleCallbacks)
                            dialog.lifecycleRegistered = true
                        }
                        // A RuntimeException from show() is turned into a Failed result and is not
                        // thrown to the caller.
                        try {
                            dialog.show()
                        } catch (e: RuntimeException) {
                            val failedScreen = dialog.screen
                            dialog.logger.error("Gartelor.WebView", "Could not present $failedScreen: $e")
                            val message = e.message ?: "unknown error"
                            val failed = GartelorInAppScreenResult.Failed("Could not present $failedScreen: $message")
                            if (!dialog.resultPending && !dialog.dismissed) {
                                dialog.conclude(PresentSuccess(failed))
                            }
                        }
                    }
                }
            }

            if (r is PresentSuccess) {
                return r.result
            }

            if (r is PresentRetry) {
                // A retry with suppressAutoSize resets the count. Any other retry increments it.
                if (r.suppressAutoSize) showAttempts = 0 else ++showAttempts
                // Four retries in a row without a reset make showAttempts 4, which exceeds 3, so
                // the screen is cancelled.
                if (showAttempts > 3) {
                    logger.debug("Gartelor.WebView", "$screen recreated $showAttempts times without loading - giving up")
                    return GartelorInAppScreenResult.Cancelled
                }
                // Waits for a different Activity to resume before rebuilding the dialog in it.
                val a = waitForActivity(attemptingActivity)
                if (a == null) {
                    logger.debug("Gartelor.WebView", "No Activity replaced ${attemptingActivity.javaClass.name} in time - $screen is cancelled")
                    // A non-null cancelledResult takes precedence over the plain Cancelled result.
                    return cancelledResult ?: GartelorInAppScreenResult.Cancelled
                }
                logger.debug("Gartelor.WebView", "Rebuilding $screen in ${a.javaClass.name}")
                attemptingActivity = a
            }
        }
    }

    private companion object {
        /**
         * Upper bound, in milliseconds, that waitForActivity waits for a replacement Activity.
         */
        const val ACTIVITY_WAIT_TIMEOUT_MILLIS = 2000L
    }
}
