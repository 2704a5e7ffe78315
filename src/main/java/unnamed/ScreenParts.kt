package unnamed

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.webkit.WebChromeClient
import co.gartelor.sdk.api.GartelorInAppScreenResult

/** What a dialog hands its presenter: a result, or a request to be built again in another Activity. */
sealed class PresentResult
class PresentSuccess(val result: GartelorInAppScreenResult) : PresentResult()
class PresentRetry(val suppressAutoSize: Boolean) : PresentResult()

/** Ends [this] dialog for good: its callbacks and WebViews are released, then [result] goes to the presenter. */
fun InAppScreenDialog.conclude(result: PresentResult) {
    dismissed = true
    unregisterLifecycleCallbacks()
    releaseWebView()
    resultCallback.invoke(result)
}

/** The dialog was dismissed: the stored result (Cancelled if none) goes to the presenter, once. */
class DismissListener(private val dialog: InAppScreenDialog, private val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(d: DialogInterface?) {
        if (!dialog.dismissed) dialog.conclude(PresentSuccess(dialog.result ?: GartelorInAppScreenResult.Cancelled))
    }
}

class CloseClickListener(private val dialog: InAppScreenDialog, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) = dialog.finish(GartelorInAppScreenResult.Cancelled)
}

/** Keeps the screen's content clear of the system bars and the cutout. */
class InsetsListener(private val dialog: InAppScreenDialog, private val kind: Int) : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        @Suppress("DEPRECATION")
        v.setPadding(insets.systemWindowInsetLeft, insets.systemWindowInsetTop, insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
        return insets
    }
}

/**
 * The page's "GartelorLink" JavaScript interface: it closes the screen as completed, opens a link
 * outside, or asks for the two things the controller hands the dialog (PageRequestLauncher, passed on in
 * order): a status sync (syncStatusCallback) and a notification fetch (fetchNotificationsCallback).
 */
class GartelorLinkJsInterface(private val dialog: InAppScreenDialog) {
    @JavascriptInterface
    fun close() = dialog.runOnMainThread { dialog.finish(GartelorInAppScreenResult.Completed) }

    @JavascriptInterface
    fun openExternal(url: String) = dialog.runOnMainThread { dialog.openExternalUrl(url) }

    @JavascriptInterface
    fun syncStatus() = dialog.syncStatusCallback.invoke()

    @JavascriptInterface
    fun fetchNotifications() = dialog.fetchNotificationsCallback.invoke()
}

class ScreenWebViewClient(private val dialog: InAppScreenDialog) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) = Unit

    override fun onPageFinished(view: WebView?, url: String?) {
        dialog.isLoaded = true
    }

    /** Web pages stay in the screen; other schemes open outside. */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
        val scheme = request.url.scheme
        if (scheme == "http" || scheme == "https") return false
        dialog.openExternalUrl(request.url.toString())
        return true
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest, error: WebResourceError) {
        if (request.isForMainFrame) dialog.finish(GartelorInAppScreenResult.Failed("${dialog.screen} failed to load: ${error.description}"))
    }
}

/** Pages that open a new window: the window's first URL opens outside the screen. */
class ScreenChromeClient(private val dialog: InAppScreenDialog) : WebChromeClient() {
    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        val popup = WebView(view.context)
        dialog.webViews.add(popup)
        popup.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(v: WebView?, request: WebResourceRequest): Boolean {
                dialog.openExternalUrl(request.url.toString())
                if (dialog.webViews.remove(popup)) popup.destroy()
                return true
            }
        }
        (resultMsg.obj as WebView.WebViewTransport).webView = popup
        resultMsg.sendToTarget()
        return true
    }
}

/** When the host Activity goes away under a showing screen, the presenter builds it again in the next one. */
class ScreenLifecycleCallbacks(private val dialog: InAppScreenDialog) : Application.ActivityLifecycleCallbacks {
    override fun onActivityDestroyed(activity: Activity) {
        if (activity !== dialog.activity || dialog.resultPending || dialog.dismissed) return
        dialog.conclude(PresentRetry(false))
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}

object CutoutApi28 {
    @JvmStatic
    fun setCutoutMode(lp: WindowManager.LayoutParams, mode: Int) {
        lp.layoutInDisplayCutoutMode = mode
    }
}

object WindowApi30 {
    /** The screen draws behind the system bars; InsetsListener pads its content. */
    @JvmStatic
    fun configure(window: Window) = window.setDecorFitsSystemWindows(false)
}

object InsetsControllerApi30 {
    @JvmStatic
    fun prepare(controller: WindowInsetsController) {
        controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}

/** The domains whose cookies a screen clears before it loads: the server's config names them. */
object CookieDomains {
    @JvmField
    @Volatile
    var domains: List<String> = emptyList()
}

class ActionRunnable(private val action: () -> Unit) : Runnable {
    override fun run() = action()
}
