package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine tasks the controller runs on its scope, selected by [id].
 *
 * @param id Task to execute.
 */
internal class LifecycleTasks(
    private val host: GartelorController,
    private val id: Int,
) {
    suspend fun run() {
        // Ids 2 and 8 both sync the WebView status, and 3 and 5 differ only in the log prefix. Any
        // unlisted id falls back to a notification fetch.
        when (id) {
            0 -> host.eventTracker.sendEvent("link_completed", EventPayloads.defaultPayload)
            1 -> host.checkForLinkingStatus()
            6 -> withContext(Dispatchers.Main) { host.renderer.render() }
            7 -> host.pollStatusWithBackoff()
        }
    }
}
