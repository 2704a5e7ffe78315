package co.gartelor.sdk.bridge

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import co.gartelor.sdk.api.Gartelor
import co.gartelor.standin.RewardsServer
import com.unity3d.player.UnityPlayer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.InAppScreenDialog

/**
 * The game and the host around the rewards SDK in one test: the stand-in server, the game's activity, the
 * player's browser and the app's return to the foreground. [close] resets what the SDK keeps across tests.
 */
class RewardsTestHost {
    val context = RuntimeEnvironment.getApplication()
    val server = RewardsServer("key-1", "key-2", "key-3")
    val game: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    init {
        // The SDK keeps its stores for the process; each test has its own files and server.
        for (field in listOf("preferencesStore", "trackingEventsStore")) {
            Gartelor::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        UnityPlayer.MESSAGES.clear()
        File(context.filesDir, "datastore").mkdirs()
        File(context.filesDir, "datastore/link_sdk_preferences.json").writeText("{\"endpoints_base_url\":\"${server.baseUrl()}\"}")
    }

    fun close() {
        Gartelor.instance?.scope?.cancel()
        Gartelor.instance = null
        GartelorBridge.resetForTest()
        server.close()
    }

    /** Initializes the SDK for [user] and waits for its first status; [extra] adds request fields. */
    fun initialize(user: String, key: String = "key-1", extra: String = "") {
        val before = messages("OnStatusChanged").size
        GartelorBridge.initialize(context, "{\"apiKey\":\"$key\",\"userId\":\"$user\",\"advertisingId\":\"ad-1\"$extra}")
        waitFor { messages("OnStatusChanged").size > before }
    }

    fun messages(method: String) = UnityPlayer.MESSAGES.filter { it[1] == method }.map { it[2] }

    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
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

    /** The app goes to the background and comes back (what ProcessLifecycleOwner reports). */
    fun returnToApp() {
        val lifecycle = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }
}
