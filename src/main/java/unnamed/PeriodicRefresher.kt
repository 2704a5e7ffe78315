package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

internal class PeriodicRefresher(
    private val service: PollService,
) {
    // Waits first, then refreshes, for as long as the scope is active.
    suspend fun runAfterDelay(scope: CoroutineScope) {
        while (scope.isActive) {
            // The backoff is recomputed on each pass and converted to milliseconds, so 30 seconds
            // gives 30000.
            delay(service.computeBackoffSeconds() * 1000L)
            withContext(service.dispatcher) { service.drainRequests() }
        }
    }

    // Refreshes first, then waits, for as long as the scope is active.
    suspend fun runLoop(scope: CoroutineScope) {
        // Activity is checked only between passes, though delay itself still responds to
        // cancellation.
        while (scope.isActive) {
            withContext(service.dispatcher) { service.drainRequests() }
            delay(service.computeBackoffSeconds() * 1000L)
        }
    }
}
