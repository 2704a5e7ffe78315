/*
 * Opens a GET HttpURLConnection carrying the configured headers, follows redirects by hand up to
 * Constants.limit hops, and reports load outcomes through the optional metrics field.
 * openConnection turns off built-in redirect handling, reads the status through
 * BidMachineNetworkBridge and recurses on redirect codes that have a usable Location header.
 * dispatchResult and dispatchError launch a MeanBackgroundWorker on the scope held in metrics.e_3,
 * using the task dispatcher of the SdkComponents in metrics.f_2. When metrics is null, both do
 * nothing.
 */
package io.bidmachine.rendering.utils

import android.text.TextUtils
import com.moloco.sdk.acm.services.d
import com.safedk.android.internal.partials.BidMachineNetworkBridge
import io.bidmachine.ConnectionUtils
import io.bidmachine.media3.exoplayer.upstream.f
import io.bidmachine.rendering.internal.SdkComponents
import io.bidmachine.rendering.internal.controller.RenderController
import io.bidmachine.rendering.internal.meanbackground.MeanBackgroundWorker
import io.bidmachine.util.Constants
import io.bidmachine.util.LoadResult
import io.bidmachine.util.UrlUtils
import io.bidmachine.util.taskmanager.TaskManager
import io.bidmachine.util.taskmanager.coroutine.CoroutineTaskHelper
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HttpConnectionOpener(
        @JvmField val url: String,
        @JvmField val headers: HashMap<String, String>,
        @JvmField val params: HashMap<String?, String?>,
        @JvmField val dataSourceFactory: f,
        @JvmField val metrics: d?
) {
    @JvmField var controller: RenderController? = null
    @JvmField var taskManager: TaskManager? = null

    fun dispatchResult(result: LoadResult?) {
        val metrics = metrics
        if (metrics != null) {
            (metrics.e_3 as CoroutineScope).launch(
                (metrics.f_2 as SdkComponents).taskDispatcher.value as CoroutineDispatcher,
                block = MeanBackgroundWorker(metrics, result, null, 2),
            )
        }
    }

    /**
     * A non-null message launches the worker with that message. A null message falls back to the
     * same launch dispatchResult makes, passing the LoadResult stored in metrics.g.
     */
    fun dispatchError(message: String?) {
        val metrics = metrics
        if (metrics != null) {
            val components = metrics.f_2 as SdkComponents
            if (message != null) {
                (metrics.e_3 as CoroutineScope).launch(
                    components.taskDispatcher.value as CoroutineDispatcher,
                    block = MeanBackgroundWorker(3, null, metrics, message, false),
                )
                // Returning here keeps the message path from also launching the result worker
                // below.
                return
            }
            val result = metrics.g as LoadResult?
            (metrics.e_3 as CoroutineScope).launch(
                components.taskDispatcher.value as CoroutineDispatcher,
                block = MeanBackgroundWorker(metrics, result, null, 2),
            )
        }
    }

    /**
     * Returns the first connection whose status is not a followed redirect, left open for the
     * caller to use and disconnect. redirects counts hops: starting from 0, a chain of three 302
     * responses ends in the call with redirects 3, and hops stop being followed once redirects
     * reaches Constants.limit.
     */
    @Throws(IOException::class)
    fun openConnection(stringUrl: String, redirects: Int = 0): HttpURLConnection {
        val url = URL(stringUrl)
        var connection: HttpURLConnection? = null
        return try {
            connection = url.openConnection() as HttpURLConnection
            // Automatic redirects are off so that each hop is checked against the limit and URL
            // validity below.
            connection.setInstanceFollowRedirects(false)
            connection.setUseCaches(false)
            connection.setRequestMethod("GET")
            for ((key, value) in headers) {
                connection.setRequestProperty(key, value)
            }
            val responseCode: Int = BidMachineNetworkBridge.httpUrlConnectionGetResponseCode(connection)
            when (responseCode) {
                // Covers 301, 302, 303, 305, 307 and 308.
                HttpURLConnection.HTTP_MOVED_PERM, HttpURLConnection.HTTP_MOVED_TEMP, HttpURLConnection.HTTP_SEE_OTHER, HttpURLConnection.HTTP_USE_PROXY, 307, 308 -> {
                    val redirectUrl: String? = connection.getHeaderField("Location")
                    // An empty or invalid Location, or one past the redirect limit, returns the
                    // 3xx connection itself to the caller.
                    if (!TextUtils.isEmpty(redirectUrl)) {
                        if (redirects < Constants.limit && UrlUtils.isValidUrl(redirectUrl!!)) {
                            // Each intermediate redirect connection is released before recursing,
                            // so only the final hop stays open.
                            ConnectionUtils.disconnect(connection)
                            return openConnection(redirectUrl, redirects + 1)
                        }
                    }
                    connection
                }
                else -> connection
            }
        } catch (throwable: Throwable) {
            // connection may still be null here if URL parsing or openConnection threw; the
            // exception is rethrown unchanged.
            ConnectionUtils.disconnect(connection)
            throw throwable
        }
    }

    companion object {
        @JvmField val coroutineHelper = CoroutineTaskHelper()
    }
}
