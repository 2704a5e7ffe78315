package com.solvivo.paymentlinks.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal object TimeUtils {
    /**
     * The current time in UTC, ISO 8601 with milliseconds, e.g. "2024-05-01T12:30:00.123Z".
     */
    fun timestamp(): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(Date())
}
