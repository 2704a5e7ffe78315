package com.solvivo.paymentlinks.checkout

import android.os.Binder
import com.solvivo.paymentlinks.CheckoutService

/**
 * CheckoutService's binder: hands the service to the bound CheckoutActivity.
 */
class ForegroundServiceBinder(val service: CheckoutService) : Binder()
