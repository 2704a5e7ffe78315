package co.gartelor.sdk.bridge

import android.os.Looper
import co.gartelor.sdk.api.Gartelor
import co.gartelor.sdk.api.GartelorStatus
import co.gartelor.standin.RewardsServer
import com.unity3d.player.UnityPlayer
import java.io.File
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GartelorBridgeTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = RewardsServer("key-1", "key-2")

    @Before
    fun pointAtServer() {
        UnityPlayer.MESSAGES.clear()
        File(context.filesDir, "datastore").mkdirs()
        File(context.filesDir, "datastore/link_sdk_preferences.json").writeText("{\"endpoints_base_url\":\"${server.baseUrl()}\"}")
    }

    @After
    fun tearDown() {
        Gartelor.instance?.scope?.cancel()
        Gartelor.instance = null
        GartelorBridge.resetForTest()
        server.close()
    }

    private fun messages(method: String) = UnityPlayer.MESSAGES.filter { it[1] == method }.map { it[2] }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }

    private fun request(key: String, user: String) = "{\"apiKey\":\"$key\",\"userId\":\"$user\",\"advertisingId\":\"ad-1\"}"

    @Test
    fun aRefusedConfigSwitchesTheSdkOffAndBadRequestsAreRefused() {
        GartelorBridge.initialize(context, request("unknown-key", "p1"))
        waitFor { messages("OnError").isNotEmpty() }
        assertTrue(messages("OnError")[0].contains("\"kind\":\"disabled\""))
        assertTrue(Gartelor.status is GartelorStatus.Disabled)

        GartelorBridge.initialize(context, "{\"userId\":\"p1\"}")
        GartelorBridge.initialize(context, "{\"apiKey\":\" \"}")
        GartelorBridge.initialize(context, "{\"apiKey\":\"key-1\",\"timeoutSeconds\":4}")
        waitFor { messages("OnError").size == 4 }
        assertTrue(messages("OnError")[1].contains("Failed to parse initialize request"))
        assertTrue(messages("OnError")[2].contains("integrationKey must not be empty"))
        assertTrue(messages("OnError")[3].contains("Polling interval must be greater than or equal to 5"))
    }
}
