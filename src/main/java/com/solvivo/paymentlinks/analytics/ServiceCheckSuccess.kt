package com.solvivo.paymentlinks.analytics

/**
 * CheckoutService is declared and may run in the foreground.
 */
object ServiceCheckSuccess : ServiceCheckResult()
