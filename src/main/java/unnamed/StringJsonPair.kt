package unnamed

import kotlinx.serialization.json.JsonElement

/**
 * One named JSON value of a log event's data.
 */
internal data class StringJsonPair(val key: String, val value: JsonElement)
