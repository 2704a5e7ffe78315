/*
 * Runs an HttpRequestData on a queue inside a fresh child Job and suspends until its result
 * arrives.
 */
package unnamed

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

internal abstract class ScopedAsync {
    companion object {
        /**
         * Runs [block] on [queue] in a child job of the block's job; cancelling the caller's job
         * cancels that child.
         */
        @OptIn(InternalCoroutinesApi::class)
        suspend fun runAsync(queue: CoroutineScopeRef, block: HttpRequestData): Any {
            val job = Job(block.job)
            val context = queue.coroutineContext + job + AsyncContext.coroutineName
            val callerJob = coroutineContext[Job]
            if (callerJob != null) {
                // With onCancelling the handler fires as soon as the caller starts cancelling; a
                // null cause means normal completion, so the child is left running.
                val handle = callerJob.invokeOnCompletion(onCancelling = true) { cause ->
                    if (cause != null) job.cancel()
                }
                // Disposing the handle once the child finishes stops the handler from staying
                // registered on a long-lived caller job.
                job.invokeOnCompletion { handle.dispose() }
            }
            return queue.async(context + ContextHolderElement(context)) { queue.execute(block) }.await()
        }
    }
}
