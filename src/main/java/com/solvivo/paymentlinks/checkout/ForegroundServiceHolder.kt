package com.solvivo.paymentlinks.checkout

/**
 * What CheckoutService holds while a CheckoutActivity is bound to it.
 */
interface ForegroundServiceHolder
