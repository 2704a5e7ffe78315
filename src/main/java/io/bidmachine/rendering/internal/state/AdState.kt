package io.bidmachine.rendering.internal.state

import android.content.Context
import co.gartelor.sdk.api.Gartelor
import co.gartelor.sdk.api.GartelorConfig
import co.gartelor.sdk.api.error
import java.util.Objects
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import unnamed.AttributionStore
import unnamed.ComponentInitializer
import unnamed.ConfigRepository
import unnamed.DeviceState
import unnamed.EventTracker
import unnamed.GartelorController
import unnamed.GartelorFileStore
import unnamed.GartelorTrackingEventsStore
import unnamed.IdentifierCollector
import unnamed.HeaderBuilder
import unnamed.NetworkClient
import unnamed.NotificationPoller
import unnamed.ProgressStore
import unnamed.StatusRepository

/**
 * The rewards SDK's component graph: GartelorSdkInitializer builds it and createRenderer builds the
 * GartelorController from it. (The ad-state class that shared this file is in src/unused.)
 */
open class AdState {
    @JvmField val logger: Any
    @JvmField val active: Any?
    @JvmField val starting: Any
    @JvmField val paused: Any
    @JvmField val completed: Any
    @JvmField val destroyed: Any
    @JvmField val shown: Any
    @JvmField val clicked: Any?
    @JvmField val rewarded: Any
    @JvmField val skipped: Any
    @JvmField val loaded: Any
    @JvmField val failed: Any
    @JvmField val muted: Any
    @JvmField val closing: Any
    @JvmField val loadResult: Any
    @JvmField val expanded: Any
    @JvmField val listeners: Any

    /**
     * Used with createRenderer. The flag methods cast fields to AtomicBoolean, which only the
     * placement constructor stores.
     */
    constructor(
        context: Context,
        config: GartelorConfig,
        active: DeviceState?,
        adEventTracker: GartelorFileStore,
        pausedSource: GartelorTrackingEventsStore,
        completedSource: HeaderBuilder,
        destroyedSource: IdentifierCollector,
        shownSource: AttributionStore,
    ) {
        logger = config
        this.active = active
        starting = adEventTracker
        paused = pausedSource
        completed = completedSource
        destroyed = destroyedSource
        shown = shownSource
        clicked = context.applicationContext
        // SupervisorJob lets one failing child fail without cancelling the other coroutines in
        // this scope.
        rewarded = CoroutineScope(
            SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, e -> Gartelor.logger.error("Gartelor.Lifecycle", "Unhandled exception: $e") },
        )
        skipped = lazy(ComponentInitializer(this, 0))
        loaded = lazy(ComponentInitializer(this, 3))
        failed = lazy(ComponentInitializer(this, 4))
        muted = lazy(ComponentInitializer(this, 5))
        closing = lazy(ComponentInitializer(this, 1))
        loadResult = ProgressStore(0)
        expanded = lazy(ComponentInitializer(this, 2))
        listeners = lazy(ComponentInitializer(this, 6))
    }

    open fun createRenderer(): GartelorController {
        return GartelorController(
            Objects.requireNonNull(clicked as Context?)!!,
            rewarded as CoroutineScope,
            logger as GartelorConfig,
            (failed as Lazy<*>).value as ConfigRepository,
            (closing as Lazy<*>).value as StatusRepository,
            (expanded as Lazy<*>).value as NotificationPoller,
            (listeners as Lazy<*>).value as EventTracker,
            loadResult as ProgressStore,
            completed as HeaderBuilder,
            destroyed as IdentifierCollector,
            shown as AttributionStore,
            (loaded as Lazy<*>).value as NetworkClient,
            active as DeviceState,
            Gartelor.logger,
        )
    }
}
