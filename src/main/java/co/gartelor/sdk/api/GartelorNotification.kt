/*
 * Holds one notification's text, time and display kind, plus an optional icon URL; a second
 * constructor builds the display kind from its string form.
 */
package co.gartelor.sdk.api

public data class GartelorNotification(
    val id: String,
    val title: String,
    val body: String,
    val timestamp: String,
    val display: GartelorNotificationDisplay,
    val iconUrl: String? = null,
) {
    /**
     * Leaves iconUrl null and hands displayValue to GartelorNotificationDisplay.fromString.
     */
    constructor(
        id: String,
        title: String,
        body: String,
        timestamp: String,
        displayValue: String,
    ) : this(
        id = id,
        title = title,
        body = body,
        timestamp = timestamp,
        display = GartelorNotificationDisplay.fromString(displayValue),
    )

    /**
     * message returns body and type returns display.value, so they always match those fields.
     */
    val message: String
        get() = body

    val type: String
        get() = display.value
}
