/*
 * Ties an external-browser checkout plugin to the hosting activity's lifecycle through the
 * plugin's launched flag. The first resume after create only marks the launch, and any later
 * resume finishes the CheckoutActivity. Destroy then reports the plugin's deeplinkResponse to its
 * callback.
 */
package com.solvivo.paymentlinks.plugins.externalbrowser

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.externalbrowser.ExternalBrowserPlugin

internal class ExternalBrowserLifecycleObserver(
    private val plugin: ExternalBrowserPlugin
) : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        plugin.log(tag = "ExternalBrowserPlugin.onCreate", message = "Starting..")
        // Cleared on each create, so the following resume is treated as the launch rather than a
        // return.
        plugin.launched = false
    }

    override fun onPause(owner: LifecycleOwner) {  }

    override fun onStop(owner: LifecycleOwner) {  }

    override fun onResume(owner: LifecycleOwner) {
        plugin.log(tag = "ExternalBrowserPlugin.onResume", message = "Resuming..")

        // The first resume happens right after launch; later ones mean the browser was left
        if (!plugin.launched) {
            plugin.launched = true
            return
        }
        plugin.log(tag = "ExternalBrowserPlugin.onResume", message = "Browser closed or minimized.")
        (owner as? CheckoutActivity)?.finish()
    }

    override fun onStart(owner: LifecycleOwner) {  }

    override fun onDestroy(owner: LifecycleOwner) {
        plugin.log(tag = "ExternalBrowserPlugin.onDestroy", message = "Destroying..")
        // Runs on every destroy with no owner type check, including when the activity was finished
        // by onResume.
        plugin.callback.onCheckoutPluginTaskFinished(plugin, plugin.deeplinkResponse)
    }
}
