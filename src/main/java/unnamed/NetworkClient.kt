/*
 * Sends HTTP requests over HttpURLConnection, retries transient failures with backoff, and masks
 * sensitive headers and body fields before logging them. A call to sendRequestForString goes
 * through sendWithRetry, which reruns executeRequest on each attempt. executeRequest opens a fresh
 * connection with openConnection, which also writes the body. handleResponse then reads the
 * status, parses 2xx bodies or throws HttpErrorException, and the connection is disconnected
 * afterwards. The mutable headers map is read again on every attempt and merged with the per-call
 * extra headers, so a change to it takes effect from the next attempt.
 */
package unnamed

import co.gartelor.sdk.api.GartelorLogger
import co.gartelor.sdk.api.debug
import co.gartelor.sdk.api.error
import co.gartelor.sdk.api.verbose
import co.gartelor.sdk.api.warning
import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.Json

/**
 * HTTP transport with a retry policy and redaction of sensitive headers and
 * body fields in logs.
 */
class NetworkClient(
    @Volatile var headers: Map<String, String>,
    private val logger: GartelorLogger,
) {
    private val executor = Dispatchers.IO.asExecutor()

    /**
     * Sends [rawBody] to [baseUrl] + [path] and parses a 2xx response body with
     * [parseBody], retrying transient failures (timeouts included).
     *
     * @param wrapEmptyBodyAs Called when the server returns 2xx with a blank
     *   body; its result is returned. If null, a blank body is an error.
     */
    suspend fun sendRequestForString(
        baseUrl: String,
        path: String,
        method: HttpMethod,
        rawBody: String? = null,
        extraHeaders: Map<String, String> = emptyMap(),
        timeoutMs: Int = DEFAULT_JSON_TIMEOUT_MS,
        onResponseHeaders: ((String) -> String?) -> Unit = {},
        wrapEmptyBodyAs: (() -> Any?)? = { Unit },
        parseBody: (String) -> Any?,
    ): Any? {
        // Passing true keeps timeouts retryable. Each attempt opens a new connection, so a retried
        // request sends the whole body again.
        return sendWithRetry(path, true) {
            executeRequest(
                baseUrl = baseUrl,
                path = path,
                method = method,
                requestBody = rawBody,
                extraHeaders = extraHeaders,
                timeoutMs = timeoutMs,
                onResponseHeaders = onResponseHeaders,
                wrapEmptyBodyAs = wrapEmptyBodyAs,
                parseBody = parseBody,
            )
        }
    }

    /**
     * Performs a single request. The response is handled in [handleResponse];
     * the connection is always torn down afterwards.
     */
    internal suspend fun executeRequest(
        baseUrl: String,
        path: String,
        method: HttpMethod,
        requestBody: String?,
        extraHeaders: Map<String, String>,
        timeoutMs: Int,
        onResponseHeaders: ((String) -> String?) -> Unit,
        wrapEmptyBodyAs: (() -> Any?)?,
        parseBody: (String) -> Any?,
    ): Any? {
        logger.debug(LOG_TAG, "→ ${method.name} $path")
        // Map plus lets extraHeaders win on duplicate names, which matches what openConnection
        // sends. Masking compares names exactly as listed in sensitiveHeaders, letter case
        // included.
        val flatHeaders = headers + extraHeaders
        flatHeaders.forEach { (name, value) ->
            logger.verbose(LOG_TAG, "→ Header: $name: ${if (sensitiveHeaders.contains(name)) "***" else value}")
        }
        requestBody?.let { rawBody ->
            logger.verbose(LOG_TAG, "→ Body: ${redact(rawBody)}")
        }
        // Stays null if openConnection throws, and then the finally block has nothing to
        // disconnect.
        var connection: HttpURLConnection? = null
        return try {
            val openedConnection = openConnection(baseUrl, path, method, requestBody, extraHeaders, timeoutMs)
            connection = openedConnection
            // handleResponse runs synchronously inside this block and resumes at once. runCatching
            // turns any exception into a failed resume, so the exception is rethrown here and
            // reaches the catch clauses below. The cancellation handler disconnects if the
            // coroutine is cancelled while the block is pending.
            suspendCancellableCoroutine { continuation ->
                continuation.invokeOnCancellation { disconnect(openedConnection) }
                continuation.resumeWith(
                    runCatching {
                        handleResponse(
                            connection = openedConnection,
                            path = path,
                            onResponseHeaders = onResponseHeaders,
                            wrapEmptyBodyAs = wrapEmptyBodyAs,
                            parseBody = parseBody,
                        )
                    },
                )
            }
        } catch (error: InvalidResponseException) {
            // Response errors are rethrown without the network-error log.
            throw error
        } catch (error: IOException) {
            // SocketTimeoutException, ConnectException and UnknownHostException are IOExceptions,
            // so they are logged here and then classified as retryable by sendWithRetry.
            logger.debug(LOG_TAG, "Network error: ${error.message}")
            throw error
        } finally {
            // Runs on both success and failure. Together with the cancellation handler, a
            // connection may be disconnected twice; disconnect catches and logs any teardown
            // error.
            connection?.let { disconnect(it) }
        }
    }

    /**
     * Calls block with attempt numbers 0 to MAX_ATTEMPTS - 1 and returns the first result. A
     * non-retryable error is thrown at once. A retryable one waits and tries again, and on the
     * last attempt it is thrown. With blockingOnTimeout false, timeouts are thrown without a
     * retry.
     */
    private suspend fun sendWithRetry(
        path: String,
        blockingOnTimeout: Boolean,
        block: suspend (attempt: Int) -> Any?,
    ): Any? {
        var lastError: Exception? = null
        for (attempt in 0 until MAX_ATTEMPTS) {
            try {
                return block(attempt)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                lastError = error
                val isRetryable = when (error) {
                    is HttpErrorException -> error.retryable
                    is SocketTimeoutException -> true
                    is ConnectException, is UnknownHostException -> true
                    else -> false
                }
                if (!isRetryable || (!blockingOnTimeout && error is SocketTimeoutException)) {
                    throw error
                }
                if (attempt >= MAX_ATTEMPTS - 1) {
                    logger.debug(LOG_TAG, "All retry attempts exhausted for $path")
                    throw error
                }
                val retryAfter = (error as? HttpErrorException)?.retryAfter
                // Example: Retry-After 5 gives 5000 ms, and 60 is capped to 30000 ms. Without it,
                // attempt 0 waits 800–1199 ms and attempt 1 waits 1600–2399 ms, up to attempt 3 at
                // 6400–9599 ms. With five attempts the backoff never reaches the cap.
                val delayMs = if (retryAfter != null && retryAfter > 0) {
                    (retryAfter * 1_000L).coerceAtMost(MAX_DELAY_MS)
                } else {
                    // Exponential backoff with a jitter factor in [0.8, 1.2), capped at MAX_DELAY_MS.
                    val baseDelay = (1 shl attempt) * 1_000L
                    (baseDelay * Random.nextDouble(0.8, 1.2)).toLong().coerceAtMost(MAX_DELAY_MS)
                }
                logger.debug(
                    LOG_TAG,
                    "Retry ${attempt + 1}/$MAX_ATTEMPTS for $path after ${delayMs / 1000.0}s: ${error.message}",
                )
                delay(delayMs)
            }
        }
        // Reached only if the loop runs zero times, since the last attempt always returns or
        // throws.
        throw lastError ?: IllegalStateException("Retry loop exhausted with no error recorded")
    }

    /**
     * Reads and logs the response, hands the header lookup to
     * [onResponseHeaders] and parses 2xx bodies with [parseBody].
     * Non-2xx responses are thrown as [HttpErrorException].
     */
    private fun handleResponse(
        connection: HttpURLConnection,
        path: String,
        onResponseHeaders: ((String) -> String?) -> Unit,
        wrapEmptyBodyAs: (() -> Any?)?,
        parseBody: (String) -> Any?,
    ): Any? {
        // Reading responseCode completes the exchange; openConnection has already written the
        // request body.
        val statusCode = connection.responseCode
        // A 304 becomes an IllegalStateException, which sendWithRetry treats as not retryable.
        if (statusCode == 304) {
            logger.debug(LOG_TAG, "← [304] Not Modified")
            throw IllegalStateException("Unexpected 304 response")
        }
        if (statusCode in 200..299) {
            // The whole body is read as text before onResponseHeaders runs, so the header callback
            // is invoked only after the body has been consumed.
            val responseBody = connection.inputStream.bufferedReader().use { it.readText() }
            logger.debug(LOG_TAG, "← [$statusCode] Body: ${redact(responseBody)}")
            onResponseHeaders(connection::getHeaderField)
            // Bodies made only of whitespace count as blank. The default wrapEmptyBodyAs returns
            // Unit.
            if (responseBody.isBlank()) {
                if (wrapEmptyBodyAs == null) {
                    throw InvalidResponseException(statusCode, path, IllegalStateException("Empty response body"))
                }
                return wrapEmptyBodyAs()
            }
            return try {
                parseBody(responseBody)
            } catch (error: Throwable) {
                logger.error(LOG_TAG, "Failed to parse [$statusCode] response for $path: ${error.message}")
                throw InvalidResponseException(statusCode, path, error)
            }
        } else {
            // Only an integer seconds value is kept; any other form of Retry-After becomes null.
            val retryAfter = connection.getHeaderField("Retry-After")?.toIntOrNull()
            // A null errorStream yields an empty string, which then fails decoding below.
            val errorBody = connection.errorStream?.bufferedReader()?.use { it.readText() }.orEmpty()
            logger.warning(LOG_TAG, "← [$statusCode] Error: ${redact(errorBody)}")
            // Decode failures are swallowed, which leaves errorCode and errorMessage empty.
            val parsedErrorBody = runCatching { json.decodeFromString(ErrorBody.serializer(), errorBody) }.getOrNull()
            val errorCode = parsedErrorBody?.code ?: ""
            val errorMessage = parsedErrorBody?.message ?: ""
            // 429 and 5xx use the four-argument constructor that takes retryAfter. Other statuses
            // get the server's error text or an "Error: <status>" fallback, plus a false flag.
            throw when (statusCode) {
                429 -> HttpErrorException(statusCode, retryAfter, errorCode, errorMessage)
                in 500..599 -> HttpErrorException(statusCode, retryAfter, errorCode, errorMessage)
                else -> HttpErrorException(
                    statusCode,
                    parsedErrorBody?.error ?: "Error: $statusCode",
                    false,
                    null,
                    errorCode,
                    errorMessage,
                )
            }
        }
    }

    private fun openConnection(
        baseUrl: String,
        path: String,
        method: HttpMethod,
        body: String?,
        extraHeaders: Map<String, String>,
        timeoutMs: Int,
    ): HttpURLConnection {
        // baseUrl and path are concatenated as they are, so any separating slash must come from
        // one of them. A URL whose connection is not an HttpURLConnection is rejected.
        val connection = URL(baseUrl + path).openConnection() as? HttpURLConnection
            ?: throw IllegalStateException("Unsupported (non-HTTP) URL: $baseUrl$path")
        connection.requestMethod = method.name
        // The connect timeout is fixed; only the read timeout comes from the caller.
        connection.connectTimeout = CONNECT_TIMEOUT_MS
        connection.readTimeout = timeoutMs
        // Extra headers override the base headers.
        (headers + extraHeaders).forEach { (name, value) -> connection.setRequestProperty(name, value) }
        // Writing the body connects and sends the request, so all headers must be set before this
        // point. Kotlin's bufferedWriter encodes the body as UTF-8.
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.bufferedWriter().use { writer -> writer.write(body) }
        }
        return connection
    }

    private fun disconnect(connection: HttpURLConnection) {
        try {
            connection.disconnect()
        } catch (error: Throwable) {
            logger.debug(LOG_TAG, "Connection teardown failed: ${error.message}")
        }
    }

    companion object {
        private const val LOG_TAG = "Acmesdk.Network"
        /**
         * Counts all attempts including the first, so there are at most four retries and four
         * waits.
         */
        private const val MAX_ATTEMPTS = 5
        /**
         * Caps both Retry-After delays and backoff delays.
         */
        private const val MAX_DELAY_MS = 30_000L
        private const val CONNECT_TIMEOUT_MS = 30_000
        private const val DEFAULT_JSON_TIMEOUT_MS = 30_000

        /**
         * Headers that must not appear in clear-text dumps; their values are
         * replaced with `***` in verbose logs.
         */
        private val sensitiveHeaders =
            setOf(
                "X-Integration-Key",
                "X-Gaid",
                "X-Asid",
                "X-Adid",
                "X-Afid",
                "X-Oaid",
                "X-Alid",
            )

        /**
         * JSON keys whose string values are masked before a request or
         * response body is logged.
         */
        private val redactedJsonKeys =
            listOf(
                "token",
                "integrationKey",
                "gaid",
                "asid",
                "adid",
                "afid",
                "oaid",
            )
        /**
         * Matches a quoted key from redactedJsonKeys followed by a string value. For example,
         * {"token" : "abc"} becomes {"token":"***"}. Non-string values are left unchanged.
         */
        private val jsonRedactPattern =
            redactedJsonKeys
                .joinToString(separator = "|")
                .let { alternation -> Regex("\"($alternation)\"\\s*:\\s*\"[^\"]*\"") }

        /**
         * Masks `key=value` pairs for the same keys, as they would appear in a
         * query string.
         */
        private val queryRedactPattern = Regex("(${redactedJsonKeys.joinToString("|")})=[^&\"]*")

        /**
         * Used here only to decode ErrorBody. ignoreUnknownKeys tolerates extra fields, and
         * coerceInputValues replaces nulls and unknown enum values with property defaults.
         */
        private val json =
            Json {
                ignoreUnknownKeys = true
                encodeDefaults = true
                coerceInputValues = true
            }

        /**
         * Runs the JSON pass first, then the query pass. In the query pass a value runs up to the
         * next & or double quote, so gaid=123&x=1 becomes gaid=***&x=1.
         */
        private fun redact(text: String): String =
            queryRedactPattern.replace(
                jsonRedactPattern.replace(text) { match -> "\"${match.groupValues[1]}\":\"***\"" },
            ) { match -> "${match.groupValues[1]}=***" }
    }
}
