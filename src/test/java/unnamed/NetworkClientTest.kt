/*
 * Checks NetworkClient's retry rule against a local server, and how thrown failures are
 * classified. Each failure is checked twice: as the error type ErrorUtils hands to the game, and
 * as the short class string the controller's classifyError returns. fetchResult wraps a block into
 * a Result and turns a thrown IOException into a TransientNetworkError. The call counter is shared
 * by both server paths, so the second request checks continue from the first request's count.
 */
package unnamed

import co.gartelor.sdk.api.GartelorError
import co.gartelor.sdk.api.GartelorLogger
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class NetworkClientTest {
    private val client = NetworkClient(emptyMap(), GartelorLogger.Companion.noOp)

    @Test
    fun transientFailuresAreRetriedAndRefusalsAreNot() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val calls = AtomicInteger()
        server.createContext("/state") { exchange ->
            // Busy (503, Retry-After 1 s) on the first call, then an answer.
            val busy = calls.incrementAndGet() == 1
            if (busy) exchange.responseHeaders.set("Retry-After", "1")
            val body = (if (busy) "{}" else "{\"status\":\"eligible\"}").toByteArray()
            exchange.sendResponseHeaders(if (busy) 503 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.createContext("/refused") { exchange ->
            calls.incrementAndGet()
            val body = "{\"error\":\"forbidden\",\"code\":\"forbidden\",\"message\":\"no\"}".toByteArray()
            exchange.sendResponseHeaders(403, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        val base = "http://127.0.0.1:" + server.address.port
        try {
            // The busy answer is retried, and the second call's body is returned unchanged by the
            // identity block.
            val answer = runBlocking { client.sendRequestForString(base, "/state", HttpMethod.GET) { it } }
            assertEquals("{\"status\":\"eligible\"}", answer)
            assertEquals(2, calls.get())

            // A 403 is not retried, so the shared count rises only from 2 to 3.
            val refused = runBlocking { fetchResult { client.sendRequestForString(base, "/refused", HttpMethod.GET) { it } } }
            assertEquals(3, calls.get())
            // The failure is an ApiError that keeps the 403 status, and it is classed "forbidden".
            val error = refused.exceptionOrNull() as GartelorError.ApiError
            assertEquals(403, error.statusCode)
            assertEquals("forbidden", GartelorController.classifyError(error))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun errorsMapToWhatTheGameIsTold() = runBlocking {
        // An IOException becomes TransientNetworkError, which maps to the network error type and
        // the class "network".
        val network = fetchResult<Unit> { throw IOException("connection reset") }.exceptionOrNull()!!
        assertTrue(network is TransientNetworkError)
        assertTrue(ErrorUtils.toGartelorError(network) is GartelorError.NetworkError)
        assertEquals("network", GartelorController.classifyError(network))
        // An HTTP 429 is classed "rate_limited" and keeps its status in the ApiError.
        val server = fetchResult<Unit> { throw HttpErrorException(429, null, "", "slow down") }.exceptionOrNull()!!
        assertEquals("rate_limited", GartelorController.classifyError(server))
        assertEquals(429, (ErrorUtils.toGartelorError(server) as GartelorError.ApiError).statusCode)
        // A response that fails to decode is classed "decoding" but reaches the game only as
        // UnknownError.
        val unreadable = fetchResult<Unit> { throw InvalidResponseException(200, "/state", IllegalStateException("bad")) }.exceptionOrNull()!!
        assertEquals("decoding", GartelorController.classifyError(unreadable))
        assertTrue(ErrorUtils.toGartelorError(unreadable) is GartelorError.UnknownError)
    }
}
