/*
 * Tracks one ad placement's lifecycle as atomic flags and tells registered listeners about each
 * transition through an integer reason code. Each try or set method flips its flag with
 * compareAndSet, so only the caller that actually changes the flag gets true and sends a
 * notification, and repeats return false silently. Listeners sit in a LinkedHashSet guarded by its
 * own monitor. The constructor registers a DefaultAdStateListener, and AdStateScope adds itself
 * the same way. reset ends the cycle: it marks the state destroyed, clears every other flag, sends
 * reason 16 and then empties the set.
 */
package io.bidmachine.rendering.internal.state

import android.content.Context
import co.gartelor.sdk.api.Gartelor
import co.gartelor.sdk.api.GartelorConfig
import java.io.Serializable
import java.util.Objects
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import unnamed.ActiveSource
import unnamed.AdEventSource
import unnamed.AdEventTracker
import unnamed.GartelorController
import unnamed.ClickAndRewardTracker
import unnamed.CloseButtonShowDelayTracker
import unnamed.CloseButtonState
import unnamed.CloseTracker
import unnamed.CompletedSource
import unnamed.ComponentInitializer
import unnamed.DestroyedSource
import unnamed.LazyValue
import unnamed.LoadResultState
import unnamed.PausedSource
import unnamed.ScopeExceptionHandler
import unnamed.ShownSource

/**
 * The fields are shared by both constructors: the Gartelor constructor keeps its dependencies in them,
 * the placement constructor keeps the state flags and the listener set.
 */
open class AdState {
    /**
     * Whatever the declared Any or Serializable types, the placement constructor stores an
     * AtomicBoolean in every flag and a LinkedHashSet in listeners, so each use below casts to
     * those types.
     */
    @JvmField val logger: Any
    @JvmField val active: Any?
    @JvmField val starting: Any
    @JvmField val paused: Any
    @JvmField val completed: Any
    @JvmField val destroyed: Any
    @JvmField val shown: Any
    @JvmField val clicked: Any?
    @JvmField val rewarded: Any
    @JvmField val skipped: Serializable
    @JvmField val loaded: Serializable
    @JvmField val failed: Serializable
    @JvmField val muted: Serializable
    @JvmField val closing: Serializable
    @JvmField val loadResult: Any
    @JvmField val expanded: Serializable
    @JvmField val listeners: Serializable

    constructor(adPlacementId: String) {
        logger = io.bidmachine.media3.exoplayer.source.chunk.c("AdStateImpl ($adPlacementId)")
        active = AtomicBoolean(false)
        starting = AtomicBoolean(false)
        paused = AtomicBoolean(false)
        completed = AtomicBoolean(false)
        destroyed = AtomicBoolean(false)
        shown = AtomicBoolean(false)
        clicked = AtomicBoolean(false)
        rewarded = AtomicBoolean(false)
        skipped = AtomicBoolean(false)
        loaded = AtomicBoolean(false)
        failed = AtomicBoolean(false)
        muted = AtomicBoolean(false)
        closing = AtomicBoolean(false)
        loadResult = AtomicBoolean(false)
        expanded = AtomicBoolean(false)
        listeners = LinkedHashSet<AdStateListener>()
        val listener = DefaultAdStateListener(this)
        // destroyed was just created false, so the default listener is registered, under the same
        // monitor that guards every other change to listeners.
        if (!(destroyed as AtomicBoolean).get()) {
            synchronized(listeners) {
                (listeners as LinkedHashSet<AdStateListener>).add(listener)
            }
        }
    }

    /**
     * Returns true and sends reason 1 once; it can succeed again only after tryShow or reset puts
     * starting back to false.
     */
    open fun tryStart() = (starting as AtomicBoolean).compareAndSet(false, true).also{
        if (it) {
            notifyListeners(1)
        }
    }

    /**
     * This method can fail if:
     * 1. It is already shown.
     * 2. It is already destroyed.
     *
     * @return true if it was successfully marked shown.
     */
    open fun tryShow(activityProvided: Boolean): Boolean {
        (starting as AtomicBoolean).set(false)
        (active as AtomicBoolean).set(activityProvided)
        // The compareAndSet runs before destroyed is read, so on a destroyed state shown still
        // becomes true while the result is false and nothing is sent; otherwise reason 2 goes out
        // when an activity was provided, and 3 when none was.
        return ((shown as AtomicBoolean).compareAndSet(false, true) && !(destroyed as AtomicBoolean).get()).also {
            if (it) {
                val event = if (activityProvided) 2 else 3
                notifyListeners(event)
            }
        }
    }

    /**
     * compareAndSet(!isMuted, isMuted) succeeds only on a real change: with muted false,
     * setMuted(true) returns true and sends 10, a second setMuted(true) returns false and sends
     * nothing, and setMuted(false) then sends 11.
     */
    open fun setMuted(isMuted: Boolean) = (muted as AtomicBoolean).compareAndSet(!isMuted, isMuted).also{
        if (it) {
            notifyListeners(if (isMuted) 10 else 11)
        }
    }

    /**
     * Completion (reason 5) and reward (reason 7) each notify once, until reset clears their
     * flags.
     */
    open fun tryComplete() = (completed as AtomicBoolean).compareAndSet(false, true).also {
        if (it) {
            notifyListeners(5)
        }
    }

    open fun tryReward() = (rewarded as AtomicBoolean).compareAndSet(false, true).also {
        if (it) {
            notifyListeners(7)
        }
    }

    /**
     * A tryShow(true) after reset sets active again, so the destroyed check is what keeps this
     * false.
     */
    open fun isActive() = (active as AtomicBoolean).get() && !(destroyed as AtomicBoolean).get()

    open fun reset() {
        (destroyed as AtomicBoolean).set(true)
        (active as AtomicBoolean).set(false)
        (starting as AtomicBoolean).set(false)
        (paused as AtomicBoolean).set(false)
        (completed as AtomicBoolean).set(false)
        (shown as AtomicBoolean).set(false)
        (clicked as AtomicBoolean).set(false)
        (rewarded as AtomicBoolean).set(false)
        (skipped as AtomicBoolean).set(false)
        (loaded as AtomicBoolean).set(false)
        (failed as AtomicBoolean).set(false)
        (muted as AtomicBoolean).set(false)
        (closing as AtomicBoolean).set(false)
        (loadResult as AtomicBoolean).set(false)
        (expanded as AtomicBoolean).set(false)
        // Listeners hear reason 16 before the set is emptied, so AdStateScope can cancel; its own
        // removal during this call re-enters the monitor already held on the same thread.
        notifyListeners(16)
        synchronized(listeners) { (listeners as LinkedHashSet<*>).clear() }
    }

    /**
     * The monitor is held for the whole loop, so notifications from different threads reach
     * listeners one at a time.
     */
    open fun notifyListeners(reason: Int) {
        synchronized(listeners) {
            // Iterate over a snapshot: listeners may unregister themselves while being notified
            for (listener in (listeners as LinkedHashSet<*>).toList()) {
                (listener as AdStateListener).onStateChanged(this, reason)
            }
        }
    }
}
