/*
 * Holds small independent helpers that share no state: caching a value, passing results or errors
 * to a ResultCallback, decoding a bitmap from a file, resetting a LoadingState, and adding or
 * removing entries in a StoredEntries by copying it.
 */
package io.bidmachine.rendering.internal.meanbackground

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import co.gartelor.sdk.api.Gartelor
import co.gartelor.sdk.api.warning
import com.google.android.gms.appset.AppSet
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.moloco.sdk.acm.services.CallbackHolder
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.freeze.isReadableFile
import io.bidmachine.rendering.ResultCallback
import io.bidmachine.rendering.internal.repository.ResourceRepository
import io.bidmachine.util.ErrorInfo
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import unnamed.LoadingState
import unnamed.StoredEntries
import unnamed.StoredEntry
import unnamed.copy

class MeanBackgroundWorker {

    fun cacheValue(repository: ResourceRepository, value: Any?) {
        // Nothing is stored when the cache's value is null.
        repository.cache.value?.put(value)
    }

    fun forwardError(holder: CallbackHolder, error: ErrorInfo) {
        (holder.callback as ResultCallback).onError(error)
    }

    fun forwardSuccess(holder: CallbackHolder, value: Any?) {
        (holder.callback as ResultCallback).onSuccess(value)
    }

    fun deliverError(callback: ResultCallback, error: ErrorInfo) {
        callback.onError(error)
    }

    fun deliverSuccess(callback: ResultCallback, value: Any?) {
        callback.onSuccess(value)
    }

    fun decodeBitmap(file: File?, options: BitmapFactory.Options): Bitmap? {
        // Returns null without decoding for a missing, unreadable or zero-length file, and any
        // exception thrown while decoding also becomes null.
        if (file == null || !file.isReadableFile() || file.length() <= 0) return null
        return runCatching { BitmapFactory.decodeFile(file.path, options) }.getOrNull()
    }

    fun orientationAfterReset(resetState: LoadingState, parentJob: Job?): String? {
        // The reset happens only when nothing is pending; otherwise the state is left as it is and
        // null is returned.
        if (!resetState.pending.isEmpty()) return null
        resetState.current = null
        resetState.parentJob = parentJob
        resetState.running = false
        // The scheduled job is cancelled before its reference is cleared so it cannot keep running
        // unseen.
        resetState.scheduledJob?.cancel()
        resetState.scheduledJob = null
        val orientation = resetState.context.resources.configuration.orientation
        // Any orientation other than landscape, including undefined, is reported as "portrait".
        return if (orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"
    }

    fun putEntry(store: StoredEntries, entry: StoredEntry): StoredEntries =
        store.copy { entries[entry.id] = entry }

    fun removeEntry(store: StoredEntries, key: String): StoredEntries =
        store.copy { entries.remove(key) }
}
