/*
 * Defines a closed set of tracking event kinds, each holding a fixed wire string in type; events
 * without data are singleton objects, the rest are data classes carrying their payload.
 */
package co.gartelor.sdk.api

@GartelorInternalSdkApi
sealed class GartelorTrackingEventType(val type: String) {
    /**
     * Overriding toString makes each singleton print its short name instead of the default
     * class-and-hash form.
     */
    object PopupShow : GartelorTrackingEventType("link_popup_show") {
        override fun toString(): String = "PopupShow"
    }
    object PopupCtaClick : GartelorTrackingEventType("link_popup_cta_click") {
        override fun toString(): String = "PopupCtaClick"
    }
    object PopupDismiss : GartelorTrackingEventType("link_popup_dismiss") {
        override fun toString(): String = "PopupDismiss"
    }
    data class PromoLoad(val state: String) : GartelorTrackingEventType("link_promo_load")
    data class PromoClick(val state: String) : GartelorTrackingEventType("link_promo_click")
    /**
     * Data-class equality compares the whole id list, so order matters.
     */
    data class NotificationsReceive(val notificationIds: List<String>) : GartelorTrackingEventType("link_notifications_receive")
    data class NotificationsShow(val notificationIds: List<String>) : GartelorTrackingEventType("link_notifications_show")
    data class NotificationClick(val notificationId: String) : GartelorTrackingEventType("link_notification_click")
    data class InGameRewardGrantDelivered(val grantId: String) : GartelorTrackingEventType("link_in_game_reward_grant_delivered")
}
