package unnamed

import co.gartelor.sdk.api.Gartelor
import co.gartelor.sdk.api.GartelorScreen

/**
 * Clears the cached linking session id and reports it via invokeOnLinkCompleted.
 */
suspend fun GartelorController.syncCachedSession() {
    // Clearing first means a second call finds null and reports nothing.
    cachedSessionId?.let { sessionId ->
        cachedSessionId = null
        Gartelor.invokeOnLinkCompleted(sessionId)
    }
}

suspend fun GartelorController.closeLinkingScreen() {
    closeScreen(GartelorScreen.LINKING)
}
