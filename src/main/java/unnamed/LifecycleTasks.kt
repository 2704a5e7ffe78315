package unnamed

import co.gartelor.sdk.api.GartelorStatus
import co.gartelor.sdk.api.error
import co.gartelor.sdk.api.info
import co.gartelor.sdk.api.verbose
import java.util.concurrent.CancellationException

/**
 * Coroutine tasks the controller runs on its scope, selected by [id]. (Ids 0, 1, 6 and 7 of this
 * merged class belong to another version and stay in src/unused.)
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
            2 -> host.syncWebViewStatus()
            3 -> flush("Background flush failed: ")
            4 -> requestNotificationFetch()
            5 -> flush("Termination flush failed: ")
            8 -> host.syncWebViewStatus()
            else -> requestNotificationFetch()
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
        host.notificationPoller.refreshState()
    }
}
