/*
 * Runs the task's repository extraction on the given coroutine context and gives up after
 * timeoutMs.
 */
package io.bidmachine.rendering.internal.meanbackground

import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class TimedExtraction(
    private val timeoutMs: Long,
    private val task: MeanBackgroundTask,
    private val context: CoroutineContext
) {

    suspend operator fun invoke(): MeanBackgroundResult? = withTimeoutOrNull(timeoutMs.milliseconds) {
        // Yields null on timeout, when the view has been collected, or when extract itself returns
        // null.
        withContext(context) { task.viewRef.get()?.let { task.repository.extract(it) } }
    }

}
