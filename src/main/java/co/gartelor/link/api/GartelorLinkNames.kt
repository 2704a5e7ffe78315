package co.gartelor.link.api

import android.content.Context
import co.gartelor.sdk.api.GartelorConfig
import co.gartelor.sdk.api.GartelorInAppScreenResult
import co.gartelor.sdk.api.GartelorInGameRewardGrant
import co.gartelor.sdk.api.GartelorInternalSdkApi
import co.gartelor.sdk.api.GartelorNotification
import co.gartelor.sdk.api.GartelorPlacementType
import co.gartelor.sdk.api.GartelorScreen
import co.gartelor.sdk.api.GartelorStatus
import co.gartelor.sdk.api.GartelorStatus as Status
import kotlin.reflect.KClass
import unnamed.EventTracker
import unnamed.GartelorController
import unnamed.SdkState
import unnamed.TrackedEvent

/*
 * GartelorLink is the rewards SDK (co.gartelor.sdk) under another version's names: its types are the SDK's,
 * and its Core is the SDK's one controller. Where a name or a form differs, a thin adapter. (Status,
 * GartelorLinkError and TrackingEventType, whose subclasses are named through them, are import aliases.)
 */

typealias PlacementType = GartelorPlacementType
typealias LinkNotification = GartelorNotification
typealias InGameRewardGrant = GartelorInGameRewardGrant
typealias InAppScreenType = GartelorScreen
typealias InAppScreenResult = GartelorInAppScreenResult
typealias InternalSdkApi = GartelorInternalSdkApi
typealias PromoState = unnamed.PromoState
typealias Config = GartelorConfig

/**
 * This front's config, as its game gives it: [apiToken] is the integration key. The offer's layout, the
 * reward hub's banner, icon and colours and the strict API mode have no place in the SDK's config (its
 * screens are the server's pages), so they are not passed on.
 */
fun Config(
    apiToken: String,
    offerScreenLayout: String? = null,
    rewardHubTopBannerUrl: String? = null,
    rewardHubAppIconUrl: String? = null,
    rewardHubPrimaryColor: String? = null,
    rewardHubBackgroundColorStart: String? = null,
    rewardHubBackgroundColorEnd: String? = null,
    disableStrictApiMode: Boolean = false,
): Config = GartelorConfig(integrationKey = apiToken)

/** The in-app screens that the player may open now: a linked player's flags from the server. */
data class ScreenAvailability(val canShowRewardHub: Boolean = false, val canShowOffer: Boolean = false)

internal fun SdkState.screenAvailability(): ScreenAvailability =
    (status as? GartelorStatus.Linked)?.let { ScreenAvailability(it.canShowRewardHub, it.canShowOffer) } ?: ScreenAvailability()

/** The controller's state and event tracker, under this front's names. */
internal val GartelorController.state: SdkState get() = status
internal val GartelorController.tracker: EventTracker get() = eventTracker

/** Opens an in-app screen: the controller's openInAppScreen, as Gartelor calls it. */
internal suspend fun GartelorController.showScreen(
    context: Context,
    screen: InAppScreenType,
    allowedStatuses: Set<KClass<out Status>>,
    urlProvider: (SdkState) -> String?,
    openEvent: TrackedEvent,
    closeEvent: TrackedEvent,
) = openInAppScreen(context, screen, allowedStatuses, urlProvider, openEvent, closeEvent)
