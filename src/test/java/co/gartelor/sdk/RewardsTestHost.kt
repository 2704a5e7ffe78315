package co.gartelor.sdk

import android.app.Application
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import co.gartelor.sdk.api.Gartelor
import co.gartelor.sdk.bridge.GartelorBridge
import co.gartelor.standin.RewardsServer
import com.unity3d.player.UnityPlayer
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host's part in the rewards SDK's Robolectric tests (reuse it): a fresh stand-in server that the SDK's
 * preferences point at, the SDK's state left by earlier tests cleared, bounded waits that run the main looper,
 * and Android's process lifecycle. Use: `private val host = RewardsTestHost("key-1")` and
 * `@After fun tearDown() = host.close()`; then `GartelorBridge.initialize(host.context, ...)`,
 * `host.waitFor { host.messages("OnStatusChanged").isNotEmpty() }`, `host.server.events()`.
 */
class RewardsTestHost(vararg integrationKeys: String) : AutoCloseable {
    val context: Application = RuntimeEnvironment.getApplication()
    val server = RewardsServer(*integrationKeys)

    init {
        reset()
        pointAt(server.baseUrl())
    }

    /** Writes the SDK's preferences file with [baseUrl] as the rewards server's address. */
    fun pointAt(baseUrl: String) {
        File(context.filesDir, "datastore").mkdirs()
        File(context.filesDir, "datastore/link_sdk_preferences.json").writeText("{\"endpoints_base_url\":\"$baseUrl\"}")
    }

    /** The payloads of the messages sent to the game under [method], in order. */
    fun messages(method: String): List<String> = UnityPlayer.MESSAGES.filter { it[1] == method }.map { it[2] }

    /** The SDK's tracking-events store. */
    val trackingEvents: File get() = File(context.dataDir, "datastore/tracking_events.json")

    /** Runs the main looper (paused under Robolectric) until [condition] holds; fails after [timeoutMs]. */
    fun waitFor(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("timed out", condition())
    }

    /**
     * Android's part: the app's process moves to the foreground (ON_START) or the background (ON_STOP). Robolectric
     * starts no content providers, so androidx.startup never ties ProcessLifecycleOwner to a test's activities.
     */
    fun moveApp(event: Lifecycle.Event) = processLifecycle.handleLifecycleEvent(event)

    /** Shuts the SDK's instance down as a re-initialize would (after any initialize still running), then stops the stand-in. */
    override fun close() {
        val done = AtomicBoolean()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                Gartelor.initMutex.withLock {
                    Gartelor.instance?.shutdown()
                    Gartelor.instance = null
                }
            } finally {
                done.set(true)
            }
        }
        try {
            waitFor { done.get() }
        } finally {
            reset()
            server.close()
        }
    }

    companion object {
        private val processLifecycle get() = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry

        /**
         * Clears what the SDK keeps in statics across tests: Robolectric gives each test a new app and new files,
         * but Gartelor keeps the stores of the first app's files (the same files for a whole process on a device).
         */
        fun reset() {
            Gartelor.instance?.scope?.cancel()
            Gartelor.instance = null
            for (store in listOf("preferencesStore", "trackingEventsStore")) {
                Gartelor::class.java.getDeclaredField(store).apply { isAccessible = true }.set(null, null)
            }
            GartelorBridge.resetForTest()
            UnityPlayer.MESSAGES.clear()
            if (processLifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        }
    }
}
