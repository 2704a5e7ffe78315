package com.solvivo.paymentlinks.analytics

/**
 * A passed check.
 */
object ResultSuccess : Result()
