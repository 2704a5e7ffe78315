/*
 * Runs EventTracker against a local HTTP server and a temporary directory that holds the event
 * store and a preferences file whose endpoints base URL points at that server. For each request to
 * /events, the server records how many events it carries by counting "name" keys, counts down a
 * latch of two, and waits 300 ms before answering. That wait keeps the second batch in flight
 * while the test pauses and flushes. The expected result is one batch of 20, one batch of 1, and
 * an empty store.
 */
package unnamed

import co.gartelor.sdk.api.GartelorConfig
import co.gartelor.sdk.api.GartelorLogger
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.io.path.createTempDirectory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class EventTrackerTest {
    @Test
    fun eventsGoInBatchesAndASendUnderWayIsNotRepeatedByPause() {
        // The server takes 300 ms to answer each batch and keeps the number of events in each.
        val batches = CopyOnWriteArrayList<Int>()
        val receiving = CountDownLatch(2)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/events") { exchange ->
            batches += Regex("\"name\"").findAll(exchange.requestBody.readAllBytes().decodeToString()).count()
            receiving.countDown()
            Thread.sleep(300)
            exchange.sendResponseHeaders(200, 2)
            exchange.responseBody.use { it.write("{}".toByteArray()) }
        }
        server.start()
        val dir = createTempDirectory().toFile()
        File(dir, "preferences.json").writeText("{\"endpoints_base_url\":\"http://127.0.0.1:${server.address.port}\"}")
        val noOp = GartelorLogger.Companion.noOp
        val store = GartelorTrackingEventsStore(File(dir, "tracking_events.json"), noOp)
        // The tracker gets its own scope on the default dispatcher with a SupervisorJob, so one
        // failed child coroutine does not cancel the others.
        val tracker = EventTracker(
            CoroutineScope(SupervisorJob() + Dispatchers.Default), store, NetworkClient(emptyMap(), noOp),
            Endpoints(GartelorFileStore(File(dir, "preferences.json"), File(dir, "preferences.tmp"), noOp)), GartelorConfig("key-1"), noOp,
        )
        try {
            // The 20th event sends a full batch at once.
            runBlocking { repeat(20) { tracker.track("event_$it", buildJsonObject {}) } }
            val end = System.currentTimeMillis() + 10_000
            // Waits up to 10 s until the first batch is recorded and the store has nothing
            // pending, then waits 200 ms more.
            while ((batches.isEmpty() || runBlocking { store.pending() }.isNotEmpty()) && System.currentTimeMillis() < end) Thread.sleep(20)
            Thread.sleep(200)
            // The 21st goes with the timer; the app goes to the background while that batch is being sent.
            runBlocking { tracker.track("event_20", buildJsonObject {}) }
            assertTrue(receiving.await(10, TimeUnit.SECONDS))
            // Pausing and flushing while event_20 is in flight must not send it again; a repeat
            // would appear as a third batch.
            tracker.pause()
            runBlocking { tracker.flush("background") }
            Thread.sleep(500)
            assertEquals(listOf(20, 1), batches)
            assertEquals(0, runBlocking { store.pending() }.size)
        } finally {
            server.stop(0)
            dir.deleteRecursively()
        }
    }
}
