package co.gartelor.sdk

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import co.gartelor.link.bridge.GartelorLinkBridge
import co.gartelor.sdk.api.Gartelor
import co.gartelor.sdk.bridge.GartelorBridge
import co.gartelor.standin.RewardsServer
import com.unity3d.player.UnityPlayer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.InAppScreenDialog

/**
 * The game and the host around the rewards SDK in its Robolectric tests (reuse it): a fresh stand-in server that
 * the SDK's preferences point at, the SDK's state left by earlier tests cleared, bounded waits that run the main
 * looper, the game's activity, the player's browser and Android's process lifecycle. Use:
 * `private val host = RewardsTestHost("key-1")` and `@After fun tearDown() = host.close()`; then
 * `host.initialize("p1")`, `host.messages("OnStatusChanged")`, `host.server.events()`.
 */
class RewardsTestHost(vararg integrationKeys: String) : AutoCloseable {
    val context: Application = RuntimeEnvironment.getApplication()
    val server = RewardsServer(*integrationKeys)
    val game: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    init {
        reset()
        pointAt(server.baseUrl())
    }

    /** The SDK's preferences file. */
    val preferences: File get() = File(context.filesDir, "datastore/link_sdk_preferences.json")

    /** Writes the SDK's preferences file with [baseUrl] as the rewards server's address and the [more] entries. */
    fun pointAt(baseUrl: String, more: String = "") {
        preferences.parentFile!!.mkdirs()
        preferences.writeText("{\"endpoints_base_url\":\"$baseUrl\"$more}")
    }

    /** Initializes the SDK through the game's bridge for [user] and waits for its first status; [extra] adds request fields. */
    fun initialize(user: String, key: String = "key-1", extra: String = "") {
        val before = messages("OnStatusChanged").size
        GartelorBridge.initialize(context, "{\"apiKey\":\"$key\",\"userId\":\"$user\",\"advertisingId\":\"ad-1\"$extra}")
        waitFor { messages("OnStatusChanged").size > before }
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

    /** Runs [block] off the main thread, as the SDK's own coroutines do, and waits for it to end. */
    fun runInBackground(block: suspend () -> Unit) {
        val done = AtomicBoolean()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                block()
            } finally {
                done.set(true)
            }
        }
        waitFor { done.get() }
    }

    /** Waits for the activity that the SDK started (the browser or a partner app). */
    fun startedActivity(): Intent {
        waitFor { shadowOf(context).peekNextStartedActivity() != null }
        return shadowOf(context).nextStartedActivity
    }

    /** Waits for the in-app screen dialog. */
    fun dialog(): InAppScreenDialog {
        waitFor { (ShadowDialog.getLatestDialog() as? InAppScreenDialog)?.webView != null }
        return ShadowDialog.getLatestDialog() as InAppScreenDialog
    }

    /**
     * Sends the tracked events now (else the tracker's timer does) and waits for more than [seen] events
     * [name] at the stand-in; returns all it received as "name properties".
     */
    fun sentEvents(name: String, seen: Int = 0): List<String> {
        val controller = Gartelor.instance!!
        controller.scope.launch { controller.eventTracker.flush("test") }
        waitFor { server.events().count { it.name == name } > seen }
        return server.events().map { it.name + " " + it.properties }
    }

    /** Loads [url] from the stand-in as the player's browser does. */
    fun visit(url: String) = (URL(url).openConnection() as HttpURLConnection).responseCode

    /**
     * Android's part: the app's process moves to the foreground (ON_START) or the background (ON_STOP). Robolectric
     * starts no content providers, so androidx.startup never ties ProcessLifecycleOwner to a test's activities.
     */
    fun moveApp(event: Lifecycle.Event) = processLifecycle.handleLifecycleEvent(event)

    /** Shuts the SDK's instance down as a re-initialize would (after any initialize still running), then stops the stand-in. */
    override fun close() {
        try {
            runInBackground {
                Gartelor.initMutex.withLock {
                    Gartelor.instance?.shutdown()
                    Gartelor.instance = null
                }
            }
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
        private fun reset() {
            Gartelor.instance?.scope?.cancel()
            Gartelor.instance = null
            for (store in listOf("preferencesStore", "trackingEventsStore")) {
                Gartelor::class.java.getDeclaredField(store).apply { isAccessible = true }.set(null, null)
            }
            GartelorBridge.resetForTest()
            GartelorLinkBridge.resetForTest()
            UnityPlayer.MESSAGES.clear()
            if (processLifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        }
    }
}
