/*
 * Sends one log event by wrapping the log-posting use case's flow and wiring the three callbacks
 * into a ResponseSinks holder. EventRouter then routes each event the flow emits to those
 * callbacks. The call suspends until the flow completes.
 */
package com.solvivo.paymentlinks.network

import com.solvivo.paymentlinks.callbacks.EventRouter
import com.solvivo.paymentlinks.callbacks.ResponseSinks
import com.solvivo.paymentlinks.models.InternalSdkError
import com.solvivo.paymentlinks.network.data.dto.request.LogEventRequestDTO
import com.solvivo.paymentlinks.polling.PostLogEventUseCase
import com.solvivo.paymentlinks.polling.MappingFlow
import com.solvivo.paymentlinks.polling.UseCaseData
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

/**
 * Posts one log event to the boot's logUrl and reports progress, success and failure to the given
 * callbacks.
 */
internal object LogRepository {
    suspend fun sendLog(
        request: LogEventRequestDTO,
        onLoad: (HttpRequest) -> Unit,
        onSuccess: (Unit) -> Unit,
        onFail: (InternalSdkError) -> Unit,
    ) {
        val mapper = PostLogEventUseCase()
        val flow = MappingFlow(mapper.execute(UseCaseData(request, null)), mapper)
        val holder = ResponseSinks(flow)
        holder.onLoadingSink = onLoad
        holder.onResultSink = onSuccess
        holder.onErrorSink = onFail
        // collect() is what runs the flow, since onEach alone is lazy. The sinks must therefore be
        // set before this line, and without it nothing is sent.
        flow.onEach(EventRouter(holder, null) as suspend (Any?) -> Unit).collect()
    }
}
