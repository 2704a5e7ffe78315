package com.solvivo.paymentlinks.analytics

import android.net.ConnectivityManager
import android.net.Network

/**
 * Writes the system's reports into NetworkObserver's state: 1 when a matching network is
 * available, 0 when it is lost.
 */
internal class NetworkCallback(private val observer: NetworkObserver) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        observer._state.value = 1
    }

    override fun onLost(network: Network) {
        observer._state.value = 0
    }
}
