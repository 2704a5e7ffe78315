/*
 * Renders an HTTP request as a curl command with its method, built URL, one -H per header and an
 * optional -d body, then logs it as an order-validation request event.
 */
package com.solvivo.paymentlinks.checkout

import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.constants.LogEvent
import com.solvivo.paymentlinks.network.HttpRequest

internal object CurlLogger : (HttpRequest) -> Unit {

    override fun invoke(request: HttpRequest) {
        val curl = buildString {
            append("curl -X ${request.method}")
            append(" '${request.buildUrl()}'")
            request.headers.forEach { (key, value) ->
                append(" \\\n  -H '$key: $value'")
            }
            request.body?.let { body ->
                append(" \\\n  -d '$body'")
            }
        }
        Logger.log(LogEvent.LogOrderValidationRequest(curl))
    }
}
