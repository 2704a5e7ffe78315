/*
 * Sends SDK log events to a remote log endpoint and, in debug sessions, writes them to logcat.
 * log() first writes an event's devMessage locally when debug is on. It then checks the event
 * against the boot config's severity threshold in isLoggable, and if the event passes it builds a
 * request and sends it on a background coroutine. The send callbacks call log() again without an
 * event, so they never start another send.
 */
package com.solvivo.paymentlinks

import android.util.Log
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.LogEvent
import com.solvivo.paymentlinks.constants.SdkError
import com.solvivo.paymentlinks.models.InternalSdkError
import com.solvivo.paymentlinks.network.LogRepository
import com.solvivo.paymentlinks.network.data.dto.request.LogEventRequestDTO
import com.solvivo.paymentlinks.network.HttpRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal object Logger {
    /**
     * SupervisorJob keeps one failed send from cancelling the scope and the sends after it; the IO
     * dispatcher keeps network work off the caller's thread.
     */
    private val logScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private fun isLoggable(event: LogEvent?): Boolean {
        // A null event or a blank extMessage is never sent, whatever the threshold.
        return if (event?.extMessage == null || event.extMessage.isNullOrBlank()) {
            false
        } else {
            // Lower numbers are more severe; a null bootLog or an unknown severity string gives 0.
            val logLevel = ConfigManager.bootLog?.severity
            val maxLogLevel =
                when (logLevel) {
                    "info" -> 4

                    "warning" -> 3

                    "error" -> 2

                    "fatal" -> 1

                    else -> 0
                }

            // Example: with "warning" the limit is 3, so an event of severity 2 is sent and one of
            // severity 4 is not.
            event.severity <= maxLogLevel
        }
    }

    fun log(
        event: LogEvent? = null,
        tag: String? = null,
        message: String? = null,
        error: SdkError? = null,
        throwable: Throwable? = null,
    ) {
        // Any exception raised while logging or launching the send is swallowed, so log() never
        // throws to its caller.
        try {
            // Local output depends only on devMessage and the debug flag, not on the remote
            // threshold.
            if (event != null && event.devMessage.isNullOrBlank().not()) {
                // Local logs enabled if isDebugEnabled
                if (ConfigManager.sessionInfo.isDebugEnabled) {
                    Logger.androidlog(event, null)
                }
            }

            if (isLoggable(event)) {
                // isLoggable returns true only for a non-null event, which the !! below relies on.
                val logEventDataDTO =
                    LogEventRequestDTO(
                        event = event!!,
                        errorCode = error?.code,
                        traceId = ConfigManager.sessionInfo.traceId,
                    )

                // Returns at once; the request runs later on logScope.
                logScope.launch { sendLog(logEventDataDTO) }
            }
        } catch (e: Exception) {
            // Do nothing
        }
    }

    private suspend fun sendLog(logEventRequestDTO: LogEventRequestDTO) {
        withContext(Dispatchers.IO) {
            LogRepository.sendLog(
                logEventRequestDTO,
                onLoad = ::onLogLoad,
                onSuccess = ::onLogSuccess,
                onFail = ::onLogFail,
            )
        }
    }

    /**
     * These callbacks pass only a tag and a message, so isLoggable sees a null event and no new
     * send starts, which stops a send from looping.
     */
    private fun onLogLoad(state: HttpRequest) {
        log(
            tag = "AC_Logger.onLogLoad",
            message = "Sending log to [logUrl: ${ConfigManager.bootLog?.logUrl}]",
        )
    }

    private fun onLogSuccess(result: Unit) {
        log(tag = "AC_Logger.onLogSuccess", message = "Log sent successfully.")
    }

    private fun onLogFail(error: InternalSdkError) {
        log(tag = "AC_Logger.onLogFail", message = "Failed to send log: $error")
    }

    /**
     * Maps severities to logcat levels: 1 and 2 are errors, 3 is a warning, 0 and 4 are info, and
     * anything else is debug; log() always passes a null throwable.
     */
    private fun androidlog(
        event: LogEvent,
        throwable: Throwable?
    ) {
        when (event.severity) {
            3 -> Log.w("AC_Logger", event.devMessage, throwable)

            1, 2 -> Log.e("AC_Logger", event.devMessage, throwable)

            4, 0 -> Log.i("AC_Logger", event.devMessage, throwable)

            else -> Log.d("AC_Logger", event.devMessage, throwable)
        }
    }
}
