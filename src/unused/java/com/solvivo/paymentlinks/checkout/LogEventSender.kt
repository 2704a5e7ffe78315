/*
 * Holds one log request as a suspend function of a scope; invoking it passes the stored DTO to
 * Logger.sendLog and ignores the scope.
 */
package com.solvivo.paymentlinks.checkout

import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.network.data.dto.request.LogEventRequestDTO
import kotlinx.coroutines.CoroutineScope

internal class LogEventSender(
    private val dto: LogEventRequestDTO
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        Logger.sendLog(
            request = dto
        )
    }
}
