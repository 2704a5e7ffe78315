/*
 * Sends a request built from a copy of context and returns the saved call's response after
 * completing and joining the live response's job. Cancellation causes are unwrapped before being
 * rethrown.
 */
package unnamed

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

class HttpStatement(
    val context: RequestBuilder,
    val executor: Continuation2,
)  {

    override fun toString(): String = "HttpStatement[${context.target}]"

    suspend fun execute(): ClientResponse = try {
        // Sending uses a new builder carrying context's shared context and fields, not context
        // itself.
        val requestBuilder = RequestBuilder()
        requestBuilder.sharedContext = context.sharedContext
        requestBuilder.copyFrom(context)
        val call = executor.send(requestBuilder)
        val savedCall = CallSaving.save(call)

        val response = savedCall.response()

        completeAndJoin(call.response())

        response
    } catch (cause: CancellationException) {
        throw CancellationErrors.unwrap(cause)
    }

    suspend fun completeAndJoin(response: ClientResponse) {
        // The response context must hold a CompletableJob, or the !! or the cast throws.
        val job = response.coroutineContext[Job]!! as CompletableJob
        job.complete()
        runCatching { BoundsCalc.cancel(response.content()) }
        job.join()
    }
}
