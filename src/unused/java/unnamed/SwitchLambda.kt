/*
 * Bundles many unrelated one-argument callbacks into one function object: caseIndex, fixed at
 * construction, picks the branch that invoke runs, and target and extra are two captured values
 * that each branch casts to the types it needs, so a mismatched pairing fails with a
 * ClassCastException at the first cast. Effect-style branches register something and return a
 * DisposeHandle that carries a branch-specific code and the same two values. Completion-handler
 * branches take a nullable Throwable and remove a waiter under its owner's lock. The rest place,
 * draw, set semantics, or load and cache fonts.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.os.CancellationSignal
import android.view.MotionEvent
import android.view.View

import androidx.compose.ui.platform.AndroidComposeView

import java.io.File
import java.util.HashSet
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking

class SwitchLambda(
    val caseIndex: Int,
    val target: Any?,
    val extra: Any?,
) : BaseFunction(1), EventSink {
    /**
     * Runs for caseIndex 28, with target as the cache holder and extra as the key. The put or
     * remove happens under holder.lock, so it is serialised with other code that takes the same
     * lock, and the method always returns Unit.
     */
    private fun updateFontCache(p1: Any?): Any? {
        val loadedFont = p1 as LoadedFont
        val holder = target as FontCacheHolder
        val request = extra as FontRequest
        synchronized(holder.lock) {
            // Only fonts marked as cacheable stay in the cache.
            if (loadedFont.cacheable) {
                holder.cache.put(request, loadedFont)
            } else {
                holder.cache.remove(request)
            }
        }
        return Unit
    }

    override operator fun invoke(p1: Any?): Any? {
        return when (caseIndex) {
            // Registers on the application context, not on the given context, and the handle keeps
            // both context and callbacks under code 0.
            0 -> {
                p1 as EffectScope
                val context = target as Context
                val callbacks = extra as AppComponentCallbacks
                context.applicationContext.registerComponentCallbacks(callbacks)
                DisposeHandle(0, context, callbacks)
            }
            // Drops the frame callback for any cause, including null, under the dispatcher lock,
            // so the list never changes while other code holds that lock.
            1 -> {
                val e = p1 as Throwable?
                target as UiDispatcher
                extra as FrameCallbackEntry
                synchronized(target.lock) { target.frameCallbacks -= extra }
                Unit
            }
            // Same clean-up as branch 1, but on the choreographer itself.
            2 -> {
                val e = p1 as Throwable?
                (target as UiFrameClock).choreographer.removeFrameCallback(extra as FrameCallbackEntry)
                Unit
            }
            // The incoming chain comes first and extra is appended after it; the result of
            // applying it to the node is discarded.
            3 -> (target as TreeNode).applyModifierChain(((p1 as ModifierChain).then(extra as ModifierChain))).let { Unit }
            4 -> {
                val composeView = p1 as AndroidComposeView
                target as InteropViewHolder
                if (composeView is AndroidComposeView) {
                    composeView.androidViewsHandler.removeView(target)
                    // holderToLayoutNode.remove returns the layout node, which then serves as the
                    // key removed from layoutNodeToHolder, so both directions of the mapping go
                    // away.
                    composeView.androidViewsHandler.layoutNodeToHolder.remove(
                        composeView.androidViewsHandler.holderToLayoutNode.remove(target)
                    )
                    target.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
                }
                // The holder's view moves into the ref and is then cleared, so the holder keeps no
                // reference to it.
                val ref = extra as ValueRef
                ref.value = target.view
                target.view = null
                Unit
            }
            5 -> {
                // Places target at the offset stored in extra; branch 22 does the same with a
                // PlacementInfo.
                PlacementReceiver.placeAt(p1 as PlacementReceiver, (target as PlaceableItem), (extra as PlacedChild).offset)
                Unit
            }
            6 -> {
                val drawScope = p1 as ContentDrawingScope
                (drawScope as NodeDrawingScope).drawContent()
                drawScope.drawPath(target as ShapePath, extra as PaintBrush)
                Unit
            }
            // Adds the listener to the owner's list and returns a handle with code 1 that holds
            // the owner and the listener.
            7 -> {
                p1 as EffectScope
                val owner = target as ListenerOwner
                val lifecycle = owner.listeners
                val observer = extra as OwnedListener
                lifecycle.add(observer)
                DisposeHandle(1, owner, observer)
            }
            8 -> {
                val cause = p1 as Throwable?
                target as AwaiterQueue
                // extra is a ValueRef whose value must be the Awaiter to drop.
                synchronized(target.lock) { target.awaiters.remove((extra as ValueRef).value as Awaiter) }
                Unit
            }
            // Bridges a finished coroutine to a future. A null cause copies the Deferred's
            // completed value, a cancellation cancels the delegate, and any other error is set as
            // the exception.
            9 -> {
                val t = p1 as Throwable?
                target as FutureCompleter
                if (t != null) {
                    if (t is CancellationException) {
                        target.attemptedSetting = true
                        // The tag and both future fields are cleared only when cancel reports
                        // true; a false or null result leaves them set.
                        if (target.future?.delegate?.cancel(true) == true) {
                            target.tag = null
                            target.future = null
                            target.cancellationFuture = null
                        }
                    } else {
                        target.setException(t)
                    }
                } else {
                    target.set((extra as Deferred<*>).getCompleted())
                }
                Unit
            }
            // Cancellation is passed on in both directions whatever the cause: the platform signal
            // is cancelled and the job is cancelled.
            10 -> {
                val e = p1 as Throwable?
                (target as CancellationSignal).cancel()
                (extra as Job).cancel()
                Unit
            }
            11 -> {
                var receipt3: Any? = p1!!
                // Collects every state object read during a derived calculation into extra.
                // Reading the derived state itself goes to throwIllegalState, and a read that is
                // not a StateRecordOwner is ignored but still yields Unit.
                if (receipt3 !== target as DerivedState<*>) {
                    if (receipt3 is StateRecordOwner<*>) {
                        (extra as HashSet<StateRecordOwner<*>>) += receipt3
                    }
                    receipt3 = Unit
                } else {
                    throwIllegalState("A derived state calculation cannot read itself")
                    receipt3 = null
                }
                receipt3
            }
            12 -> {
                val result = p1 as ObservedValue
                val state = target as MutableValueState<ObservedValue>
                // Only a changed value is stored and reported. With state holding A, passing A
                // does nothing, while passing B stores B and calls the callback once with B.
                if (state.value != result) {
                    state.value = result
                    (extra as ValueCallback<ObservedValue>).invoke(result)
                }
                Unit
            }
            13 -> {
                (p1 as SemanticsReceiver).let {
                    // Copies the current boolean into the config and installs an action whose
                    // handler is built from the callback and the same state.
                    val state = target as MutableValueState<Boolean>
                    val value = state.value
                    val config = it as SemanticsConfig
                    config.props[SemanticsDelegates.booleanKey] = value
                    config.set(SemanticsActionKeys.stateAction, AccessibilityActionEntry(null, StateActionHandler(extra as StateChangeCallback, state)))
                }
                Unit
            }
            14 -> {
                p1 as EventSink
                val selector = (target as FontResolver)
                val fontCacheKey = (extra as FontRequest)
                // The loader is read from loaderRef on every call. The branch returns the
                // LoadedFont itself, and any family type other than null, default or named reaches
                // throwIllegalState.
                val fontMatcher = (selector.loaderRef.loader as FontLoader)
                // A missing family falls back to the default lookup.
                val resolvedFontResult = when (val font = fontCacheKey.family) {
                    null, is DefaultFontFamily -> LoadedFont(fontMatcher.loadDefault(fontCacheKey.weight, fontCacheKey.style))
                    is NamedFontFamily -> LoadedFont(fontMatcher.loadFromFamily(font, fontCacheKey.weight, fontCacheKey.style))
                    else -> null
                }
                resolvedFontResult
                    ?: throwIllegalState("Could not load font")
            }
            15 -> {
                p1 as EffectScope
                // Adds the observer and sets active to true before returning a handle with code 2.
                val lifecycle = (target as ObserverRegistry)
                val observer = extra as RegistryObserver
                lifecycle.observers.add(observer)
                lifecycle.active.value = true
                DisposeHandle(2, lifecycle, observer)
            }
            16 -> {
                val e = p1 as Throwable?
                target as ContinuationQueue
                synchronized(target.lock) {
                    // Removes the cancelled continuation from the waiter list for any cause.
                    target.waiters.remove((extra as CancellableContinuation<Unit>))
                }
                Unit
            }
            17 -> {
                // Only the bare file name is compared, not the path: for a File at a/b/c.txt, the
                // string c.txt matches. trySendBlocking makes the caller wait when the channel
                // cannot take the value at once.
                if ((p1 as String) == (target as File).name) {
                    (extra as ProducerScope<Unit>).trySendBlocking(Unit)
                    Unit
                } else
                    Unit
            }
            18 -> {
                val it = p1 as MotionEvent
                val consume = extra as TouchInteropFilter
                // On ACTION_DOWN the handler's Boolean result sets dispatchState to 2 when handled
                // or 3 when not; for every other action the result is ignored.
                if (it.actionMasked == MotionEvent.ACTION_DOWN) {
                    target as TouchDispatchTarget
                    val handled = consume.onTouchEvent.invoke(it) as Boolean
                    target.dispatchState = if (handled) 2 else 3
                } else
                    consume.onTouchEvent.invoke(it)
                Unit
            }
            19 -> {
                val e = p1 as Throwable?
                target as CompositionRunner
                // The close cause and the ShutDown state change together under stateLock. e is
                // attached as suppressed only when it is neither null nor a cancellation, and a
                // null extra makes closeCause null.
                synchronized(target.stateLock) {
                    val stopCause = extra as Throwable?
                    target.closeCause = stopCause?.apply {
                        if (e != null && e !is CancellationException) addSuppressed(e)
                    }
                    target.state.value = RunnerState.ShutDown
                }
                Unit
            }
            // Every read is recorded, and the optional tracked set also receives it when present.
            20 -> {
                (target as CompositionRecorder).recordRead(p1!!)
                (extra as TrackedSet?)?.add(p1)
                Unit
            }
            21 -> {
                val reference = p1 as Throwable?
                (target as FailureCallback).invoke(reference)
                (extra as UpdateQueue).channel.apply {
                    close(reference)
                    // Fail every update that is still queued in the closed channel.
                    while (true) {
                        val updateAction = (tryReceive().getOrNull() ?: break) as UpdateMessage
                        updateAction.receipt.completeExceptionally(
                            reference ?: CancellationException("DataStore scope was cancelled before updateData could complete")
                        )
                    }
                }
                Unit
            }
            22 -> {
                PlacementReceiver.placeAt(p1 as PlacementReceiver, (target as PlaceableItem), (extra as PlacementInfo).offset)
                Unit
            }
            23 -> (p1 as SemanticsReceiver).let {
                val config = it as SemanticsConfig
                // Exposes target as a one-element list, plus an action backed by a
                // TextActionHandler on extra with index 0.
                config.set(SemanticsPropertyKeys.listKey, ListHelpers.singleItemList((target as SemanticsItem)))
                config.set(SemanticsActionKeys.listAction, AccessibilityActionEntry(null, TextActionHandler((extra as TextActionOwner), 0)))
                Unit
            }
            24 -> {
                (target as ResultSink).deliver((extra as ValueMapper).apply(p1))
                Unit
            }
            25 -> {
                p1 as EffectScope
                // Branches 25 to 27 work on a ScopeNode and return handles with codes 3, 4 and 5.
                // Branch 25 adds a child, 27 adds a listener, and 26 adds nothing but still
                // returns a handle.
                val node = target as ScopeNode
                val child = extra as ScopeNode
                node.children.add(child)
                DisposeHandle(3, node, child)
            }
            26 -> {
                p1 as EffectScope
                val node = target as ScopeNode
                val entry = extra as ScopeEntry
                DisposeHandle(4, node, entry)
            }
            27 -> {
                p1 as EffectScope
                val node = target as ScopeNode
                val listener = extra as ScopeListener
                node.listeners.add(listener)
                DisposeHandle(5, node, listener)
            }
            28 -> updateFontCache(p1)
            else -> {
                p1 as EffectScope
                val view = target as InsetsHolder
                val rootView = extra as View
                var insetListener = target.insetsListener
                // accessCount works as a use count. Only the first use, at 0, attaches the
                // listener to the root view, requests insets if the view is already attached, and
                // listens for attach changes; later uses only raise the count.
                if (target.accessCount == 0) {
                    androidx.core.view.c.u(rootView, insetListener)
                    if (rootView.isAttachedToWindow) {
                        rootView.requestApplyInsets()
                    }
                    rootView.addOnAttachStateChangeListener(insetListener)
                    // The insets animation callback is installed only on API 30 and above.
                    if (Build.VERSION.SDK_INT >= 30) {
                        ViewCompatUtils.setWindowInsetsAnimationCallback(rootView, insetListener)
                    }
                }
                target.accessCount++
                DisposeHandle(6, view, rootView)
            }
        }
    }
}
