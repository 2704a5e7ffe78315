package unnamed

import co.gartelor.sdk.api.GartelorLogger
import kotlinx.serialization.Serializable

/*
 * The rewards SDK's classes under the names that its other front (co.gartelor.link) imports them by.
 */

/** GartelorLink's Core: the SDK's one controller. */
typealias Core = GartelorController

/** The in-app screens' URL pickers and open and close events, as GartelorLink passes them to showScreen. */
typealias RewardHubPlacement = RewardHubUrl
typealias RewardHubInternalStatus = RewardHubOpenEvent
typealias RewardHubScreenAvailability = RewardHubCloseEvent
typealias OfferPlacement = OfferUrl
typealias OfferInternalStatus = OfferOpenEvent
typealias OfferScreenAvailability = OfferCloseEvent

typealias SdkPreferencesStore = GartelorFileStore
typealias TrackingEventsStore = GartelorTrackingEventsStore

/** GartelorLinkBridge's messages to the game: the same payloads as GartelorBridge's. */
typealias StatusMessage = BridgeStatus
typealias ErrorMessage = ErrorPayload
typealias NotificationIdsRequest = NotificationIds

/** The logger that GartelorLinkBridge gives the SDK: Android's log, as GartelorBridge's. */
fun BridgeLogger(): GartelorLogger = BridgeInitLogger

/** GartelorLinkBridge's initialize request; empty texts count as unset. */
@Serializable
class InitializeRequest(
    val apiToken: String,
    val offerScreenLayout: String? = null,
    val rewardHubTopBannerUrl: String? = null,
    val rewardHubAppIconUrl: String? = null,
    val rewardHubPrimaryColor: String? = null,
    val rewardHubBackgroundColorStart: String? = null,
    val rewardHubBackgroundColorEnd: String? = null,
    val disableStrictApiMode: Boolean = false,
)
