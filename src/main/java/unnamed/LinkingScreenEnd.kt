package unnamed

import co.gartelor.sdk.api.Gartelor
import co.gartelor.sdk.api.GartelorScreen

/**
 * Clears the pending link time (linkedAt) and reports it via invokeOnLinkCompleted.
 */
suspend fun GartelorController.reportPendingLink() {
    // Clearing first means a second call finds null and reports nothing.
    pendingLinkedAt?.let { linkedAt ->
        pendingLinkedAt = null
        Gartelor.invokeOnLinkCompleted(linkedAt)
    }
}

suspend fun GartelorController.closeLinkingScreen() {
    closeScreen(GartelorScreen.LINKING)
}
