/*
 * Runs one of many unrelated short jobs chosen by the integer kind, each casting the shared target
 * to the type that job expects. invoke builds a fresh copy through create with the same target and
 * kind, then runs invokeSuspend on it once with Unit, so no job suspends or resumes here. Kinds 0,
 * 1, 2, 6, 8 and 11 pass their job's result back from invoke, the others return Unit, and kind 12
 * does nothing. Any kind not listed, including negative ones, falls to the ActivityTracker
 * registration at the end.
 */
package unnamed

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.util.Base64
import com.moloco.sdk.acm.services.ApplicationLifecycleObserver
import com.moloco.sdk.internal.MolocoLogger
import java.io.File
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import okio.blackholeSink
import okio.buffer
import org.json.JSONObject

// A suspend lambda whose body is selected by [kind].
class SuspendTask(
    target: Any?,
    completion: Continuation2<Any?>?,
    val kind: Int
) : SuspendLambda(2, completion), Function2<Any?, Continuation2<Any?>, Any?> {
    /**
     * Holds whatever object the chosen job works on; create copies it unchanged into each new
     * instance, so a target of the wrong type only fails with a ClassCastException when
     * invokeSuspend casts it.
     */
    val target: Any? = target

    override fun create(value: Any?, completion: Continuation2<*>): Continuation2<*> {
        // The incoming value is ignored and target and kind are kept, so every copy runs the same
        // job.
        return SuspendTask(target, completion as Continuation2<Any?>, kind)
    }

    override fun invoke(value: Any?, completion: Continuation2<Any?>): Any? {
        // Running on a fresh copy leaves this instance's continuation state untouched; the Unit
        // argument is never read by any branch.
        val task = create(value, completion) as SuspendTask
        val result = task.invokeSuspend(Unit)
        // Only some bodies hand their result back; the others always yield Unit.
        return if (kind in (intArrayOf(0, 1, 2, 6, 8, 11))) result else Unit
    }

    override fun invokeSuspend(result: Any?): Any? {
        // The else branch makes the when total, so an unlisted kind never throws here but runs the
        // tracker registration instead.
        return when (kind) {
            0 -> (target as Callable<*>).call()
            1 -> {
                val instance = target as DiskCache
                // Holding the cache's lock stops trimming and rebuilding from overlapping other
                // code synchronized on the same instance; the return inside leaves invokeSuspend
                // itself, not just the block.
                synchronized(instance) {
                    if (!instance.initialized || instance.closed) {
                        return Unit
                    }

                    try {
                        instance.trimToSize()
                    } catch (e: IOException) {
                        // A failed trim is only flagged, so the rebuild check below still runs.
                        instance.mostRecentTrimFailed = true
                    }

                    try {
                        // For example, 1999 operations skip the rebuild, while 2000 or more
                        // trigger it.
                        if (instance.operationsSinceRewrite >= 2000) {
                            instance.rebuildJournal()
                        }
                    } catch (e: IOException) {
                        instance.mostRecentRebuildFailed = true
                        // After a failed rebuild, later journal writes go to an okio sink that
                        // discards them rather than to the writer that failed.
                        instance.journalWriter = blackholeSink().buffer()
                    }
                }
                Unit
            }

            // The target itself is the result, which invoke hands back unchanged.
            2 -> target
            3 -> {
                val holder = target as ViewRequestHolder
                val requestDelegate = holder.currentRequest
                if (requestDelegate != null) {
                    val lifecycle = requestDelegate.f
                    // The delegate's g is cancelled before its observers are detached from f; e is
                    // removed only when non-null, and currentRequest is cleared even when nothing
                    // was active.
                    requestDelegate.g.cancel()
                    val viewTarget = requestDelegate.e
                    if (viewTarget != null) {
                        lifecycle.removeObserver(viewTarget)
                    }
                    lifecycle.removeObserver(requestDelegate)
                }
                holder.currentRequest = null
                Unit
            }

            4 -> {
                val processor = target as com.moloco.sdk.acm.eventprocessing.j
                (processor.b_3 as com.moloco.sdk.acm.eventprocessing.c).a()
                Unit
            }

            5 -> {
                val observer = target as ApplicationLifecycleObserver
                observer.c.a()
                Unit
            }

            6 -> {
                val bidToken = target as String
                try {
                    // Reads the "exp" claim from the payload part of the token.
                    val decoded = Base64.decode(bidToken.split(":")[1].split(".")[1], 0)
                    val payload = decoded.decodeToString()
                    val expiration = JSONObject(payload).getLong("exp")
                    // The value built from the exp claim becomes this job's result, which invoke
                    // passes back.
                    com.moloco.sdk.internal.q0(com.moloco.sdk.internal.bidtoken.a(expiration))
                } catch (error: Exception) {
                    // Any failure, from splitting, Base64, JSON parsing or a missing exp, becomes
                    // a value carrying the message and -1, so this job never throws.
                    com.moloco.sdk.internal.p0(com.moloco.sdk.internal.z(error.toString(), -1))
                }
            }

            7 -> {
                val reporter = target as com.moloco.sdk.internal.error.crash.b
                // Checking c first installs the replacement only once, and c keeps the handler
                // that was in place before it.
                if (reporter.c == null) {
                    reporter.c = Thread.getDefaultUncaughtExceptionHandler()
                    Thread.setDefaultUncaughtExceptionHandler(com.moloco.sdk.internal.error.crash.a(reporter))
                }
                Unit
            }

            8 -> {
                val component = target as com.moloco.sdk.internal.error.crash.k
                // The result is d only when the provider state is an l; any other state gives
                // null.
                val providerState = (component.j as com.moloco.sdk.internal.services.o).a()
                (providerState as? com.moloco.sdk.internal.services.l)?.d
            }

            9 -> {
                val service = target as com.moloco.sdk.internal.ilrd.s
                val states = (service.f as StateHolder<*>).value as List<com.moloco.sdk.internal.ilrd.p>
                // Each state is looked at once per run; states in u are skipped and stay
                // unsubscribed by this pass.
                for (state in states) {
                    val currentState = state.state.value
                    when (currentState) {
                        is com.moloco.sdk.internal.ilrd.t -> {
                            MolocoLogger.warn(
                                "IlrdService",
                                "Failed to subscribe to ${com.explorestack.protobuf.y.q(state.a())} ILRD: ${currentState.a}"
                            )
                        }

                        is com.moloco.sdk.internal.ilrd.v -> {
                            val outcome = state.b()
                            val error = outcome.exceptionOrNull()
                            // A failed Result is only logged; subscription below happens only on
                            // success.
                            if (error != null) {
                                MolocoLogger.warn(
                                    "IlrdService",
                                    "Failed to subscribe to ${com.explorestack.protobuf.y.q(state.a())} ILRD: $error"
                                )
                            }
                            // A successful state is added to g and its flow c() is collected in
                            // scope d, each element handled by a SwitchedCoroutine of kind 10
                            // bound to the service.
                            if (outcome.isSuccess) {
                                (service.g as MutableSet<Any?>).add(state)
                                state.c().onEach(
                                    SwitchedCoroutine(service, null, 10) as suspend (Any?) -> Unit
                                ).launchIn(service.d as CoroutineScope)
                            }
                        }

                        is com.moloco.sdk.internal.ilrd.u -> Unit
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
                Unit
            }

            10 -> {
                val repository = target as com.moloco.sdk.internal.services.init.h
                // Clears every entry of a through its editor in one commit.
                repository.a.edit().clear().commit()
                Unit
            }

            11 -> {
                val aggregator = target as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.r0
                val value = com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.z0.a(aggregator.e.a)
                // The resolved value is stored in i before logging and is also this job's result.
                aggregator.i = value
                MolocoLogger.debug("AggregatedFullscreenAd", "Native ad resolved creativeType: $value")
                value
            }

            13 -> {
                val task = target as io.bidmachine.nativead.tasks.d
                val factory = task.i as io.bidmachine.media3.exoplayer.source.chunk.c
                val repository = factory.e_3 as com.moloco.sdk.internal.error.crash.data.local.g
                (repository.i as CopyOnWriteArrayList<Any?>).remove(task)
                // d() runs only after the task is removed from the copy-on-write list i, so it
                // sees the list without it.
                repository.d()
                Unit
            }

            14 -> {
                val builder = target as io.bidmachine.nativead.tasks.h
                builder.e.b(builder)
                Unit
            }

            15 -> {
                val listener = target as io.bidmachine.nativead.tasks.d
                (listener.i as io.bidmachine.nativead.tasks.i).c(listener)
                Unit
            }

            16 -> {
                val controller = target as io.bidmachine.rendering.internal.controller.z
                val listener = controller.n
                val adState = controller.c_3
                val parts = controller.v().b.c
                // Checks run in order: an empty part list fails first, then state f, then state c;
                // if none holds, the job does nothing.
                if (parts.isEmpty()) {
                    controller.j(io.bidmachine.util.e("AdPhase does not contain any ads part"))
                } else if (adState.f()) {
                    // The controller is passed to d_3 only when d(true) returns true.
                    if (adState.d(true)) {
                        controller.d_3.d(controller)
                    }
                } else if (adState.c()) {
                    val creationResult = controller.d(parts) {
                        io.bidmachine.rendering.internal.controller.i(controller)
                    }
                    listener.addAll(creationResult)
                    // If no part produced an entry the controller fails, and o and p_2 are left
                    // untouched.
                    if (listener.isEmpty()) {
                        controller.j(io.bidmachine.util.e("No supported ads found for the given parameters"))
                    } else {
                        controller.o.addAll(controller.d(controller.v().b.d) {
                            io.bidmachine.rendering.internal.controller.k(controller)
                        })
                        val mediaPhases = controller.v().b.e
                        val item = ArrayList<io.bidmachine.rendering.internal.c0>(
                            CollectionSizes.sizeOrDefault(mediaPhases, 10)
                        )
                        for (element in mediaPhases as Iterable<io.bidmachine.rendering.model.l0>) {
                            // Each media phase is paired with controller.c of its a field, keeping
                            // the phases' order.
                            item.add(io.bidmachine.rendering.internal.c0(element, controller.c(element.a)))
                        }
                        controller.p_2.addAll(item)
                    }
                }
                Unit
            }

            17 -> {
                com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.freeze.d.s(target as File)
                Unit
            }

            18 -> {
                val log = CleanupState()
                val downloadTask = target as io.bidmachine.util.download.m
                val parent = downloadTask.b as File?
                val filter = SwitchedFunction(log, 29)
                // Listing and deletion happen only when b is non-null and u accepts it; otherwise
                // the job goes straight to the log call.
                if (parent != null &&
                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.freeze.d.u(parent)
                ) {
                    try {
                        // listFiles may return null, which skips the loop; any Throwable during
                        // the walk is swallowed, so the log entry below is still written.
                        parent.listFiles()?.forEach { file ->
                            if (file != null && (filter.invoke(file) as Boolean)) {
                                com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.freeze.d.s(file)
                            }
                        }
                    } catch (e: Throwable) {
                    }
                }
                (downloadTask.e as io.bidmachine.util.log.b).c("DownloadManager", io.bidmachine.util.cache.i(log, 1))
                Unit
            }

            // Kind 12 has no body and returns Unit, as invoke would for it anyway.
            12 -> Unit
            else -> {
                // Registers the callbacks and reports an already visible process right away.
                val tracker = target as ActivityTracker
                val appContext = tracker.context.applicationContext
                (appContext as? Application)?.registerActivityLifecycleCallbacks(tracker)
                tracker.context.applicationContext.registerComponentCallbacks(tracker.componentCallbacks)
                tracker.callbacksRegistered = true
                val context = tracker.context.applicationContext
                // A missing manager or process list leaves processInfo null and no foreground
                // report.
                val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                val processes = manager?.runningAppProcesses
                // Only the first process whose name equals the package name is checked, so other
                // processes of the app are ignored.
                val processInfo = processes?.firstOrNull { info ->
                    info.processName == context.packageName
                }
                if (processInfo != null) {
                    val importance = processInfo.importance
                    // 100 and 200 match RunningAppProcessInfo's IMPORTANCE_FOREGROUND and
                    // IMPORTANCE_VISIBLE; any other level sends no foreground report.
                    if (importance == 100 || importance == 200) {
                        tracker.onForeground()
                    }
                }
                Unit
            }
        }
    }
}
