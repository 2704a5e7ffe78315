/*
 * Dispatches one lifecycle transition or in-app screen result to a GartelorController, with the
 * branch fixed at construction by id. Background and stopped events halt notification polling,
 * pause event tracking and report the session change with its source. They then launch a
 * LifecycleTasks flush on the host scope without waiting for it. Foreground only reports the
 * session change, and every lifecycle branch returns early while the status is Disabled. Any other
 * id logs the screen result and re-syncs WebView status under the host's status lock.
 */
package unnamed

import co.gartelor.sdk.api.GartelorInAppScreenResult
import co.gartelor.sdk.api.GartelorStatus
import co.gartelor.sdk.api.debug
import co.gartelor.sdk.api.error
import co.gartelor.sdk.api.info
import kotlinx.coroutines.launch

/**
 * Handles the controller's lifecycle transitions and in-app screen results.
 *
 * @param id Selects the handler: 0 background, 1 stopped, 2 foreground, otherwise screen result.
 */
internal class LifecycleEventHandler(
    private val host: GartelorController,
    private val id: Int,
) {
    /**
     * For ids 0 to 2, value must be a String source; otherwise it must be a
     * GartelorInAppScreenResult, and a wrong type throws ClassCastException.
     */
    suspend fun run(value: Any?) {
        when (id) {
            0 -> {
                val source = value as String
                if (host.status.value is GartelorStatus.Disabled) {
                    host.logger.debug(Tag, "Background skipped - SDK disabled")
                    return
                }
                host.notificationPoller.stop()
                host.eventTracker.pause()
                host.sendSessionChange("background", source)
                // Task 3 here and task 5 for stopped differ only in the prefix logged when the
                // flush fails.
                host.scope.launch { LifecycleTasks(host, 3).run() }
            }
            1 -> {
                val source = value as String
                if (host.status.value is GartelorStatus.Disabled) {
                    host.logger.debug(Tag, "Stopped skipped - SDK disabled")
                    return
                }
                host.notificationPoller.stop()
                host.eventTracker.pause()
                host.sendSessionChange("stopped", source)
                host.scope.launch { LifecycleTasks(host, 5).run() }
            }
            2 -> {
                val source = value as String
                if (host.status.value is GartelorStatus.Disabled) return
                host.sendSessionChange("foreground", source)
            }
            else -> handleScreenResult(value as GartelorInAppScreenResult)
        }
    }

    /**
     * Verify linking state mutated outside of the lifecycle hooks (e.g. WebView closure).
     *
     * @param result Outcome of the in-app screen.
     */
    private suspend fun handleScreenResult(result: GartelorInAppScreenResult) {
        when (result) {
            is GartelorInAppScreenResult.Completed ->
                host.logger.info("Gartelor.Linking", "WebView closed by web client, verifying status...")
            is GartelorInAppScreenResult.Cancelled ->
                host.logger.info("Gartelor.Linking", "Linking cancelled by user, verifying status...")
            is GartelorInAppScreenResult.Failed ->
                host.logger.error("Gartelor.Linking", "Linking failed: ${result.reason}")
            else -> {}
        }
        // Runs for every result, including types the when ignores.
        host.withStatusLock { host.syncWebViewStatus() }
    }

    companion object {
        const val Tag = "Gartelor.Lifecycle"
    }
}
