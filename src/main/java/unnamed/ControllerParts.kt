package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import co.gartelor.sdk.api.GartelorConfig
import co.gartelor.sdk.api.GartelorLogger
import co.gartelor.sdk.api.GartelorProgress
import co.gartelor.sdk.api.debug
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Builds the component with this index from the component graph (GartelorComponents' lazy fields). */
class ComponentInitializer(private val graph: GartelorComponents, private val index: Int) : () -> Any {
    override fun invoke(): Any {
        val config = graph.config as GartelorConfig
        val preferences = graph.preferences as GartelorFileStore
        val scope = graph.scope as CoroutineScope
        val logger = co.gartelor.sdk.api.Gartelor.logger
        fun <T> component(field: Any): T = @Suppress("UNCHECKED_CAST") ((field as Lazy<*>).value as T)
        return when (index) {
            0 -> Endpoints(preferences)
            1 -> StatusRepository(component(graph.networkClient), component(graph.endpoints), config)
            2 -> NotificationPoller(scope, config, preferences, component(graph.messagesRequest), component(graph.eventTracker), graph.progressStore as ProgressStore, logger)
            3 -> NetworkClient((graph.headerBuilder as HeaderBuilder).buildHeaders(graph.context as Context, graph.deviceState as DeviceState, config.disabledFeatures), logger)
            4 -> ConfigRepository(component(graph.networkClient), component(graph.endpoints), preferences)
            5 -> MessagesRequest(component(graph.networkClient), component(graph.endpoints))
            else -> EventTracker(scope, graph.trackingEventsStore as GartelorTrackingEventsStore, component(graph.networkClient), component(graph.endpoints), config, logger)
        }
    }
}

/** The player's last progress snapshot, shared by the controller and the poller: a HeldValue's value. */
typealias ProgressStore = HeldValue<GartelorProgress?>

var ProgressStore.progress: GartelorProgress?
    get() = value
    set(progress) {
        value = progress
    }

/** Marks a block that holds the controller's status lock (the lock is not re-entrant). */
object StatusLockContext : CoroutineContext.Element, CoroutineContext.Key<StatusLockContext> {
    override val key: CoroutineContext.Key<*> get() = this
}

/**
 * Follows the app's process lifecycle: each move to the foreground or the background is passed to
 * [onStateChanged]; a move to the foreground also runs [onForeground]. Registration and removal run
 * on the main thread.
 */
class AppLifecycleObserver(
    val context: Context,
    private val scope: CoroutineScope,
    private val onStateChanged: suspend (String) -> Unit,
    private val onForeground: suspend () -> Unit,
    private val onSessionStart: suspend () -> Unit,
    private val onScreenSync: suspend () -> Unit,
    private val logger: GartelorLogger,
) : DefaultLifecycleObserver {
    private val mainHandler = Handler(Looper.getMainLooper())
    @Volatile private var registered = true
    private var seenStart = false

    init {
        mainHandler.post {
            if (registered) {
                val lifecycle = ProcessLifecycleOwner.get().lifecycle
                // Added to a started process, the observer first gets an ON_START that is no move.
                seenStart = !lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
                lifecycle.addObserver(this)
            }
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        if (!seenStart) {
            seenStart = true
            return
        }
        logger.debug("Gartelor.Lifecycle", "App in the foreground")
        scope.launch {
            onStateChanged("foreground")
            onForeground()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        seenStart = true
        logger.debug("Gartelor.Lifecycle", "App in the background")
        scope.launch { onStateChanged("background") }
    }

    fun stop() {
        registered = false
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
    }
}

/** Told of each Activity that resumes. */
fun interface ResumeListener {
    fun onResumed(activity: Activity)
}

/** Tracks the app's Activities: the last resumed one is where in-app screens open when the caller gave none. */
class ActivityTracker(val logger: GartelorLogger) : Application.ActivityLifecycleCallbacks {
    @Volatile var application: Application? = null
    @Volatile var currentActivity: WeakReference<Activity>? = null
    @Volatile var isResumed = false
    val startedActivities: MutableSet<String> = LinkedHashSet()
    val listeners: MutableSet<ResumeListener> = LinkedHashSet()

    override fun onActivityResumed(activity: Activity) {
        currentActivity = WeakReference(activity)
        isResumed = true
        listeners.toList().forEach { it.onResumed(activity) }
    }

    override fun onActivityPaused(activity: Activity) {
        if (currentActivity?.get() === activity) isResumed = false
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities += activity.javaClass.name + "@" + System.identityHashCode(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities -= activity.javaClass.name + "@" + System.identityHashCode(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity?.get() === activity) currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}

/** A presenter's wait for an Activity that replaces [activity]. */
class ActivityWait(val activity: Activity, val continuation: CancellableContinuation<Activity>)

/** The linking apps the app_or_webview strategy tries first, in order: the server's config names them. */
class LinkingApps(val logger: GartelorLogger) {
    @Volatile var packageNames: List<String> = emptyList()
}

object ActivityUtils {
    fun isUsable(activity: Activity): Boolean = !activity.isFinishing && !activity.isDestroyed
}
