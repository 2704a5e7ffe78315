/*
 * Runs event actions as coroutines in the ad state's scope, turning spec lists into EventTask
 * objects and suspending until each task reports completion. launchWithin looks up the sequence
 * specs stored for an item in params and passes them to runSequence. runSequence wraps each spec
 * in a kind 0 task and runs them one after another. EventTask calls back into launch and
 * runParallel to expand those tasks, so the nested launches form a tree whose onFinished callbacks
 * carry completion upward.
 */
package io.bidmachine.rendering.internal.event

import io.bidmachine.media3.exoplayer.source.chunk.c
import io.bidmachine.rendering.internal.SdkComponents
import io.bidmachine.rendering.internal.groups.GroupRegistry
import io.bidmachine.rendering.internal.state.AdStateScope
import io.bidmachine.rendering.model.ExecutionOrder
import io.bidmachine.rendering.model.ItemSpec
import io.bidmachine.rendering.model.SequenceSpec
import io.bidmachine.rendering.model.TargetSpec
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

internal class EventController(
    val name: String,
    val groups: GroupRegistry,
    val loader: c,
    adScope: AdStateScope,
    val dispatchers: SdkComponents,
    val params: Map<Any?, List<SequenceSpec>>,
) {
    /**
     * Every launch here is a child of this scope, so cancelling it cancels any task still
     * suspended in awaitCompletion.
     */
    val scope: CoroutineScope = adScope

    fun launch(
        order: ExecutionOrder,
        items: List<EventTask>,
        onFinished: () -> Unit,
    ) {
        scope.launch(dispatchers.taskDispatcher()) {
            // Each task reports completion through its callback; suspend until it does.
            suspend fun EventTask.awaitCompletion() = suspendCancellableCoroutine<Unit> { continuation ->
                execute(object : TaskCallback {
                    override fun onComplete() {
                        // The isActive check ignores a repeated or late onComplete, since resuming
                        // the same continuation twice would throw.
                        if (continuation.isActive) continuation.resume(Unit)
                    }
                })
            }
            // Sequence awaits each task before starting the next. Any other order starts all tasks
            // together and waits for the slowest, so tasks that finish at 10, 30 and 20 ms release
            // onFinished at about 30 ms. An empty list reaches onFinished at once.
            if (order == ExecutionOrder.Sequence) {
                items.forEach { it.awaitCompletion() }
            } else {
                items.map { async { it.awaitCompletion() } }.awaitAll()
            }
            onFinished()
        }
    }

    fun launchWithin(
        mode: TargetSpec,
        item: Any?,
        args: List<Any?>?,
    ) {
        scope.launch(dispatchers.eventDispatcher()) {
            // An item with no entry in params, including an unmapped null, launches nothing.
            val specs = params[item]
            if (specs != null) {
                runSequence(this@EventController, mode, specs, args)
            }
        }
    }

    fun runParallel(
        items: List<ItemSpec>,
        order: ExecutionOrder,
        mode: TargetSpec,
        args: List<Any?>?,
        onFinished: () -> Unit,
    ) {
        launch(order, items.map { EventTask(owner = this, mode = mode, item = it, args = args) }, onFinished)
    }

    companion object {
        @JvmStatic
        fun runSequence(
            owner: EventController,
            mode: TargetSpec,
            specs: List<SequenceSpec>,
            args: List<Any?>?,
        ) {
            // The onFinished callback passed here is empty, so callers of runSequence get no
            // signal when the sequences end.
            owner.launch(
                ExecutionOrder.Sequence,
                specs.map {
                    EventTask(
                        owner = owner,
                        item = it,
                        mode = mode,
                        args = args,
                        kind = 0,
                    )
                },
                {},
            )
        }
    }
}
