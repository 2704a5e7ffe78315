/*
 * Executes one node of an event tree and reports back through TaskCallback. A kind 0 task checks
 * its sequence's groups against the registry. If they match, it launches kinds 1, 2 and 3 in
 * order, and those run the pre, main and post items through EventController.runParallel. Any other
 * kind reads item as an ItemSpec and branches on the ordinal of its type, either to a loader
 * method or to a RenderingController call in a coroutine. Each branch either calls done itself or
 * passes it on to the method it calls.
 */
package io.bidmachine.rendering.internal.event

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.freeze.d
import io.bidmachine.media3.exoplayer.source.chunk.c
import io.bidmachine.rendering.internal.controller.RenderingController
import io.bidmachine.rendering.model.ExecutionOrder
import io.bidmachine.rendering.model.ItemSpec
import io.bidmachine.rendering.model.SequenceSpec
import io.bidmachine.rendering.model.TargetSpec
import io.bidmachine.util.SystemClock2
import kotlinx.coroutines.launch
import unnamed.IndexedRunnable
import unnamed.NoArgSwitchLambda

// Kind 4 runs a single item; kinds 0 to 3 run a sequence and its three stages.
internal class EventTask private constructor(
    val kind: Int,
    val owner: EventController,
    val item: Any,
    val mode: TargetSpec,
    val args: List<Any?>?,
) {
    /**
     * The kind is fixed at 4, which falls through to the else branch of execute.
     */
    constructor(
        owner: EventController,
        mode: TargetSpec,
        item: ItemSpec,
        args: List<Any?>?,
    ) : this(4, owner, item, mode, args)

    /**
     * The kind must be 0 to 3 for execute to read item as a SequenceSpec. Any other value sends it
     * to the branch that casts item to ItemSpec.
     */
    constructor(
        owner: EventController,
        item: SequenceSpec,
        mode: TargetSpec,
        args: List<Any?>?,
        kind: Int,
    ) : this(kind, owner, item, mode, args)

    fun execute(callback: TaskCallback) {
        // This single wrapper is shared by every branch and nested callback as the completion
        // hook.
        val done = { callback.onComplete() }
        when (kind) {
            0 -> {
                val sequence = item as SequenceSpec
                // The check holds a lock on the registry's groupNames while it reads them. A
                // sequence with no groups always runs. Otherwise one matching name or the name
                // default is enough: groups [a, b] run against a registry holding b but are
                // skipped against one holding only c.
                val allow = synchronized(owner.groups.groupNames) {
                    sequence.groups.isEmpty() ||
                        sequence.groups.any { it == "default" || it in owner.groups.groupNames }
                }
                // done is passed as the onFinished of the three-stage launch, so it fires only
                // after the post items finish.
                if (allow) {
                    owner.launch(
                        ExecutionOrder.Sequence,
                        listOf(
                            EventTask(owner, sequence, mode, args, 1),
                            EventTask(owner, sequence, mode, args, 2),
                            EventTask(owner, sequence, mode, args, 3),
                        ),
                        { done() },
                    )
                } else {
                    // A skipped sequence completes at once, so its parent does not wait on it.
                    done()
                }
            }
            1 -> {
                val sequence = item as SequenceSpec
                // Pre items always run in parallel, whatever the sequence's own order says.
                owner.runParallel(sequence.preItems, ExecutionOrder.Parallel, mode, args) { done() }
            }
            2 -> {
                val sequence = item as SequenceSpec
                // Only the main items follow sequence.order.
                owner.runParallel(sequence.items, sequence.order, mode, args) { done() }
            }
            3 -> {
                val sequence = item as SequenceSpec
                owner.runParallel(sequence.postItems, ExecutionOrder.Parallel, mode, args) { done() }
            }
            else -> {
                val spec = item as ItemSpec
                val loader = owner.loader
                val entry = spec.type
                val tag = spec.tag
                val fields = spec.value
                val rule = spec.rule
                val host = loader.d_3 as c
                // If any branch throws, the error goes to d.p and done is still called, so the
                // awaiting parent is not left suspended. runCatching keeps a throwing callback
                // from escaping.
                try {
                    // Dispatches on the position of the action type in its enum.
                    when (entry.ordinal) {
                        0 -> loader.H(entry, mode, fields, done)
                        1 -> loader.F(entry, mode, fields, args, done)
                        2 -> loader.A(entry, mode, fields, args, done)
                        3 -> loader.M(entry, mode, rule, done)
                        4 -> loader.u(entry, mode, rule, done)
                        5 -> loader.C(entry, mode, tag, args, done)
                        6 -> loader.J(entry, mode, tag, args, done)
                        7 -> {
                            loader.t(entry, mode, IndexedRunnable(tag, 27))
                            val controller = host.e_3 as RenderingController
                            val state = controller.state
                            state.scope().launch(state.dispatchers.eventDispatcher()) {
                                controller.showPlayerFailure(tag)
                            }
                            // The task completes right after the launch and does not wait for
                            // showPlayerFailure to run.
                            done()
                        }
                        8 -> {
                            loader.t(entry, mode, IndexedRunnable(tag, 29))
                            val controller = host.e_3 as RenderingController
                            val state = controller.state
                            state.scope().launch(state.dispatchers.eventDispatcher()) {
                                // done is handed to the controller here, so this task finishes
                                // only when the controller calls it.
                                controller.showPlayerFailure(tag, rule, done)
                            }
                        }
                        9 -> {
                            loader.t(entry, mode, IndexedRunnable(tag, 20))
                            val controller = host.e_3 as RenderingController
                            val state = controller.state
                            state.scope().launch(state.dispatchers.eventDispatcher()) {
                                // As in the branch above, completion depends on
                                // dismissInlineFailure invoking done.
                                controller.dismissInlineFailure(tag, rule, done)
                            }
                        }
                        10 -> loader.G(entry, mode, tag, args, done)
                        11 -> loader.E(entry, mode, tag, fields, done)
                        12 -> loader.N(entry, mode, tag, fields, done)
                        13 -> loader.z(entry, mode, tag, fields, args, done)
                        14 -> {
                            loader.t(entry, mode, SendOutcome(tag, 3))
                            val controller = host.e_3 as RenderingController
                            val state = controller.state
                            state.scope().launch(state.dispatchers.eventDispatcher()) {
                                controller.dismissInlineFailure(tag)
                            }
                            done()
                        }
                        15 -> loader.I(entry, mode, tag, fields, done)
                        16 -> loader.w(entry, mode, fields, done)
                        17 -> loader.D(entry, mode, fields, done)
                        18 -> {
                            // If no listener is set, the elvis falls back to done, so the task
                            // still completes.
                            loader.t(entry, mode, null)
                            (host.e_3 as RenderingController).listener?.prepareFreeze(rule, done) ?: done()
                        }
                        19 -> {
                            loader.t(entry, mode, null)
                            (host.e_3 as RenderingController).listener?.prepareBlur(rule, done) ?: done()
                        }
                        20 -> {
                            // This action is not carried out here: whatever d.c holds, the branch
                            // only completes.
                            if (d.c) {
                                d.k(
                                    "Event",
                                    "RequestPermission task must not be executed with other tasks! Check integration!",
                                    true,
                                )
                            }
                            done()
                        }
                        21 -> {
                            // A missing, empty or non-clock first argument gives a null clock
                            // rather than an error.
                            val clock = args?.firstOrNull() as? SystemClock2
                            loader.t(entry, mode, NoArgSwitchLambda(clock, 17))
                            val result = c.r(args)
                            (host.e_3 as RenderingController).listener?.applyFreeze(clock, result)
                            done()
                        }
                        22 -> {
                            loader.t(entry, mode, IndexedRunnable(tag, 26))
                            val controller = host.e_3 as RenderingController
                            val state = controller.state
                            state.scope().launch(state.dispatchers.eventDispatcher()) {
                                controller.hideFreeze(tag)
                            }
                            // done does not wait for hideFreeze to run.
                            done()
                        }
                        23 -> {
                            loader.t(entry, mode, IndexedRunnable(tag, 25))
                            val controller = host.e_3 as RenderingController
                            val state = controller.state
                            state.scope().launch(state.dispatchers.eventDispatcher()) {
                                controller.hideFreezeNow(tag)
                            }
                            done()
                        }
                        24 -> loader.x(entry, mode, tag, fields, rule, done)
                        25 -> loader.y(entry, mode, tag, fields, done)
                        else -> Unit
                    }
                } catch (error: Throwable) {
                    d.p(error)
                    runCatching { done() }
                }
            }
        }
    }
}
