package com.solvivo.paymentlinks.checkout

/**
 * CheckoutActivity's side of the bound CheckoutService.
 */
class ActivityCallbacks : ForegroundServiceHolder
