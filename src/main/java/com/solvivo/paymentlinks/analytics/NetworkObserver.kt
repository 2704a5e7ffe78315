/*
 * Tracks whether the device has a validated internet connection over Wi-Fi, Ethernet or cellular,
 * and exposes it as a StateFlow where 1 means connected and 0 means not. The system callback is
 * registered as soon as the object is constructed; the NetworkCallback receives this observer, and
 * unregister detaches that callback again.
 */
package com.solvivo.paymentlinks.analytics

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.solvivo.paymentlinks.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Observes network connectivity using ConnectivityManager.NetworkCallback
 * and exposes a StateFlow of the current connection state:
 * 1 = any connection, 0 = no connection.
 * @param context Android context to access system services
 */
internal class NetworkObserver(context: Context) {
    /**
     * Starts at 0, so every reader sees "not connected" until the value is changed.
     */
    val _state = MutableStateFlow(0)
    /**
     * With Lazily, sharing begins with the first collector and never stops. Until then, state
     * keeps the initial 0.
     */
    val state: StateFlow<Int> =
        _state.stateIn(CoroutineScope(SupervisorJob()), SharingStarted.Lazily, 0)

    /**
     * Reads _state directly, so it stays current even when nobody has collected state yet.
     */
    val isConnected: Boolean
        get() = _state.value == 1

    /**
     * True while connected; DefaultHttpExecutor waits on it for the network.
     */
    val internetState: Flow<Boolean>
        get() = state.map { it == 1 }

    /**
     * Declared before the init block so that it is already set when the callback is registered
     * there.
     */
    private val networkCallback: NetworkCallback =
        NetworkCallback(this)

    fun unregister() {
        Logger.log(
            message = "Unregistering network callback.",
            tag = "NetworkObserver.unregister"
        )
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    private val connectivityManager: ConnectivityManager

    init {
        val requestBuilder = NetworkRequest.Builder().apply {
            // All listed capabilities are required. VALIDATED means the system has verified that
            // the network really reaches the internet.
            addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            // When several transport types are added, a network with any one of them matches.
            addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        }
        val networkRequest = requestBuilder.build()
        connectivityManager =
            context.getSystemService(ConnectivityManager::class.java)!!
        connectivityManager.registerNetworkCallback(
            networkRequest,
            networkCallback
        )
    }
}
