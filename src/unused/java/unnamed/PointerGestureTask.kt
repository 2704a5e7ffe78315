/*
 * Runs one of two pointer routines chosen by kind, casting the untyped constructor values to the
 * types that routine needs. One keeps reading events and starts hover tasks; the other takes a
 * press, may launch a press task, then waits for release and records the outcome on a shared
 * holder before unlocking it.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PointerGestureTask(
    private val first: Any,
    private val scope: CoroutineScope,
    private val second: Any,
    private val third: Any,
    private val kind: Int,
) {
    /**
     * Any kind other than 0, negative values included, takes the locked path.
     */
    suspend fun run(savedState: Any): Any? = when (kind) {
        0 -> runStep(savedState)
        else -> runLocked(savedState)
    }

    private suspend fun runStep(savedState: Any): Unit {
        val runningFlow = first as CoroutineContext
        val exceptionHolder = second as ValueHolder2
        val step = third as Updater
        val result = savedState as Step

        // The loop ends only when the context stops being active; each pass reads the next
        // Main-pass result.
        while (runningFlow.isActive) {
            val nextResult = result.run(EventPass.Main)

            // Event kinds 4 and 5 each start their own task in the outer scope.
            if (nextResult.kind == 4) {
                scope.launch(block = HoverTask(2, null, exceptionHolder, step))
            } else if (nextResult.kind == 5) {
                scope.launch(block = HoverTask(step, exceptionHolder, null))
            }
        }
    }

    private suspend fun runLocked(savedState: Any): Unit {
        val flow = second as Holder
        val acquired = flow.lock
        val pointerScope = savedState as PointerScope

        val permit = acquire(pointerScope, EventPass.Main, true)
        permit.consume()
        val action = first as Action
        // The press action only runs when one other than the empty default was given.
        if (action !== emptyPressAction) {
            scope.launch(block = PressTask(action, flow, permit, null, 24))
        }

        val released = release(pointerScope)
        // A null release marks the holder failed; otherwise it is marked done and unlocked before
        // the callback receives the release delay.
        if (released == null) {
            flow.failed = true
            acquired.unlock()
        } else {
            released.consume()
            flow.done = true
            acquired.unlock()
            (third as Callback).invoke(Dispatcher(released.delay))
        }
    }
}
