package com.solvivo.paymentlinks.network

import kotlinx.coroutines.flow.FlowCollector

/**
 * Body of the flow that NetworkFlows.execute builds: reports the request as progress, runs it
 * through the mapper and emits the outcome as a success or failure event.
 */
internal class RequestFlowBlock(
    private val request: HttpRequest,
    private val mapper: suspend (HttpRequest) -> HttpResult<*>,
) : suspend (FlowCollector<ResponseEvent<NetworkFailure, Any?>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<ResponseEvent<NetworkFailure, Any?>>) {
        collector.emit(ProgressResponse(request))
        @Suppress("UNCHECKED_CAST")
        collector.emit(NetworkFlows.toResult(mapper(request)) as ResponseEvent<NetworkFailure, Any?>)
    }
}
