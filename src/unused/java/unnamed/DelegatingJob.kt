/*
 * Wraps an UpstreamJob as an AwaitableJob and passes every member straight through except await.
 * Await waits for the upstream result, runs the completion handler, then returns Unit.
 */
package unnamed

/** Forwards to [upstream] and runs [completion] once the upstream's await has finished. */
internal class DelegatingJob(private val upstream: UpstreamJob, private val completion: CompletionHandler) : AwaitableJob {
    override val upstreamHandle: UpstreamHandle get() {
        return upstream.upstreamHandle
    }

    override fun rootCause(): Throwable? {
        return upstream.rootCause()
    }

    override suspend fun await(): Any {
        upstream.awaitResult()
        // Skipped if awaitResult throws.
        completion()
        return Unit
    }

    override suspend fun join(): Any {
        return upstream.join()
    }

    override fun cancel(arg: Throwable) {
        upstream.cancel(arg)
    }
}
