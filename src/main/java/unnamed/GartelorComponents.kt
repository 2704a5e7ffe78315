/*
 * Holds the rewards SDK's component graph in fields typed Any. The constructor stores the stores
 * and builders it is given, makes one coroutine scope, builds the progress store at once, and
 * wraps every other component in a Kotlin lazy holder made from a ComponentInitializer with this
 * object and a number. createController then casts each field back to its real type, reading
 * .value on the lazy ones so they are built at that point, and hands them all to a single
 * GartelorController. Because the fields are Any, a wrong type only shows up as a
 * ClassCastException inside createController.
 */
package unnamed

import android.content.Context
import co.gartelor.sdk.api.Gartelor
import co.gartelor.sdk.api.GartelorConfig
import co.gartelor.sdk.api.error
import java.util.Objects
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The rewards SDK's component graph: GartelorSdkInitializer builds it and createController builds the
 * GartelorController from it.
 */
open class GartelorComponents {
    /**
     * Every field is typed Any, so each reader must cast it. The lazy-backed fields hold a Lazy
     * wrapper, not the component, until .value is read.
     */
    @JvmField val config: Any
    @JvmField val deviceState: Any?
    @JvmField val preferences: Any
    @JvmField val trackingEventsStore: Any
    @JvmField val headerBuilder: Any
    @JvmField val identifierCollector: Any
    @JvmField val attributionStore: Any
    @JvmField val context: Any?
    @JvmField val scope: Any
    @JvmField val endpoints: Any
    @JvmField val networkClient: Any
    @JvmField val configRepository: Any
    @JvmField val messagesRequest: Any
    @JvmField val statusRepository: Any
    @JvmField val progressStore: Any
    @JvmField val notificationPoller: Any
    @JvmField val eventTracker: Any

    /**
     * Used with createController.
     */
    constructor(
        context: Context,
        config: GartelorConfig,
        deviceState: DeviceState?,
        preferences: GartelorFileStore,
        trackingEventsStore: GartelorTrackingEventsStore,
        headerBuilder: HeaderBuilder,
        identifierCollector: IdentifierCollector,
        attributionStore: AttributionStore,
    ) {
        this.config = config
        this.deviceState = deviceState
        this.preferences = preferences
        this.trackingEventsStore = trackingEventsStore
        this.headerBuilder = headerBuilder
        this.identifierCollector = identifierCollector
        this.attributionStore = attributionStore
        // Keeping the application context rather than the given one keeps the graph from holding
        // on to a shorter-lived context such as an Activity.
        this.context = context.applicationContext
        // SupervisorJob lets one failing child fail without cancelling the other coroutines in
        // this scope.
        scope = CoroutineScope(
            SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, e -> Gartelor.logger.error("Gartelor.Lifecycle", "Unhandled exception: $e") },
        )
        // Nothing is built here. Each lazy runs its initializer on the first .value read, and
        // Kotlin's default lazy mode is synchronized, so each component is built at most once.
        endpoints = lazy(ComponentInitializer(this, 0))
        networkClient = lazy(ComponentInitializer(this, 3))
        configRepository = lazy(ComponentInitializer(this, 4))
        messagesRequest = lazy(ComponentInitializer(this, 5))
        statusRepository = lazy(ComponentInitializer(this, 1))
        // This is the only component built eagerly, so createController casts it directly without
        // reading .value.
        progressStore = ProgressStore(0)
        notificationPoller = lazy(ComponentInitializer(this, 2))
        eventTracker = lazy(ComponentInitializer(this, 6))
    }

    /**
     * Calling this forces the config, status, poller, tracker and network client lazies. Endpoints
     * and messagesRequest are not read here.
     */
    open fun createController(): GartelorController {
        return GartelorController(
            Objects.requireNonNull(context as Context?)!!,
            scope as CoroutineScope,
            config as GartelorConfig,
            (configRepository as Lazy<*>).value as ConfigRepository,
            (statusRepository as Lazy<*>).value as StatusRepository,
            (notificationPoller as Lazy<*>).value as NotificationPoller,
            (eventTracker as Lazy<*>).value as EventTracker,
            progressStore as ProgressStore,
            headerBuilder as HeaderBuilder,
            identifierCollector as IdentifierCollector,
            attributionStore as AttributionStore,
            (networkClient as Lazy<*>).value as NetworkClient,
            deviceState as DeviceState,
            Gartelor.logger,
        )
    }
}
