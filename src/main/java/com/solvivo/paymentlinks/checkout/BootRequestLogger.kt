/*
 * Logs the full URL built from each boot HTTP request, as a function object that takes the
 * request.
 */
package com.solvivo.paymentlinks.checkout

import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.constants.LogEvent
import com.solvivo.paymentlinks.network.HttpRequest

internal object BootRequestLogger : (HttpRequest) -> Unit {
    override fun invoke(request: HttpRequest) {
        Logger.log(LogEvent.LogBootRequest(request.buildUrl()))
    }
}
