/*
 * Runs a timed mean-background extraction for a weakly held view, measures how long it takes and
 * reports the outcome on the callback dispatcher. A null from TimedExtraction takes the failure
 * path. Otherwise the snapshot is recycled before onSuccess or onFailure runs. complete(true) ends
 * the task on both paths.
 */
package io.bidmachine.rendering.internal.meanbackground

import android.view.View
import io.bidmachine.rendering.internal.RenderingDispatchers
import io.bidmachine.util.taskmanager.ManagedTask
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

class MeanBackgroundTask(
    view: View,
    val repository: Finished,
    private val performanceMeasurer: PerformanceMeasurer,
    private val onFailure: () -> Unit,
    private val onSuccess: (Any) -> Unit
) : ManagedTask() {

    private val timeoutMs = 1000L
    /**
     * Held weakly so the view can be collected; if it is, extraction yields null and onFailure
     * runs.
     */
    val viewRef = WeakReference(view)

    override suspend fun execute(context: CoroutineContext) {
        val (mean, snapshot) =
            performanceMeasurer.measure("Mean background extraction") {
                TimedExtraction(timeoutMs, this@MeanBackgroundTask, context).invoke()
            } ?: run {
                withContext(context + RenderingDispatchers.callbackDispatcher) { onFailure() }
                complete(true)
                // The early return stops the null result from reaching the destructuring and the
                // recycle below.
                return
            }
        // The snapshot bitmap is released before the result is delivered.
        runCatching { snapshot?.recycle() }
        withContext(context + RenderingDispatchers.callbackDispatcher) {
            // A result with a null mean still counts as failure even though extraction finished in
            // time.
            if (mean != null) {
                onSuccess(mean)
            } else {
                onFailure()
            }
        }
        complete(true)
    }
}
