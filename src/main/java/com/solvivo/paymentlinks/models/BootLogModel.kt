/*
 * A plain holder of two URL strings and a severity, with no serialization annotation.
 */
package com.solvivo.paymentlinks.models

data class BootLogModel(
    val logUrl: String,
    val eventsUrl: String,
    val severity: String,
)
