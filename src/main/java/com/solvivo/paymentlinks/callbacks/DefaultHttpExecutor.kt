/*
 * Runs HTTP requests over HttpURLConnection and turns their responses into typed results, retrying
 * as a RetryPolicy allows. executeWithRetry is the entry point: it may first wait for connectivity
 * from ConfigManager.networkObserver, then runs executeOnce on the IO dispatcher and hands the raw
 * HttpResponse to mapResponse. It then picks a path by the result's type: return it, retry after a
 * delay, or poll again. One attempt counter is shared by network failures, retryable HTTP errors
 * and consumed polls, so maxAttempts bounds them all together; a ParseError always ends the loop
 * at once.
 */
package com.solvivo.paymentlinks.callbacks

import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.LogEvent
import com.solvivo.paymentlinks.network.HttpError
import com.solvivo.paymentlinks.network.HttpRequest
import com.solvivo.paymentlinks.network.HttpResponse
import com.solvivo.paymentlinks.network.HttpResult
import com.solvivo.paymentlinks.network.NetworkError
import com.solvivo.paymentlinks.network.ParseError
import com.solvivo.paymentlinks.network.RetryPolicy
import com.solvivo.paymentlinks.network.SuccessResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import java.io.BufferedReader
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlin.time.Duration.Companion.milliseconds

/**
 * Executes HTTP requests with a configurable retry policy and decodes
 * successful responses through a supplied deserializer.
 */
