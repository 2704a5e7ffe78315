/*
 * Ties a browser-tab checkout plugin to the lifecycle of its hosting activity, using fields on the
 * shared plugin as its state. onCreate clears the launchedOnce, connected and launching flags. The
 * first onResume only sets launchedOnce, and any later resume finishes the CheckoutActivity.
 * onDestroy then unbinds the service connection if it is still connected and reports the plugin's
 * deeplinkResponse to its callback.
 */
package com.solvivo.paymentlinks.plugins.chrometab

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.chrometab.ChromeTabPlugin

internal class ChromeTabLifecycleObserver(
    private val plugin: ChromeTabPlugin
) : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        plugin.log(tag = "ChromeTabPlugin.onCreate", message = "Starting..")
        // Reset on every create, so a recreated activity treats its next resume as the first again
        // rather than finishing at once.
        plugin.launchedOnce = false
        plugin.connected = false
        plugin.launching = false
    }

    override fun onPause(owner: LifecycleOwner) {  }

    override fun onStop(owner: LifecycleOwner) {  }

    override fun onResume(owner: LifecycleOwner) {
        plugin.log(tag = "ChromeTabPlugin.onResume", message = "Resuming..")

        // The first resume happens right after launch; later ones mean the browser was left
        if (!plugin.launchedOnce) {
            plugin.launchedOnce = true
            return
        }
        plugin.log(tag = "ChromeTabPlugin.onResume", message = "Browser closed or minimized.")
        (owner as? CheckoutActivity)?.finish()
    }

    override fun onStart(owner: LifecycleOwner) {  }

    override fun onDestroy(owner: LifecycleOwner) {
        plugin.log(tag = "ChromeTabPlugin.onDestroy", message = "Destroying..")
        // A safe cast: if the owner is not a CheckoutActivity, both the unbind and the finish
        // callback are skipped.
        val activity = owner as? CheckoutActivity

        activity?.also { instance ->
            // Safely unbind CTS service
            if (plugin.connected) {
                try {
                    plugin.connection?.also {

                        instance.unbindService(it)
                        // The references are cleared only after unbindService returns; if it
                        // throws, connected stays true and the connection is kept.
                        plugin.connected = false
                        plugin.connection = null
                        plugin.session = null
                        plugin.log(
                            tag = "ChromeTabPlugin.unbindCtsService",
                            message = "Service unbound successfully and references cleared"
                        )
                    }
                } catch (e: IllegalArgumentException) {
                    // Handle case where service is already unbound
                    plugin.log(
                        tag = "ChromeTabPlugin.unbindCtsService",
                        message = "Service already unbound or not set: ${e.message}"
                    )
                }
            }
            // Runs whether or not an unbind happened, handing over deeplinkResponse as it is at
            // destroy time.
            plugin.callback.onCheckoutPluginTaskFinished(plugin, plugin.deeplinkResponse)
        }
    }
}
