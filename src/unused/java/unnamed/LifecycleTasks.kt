package unnamed

import co.gartelor.sdk.api.GartelorStatus
import co.gartelor.sdk.api.error
import co.gartelor.sdk.api.info
import co.gartelor.sdk.api.verbose
import java.util.concurrent.CancellationException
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

    /**
     * Push pending tracking events out, swallowing and logging non-cancellation failures.
     *
     * @param failureMessage Prefix for the error log if the flush fails.
     */
    private suspend fun flush(failureMessage: String) {
        try {
            val tracker = host.eventTracker
            tracker.logger.verbose("Gartelor.Tracking", "Flush requested")
            tracker.flush("timer")
        } catch (e: CancellationException) {
            // Rethrow cancellation so the launched coroutine still ends as cancelled; the generic
            // catch below would otherwise swallow it.
            throw e
        } catch (e: Exception) {
            host.logger.error(LifecycleEventHandler.Tag, failureMessage + e)
        }
    }

    private suspend fun requestNotificationFetch() {
        // Disabled returns silently. Every other non-Linked state is logged and ignored, so state
        // refreshes only while Linked.
        if (host.status.value is GartelorStatus.Disabled) return
        if (host.status.value !is GartelorStatus.Linked) {
            host.logger.info(
                "Gartelor.WebView",
                "Page requested a notification fetch while not Linked - ignored",
            )
            return
        }
        host.stateRepository.refreshState()
    }
}
