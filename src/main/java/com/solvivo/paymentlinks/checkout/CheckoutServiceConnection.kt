/*
 * Links a CheckoutActivity to a bound foreground service. On connection it stores the binder on
 * the activity and hands the activity's checkoutState to the service. On disconnection it unbinds
 * and clears the activity's three service fields.
 */
package com.solvivo.paymentlinks.checkout

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.constants.LogEvent

internal class CheckoutServiceConnection(
    private val activity: CheckoutActivity
): ServiceConnection {
    override fun onServiceConnected(name: ComponentName, binder: IBinder) {
        // The cast throws ClassCastException for any other binder type; after it, binder is
        // smart-cast, which is why its service property is reachable on the next line.
        activity.serviceBinder = (binder as ForegroundServiceBinder)
        binder.service.serviceHolder = activity.checkoutState
        Logger.log(LogEvent.LogCheckoutForegroundServiceStart)
    }

    override fun onServiceDisconnected(name: ComponentName) {
        // Unbinds only if the activity still holds a connection, then nulls all three fields so a
        // later bind starts from an empty state.
        activity.serviceConnection?.let {
            activity.unbindService(it)
        }
        activity.serviceConnection = null
        activity.serviceBinder = null
        activity.serviceIntent = null
    }
}