internal class DefaultHttpExecutor(
    private val json: Json,
    private val connectTimeoutMs: Int?,
    private val readTimeoutMs: Int?,
) {

    /**
     * mapResponse compares the caller's deserializer to this by identity so a blank body can count
     * as success when no payload is expected.
     */
    private val unitSerializer = Unit.serializer()

    /**
     * Executes a request once per allowed attempt according to [policy],
     * respecting network observation and optional polling rules.
     *
     * Decodes successful responses with [deserializer] and returns a [HttpResult].
     */
    suspend fun <T> executeWithRetry(
        request: HttpRequest,
        policy: RetryPolicy,
        deserializer: KSerializer<T>,
    ): HttpResult<T> {
        Logger.log(tag = "DefaultHttpExecutor.executeWithRetryPolling", message = "request: $request, policy: $policy")
        // Fails with IllegalArgumentException before any request or network wait if maxAttempts is
        // zero or negative.
        require(policy.maxAttempts > 0) { "maxAttempts must be > 0" }
        var attempt = 0
        while (true) {
            // If no connection arrives within networkTimeoutMs, withTimeout throws
            // TimeoutCancellationException out of this method rather than yielding a NetworkError,
            // and the attempt count is unchanged.
            if (policy.observeNetwork && !ConfigManager.networkObserver.isConnected) {
                // Wait until the device reports an internet connection, bounded by the policy's timeout
                withTimeout(policy.networkTimeoutMs.milliseconds) {
                    val internetState = ConfigManager.networkObserver.internetState
                    Logger.log(
                        tag = "DefaultHttpExecutor.executeWithRetryPolling",
                        message = "Observing internet state: $internetState."
                    )
                    // Suspends until the state flow emits true.
                    internetState.first { it }
                }
            }
            // Only IOException becomes a retryable NetworkError; any other exception thrown while
            // executing or mapping propagates to the caller.
            val outcome: HttpResult<T> = try {
                Logger.log(LogEvent.LogPolling(attempt))
                val resp = withContext(Dispatchers.IO) {
                    executeOnce(request)
                }
                mapResponse(resp, deserializer, request)
            } catch (ex: IOException) {
                NetworkError<T>(request, ex)
            }
            when (outcome) {
                is SuccessResult -> {
                    val holder = policy.pollWhile
                    if (holder == null) return outcome
                    val success = outcome.data
                    if (!holder.invoke(success)) return outcome
                    // pollConsume decides whether this poll uses up an attempt; if it keeps
                    // returning false while pollWhile stays true, the loop polls with no upper
                    // bound. With maxAttempts 3 and every poll consumed, the third still-matching
                    // success is returned as it is.
                    val shouldAdvance = policy.pollConsume(success)

                    if (shouldAdvance) {
                        attempt += 1
                        if (attempt >= policy.maxAttempts) {
                            return outcome
                        }
                    }
                    delay(policy.delayBetweenMs)
                }

                is ParseError -> return outcome

                is NetworkError -> {
                    attempt += 1
                    if (attempt >= policy.maxAttempts) {
                        return outcome
                    }
                    delay(policy.delayBetweenMs)
                }

                is HttpError -> {
                    val code = outcome.code
                    val is5xx = code in 500..599
                    // For example, 503 is retried when retryOnServerError is set, while 429 is
                    // retried only if it is listed in retryOnCodes.
                    val shouldRetry = (policy.retryOnServerError && is5xx) || policy.retryOnCodes.contains(code)

                    if (!shouldRetry) {
                        return outcome
                    }

                    // With maxAttempts 1, the first retryable failure raises attempt to 1 and
                    // returns at once, without any delay.
                    attempt += 1
                    if (attempt >= policy.maxAttempts) {
                        return outcome
                    }
                    delay(policy.delayBetweenMs)
                }
            }
        }
    }

    /**
     * Performs a single HTTP request without retries and returns a raw [HttpResponse].
     */
    private suspend fun executeOnce(
        request: HttpRequest
    ): HttpResponse {
        Logger.log(tag = "DefaultHttpExecutor.executeOnce", message = "Executing: $request")
        val url = URL(request.buildUrl())
        val conn = (url.openConnection() as HttpURLConnection)
        try {
            conn.requestMethod = request.method.uppercase()
            // A null timeout falls back to 30 seconds; the same applies to the read timeout below.
            conn.connectTimeout = this.connectTimeoutMs ?: 30_000
            conn.readTimeout = this.readTimeoutMs ?: 30_000
            conn.doInput = true

            for ((k, v) in request.headers) {
                conn.setRequestProperty(k, v)
            }

            // doOutput must be set before outputStream is requested, so a body is written only
            // when one is present.
            request.body?.let { payload ->
                conn.doOutput = true
                OutputStreamWriter(conn.outputStream, Charsets.UTF_8).use { writer ->
                    writer.write(payload)
                    writer.flush()
                }
            }

            val code = conn.responseCode
            // errorStream may be null for some error responses; the body then falls back to an
            // empty string.
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val body = stream?.bufferedReader()?.use(BufferedReader::readText) ?: ""
            return HttpResponse(code, body).also {
                Logger.log(tag = "DefaultHttpExecutor.executeOnce", message = "Response received: $it")
            }
        } finally {
            // Runs on success and on any exception, so the connection is released either way.
            conn.disconnect()
        }
    }

    /**
     * Maps an [HttpResponse] to [HttpResult], decoding success bodies with [deserializer]
     * or returning [ParseError] / [HttpError] as appropriate.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> mapResponse(
        response: HttpResponse,
        deserializer: KSerializer<T>,
        request: HttpRequest,
    ): HttpResult<T> {
        Logger.log(tag = "DefaultHttpExecutor.mapResponse", message = "Mapping response: $response")
        val code = response.code
        if (code !in 200..299) {
            return HttpError<T>(code, request, response.body)
        }

        // Decoding a blank string would fail, so a Unit call with an empty body (a 204 reply, for
        // example) returns success without decoding.
        if (deserializer === unitSerializer && response.body.isBlank()) {
            return SuccessResult<T>(Unit as T)
        }

        return try {
            val decoded: T = json.decodeFromString(deserializer, response.body)
            SuccessResult<T>(decoded)
        } catch (e: Exception) {
            ParseError<T>(request, e, e.message ?: "parse error")
        }
    }
}
