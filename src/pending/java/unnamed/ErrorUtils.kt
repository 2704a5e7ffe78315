/*
 * Maps any throwable to the SDK error type, keeping SDK errors and wrapping network failures with
 * their message and cause. It also runs a sink on the IO dispatcher, catching failures into a
 * Result.
 */
package unnamed

import co.gartelor.sdk.api.GartelorError

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ErrorUtils {

    fun Throwable.toGartelorError(): GartelorError = when(this) {
        is GartelorError -> this
        is NetworkException -> GartelorError.NetworkError(message = message ?: "").also { error -> error.initCause(this) }
        else -> GartelorError.UnknownError()
    }

    suspend fun EventSink.runOnIoDispatcher(): Result<Any?> =
        withContext(Dispatchers.IO) { runCatching { this@runOnIoDispatcher.invoke(this) } }
}
