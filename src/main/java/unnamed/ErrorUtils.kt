/*
 * Maps any throwable to the SDK error type, keeping SDK errors and wrapping network failures with
 * their message and cause. It also runs a sink on the IO dispatcher, catching failures into a
 * Result.
 */
package unnamed

import co.gartelor.sdk.api.GartelorError

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ErrorUtils {

    fun toGartelorError(error: Throwable): GartelorError = when(error) {
        is GartelorError -> error
        is NetworkException -> GartelorError.NetworkError(message = error.message ?: "").also { mapped -> mapped.initCause(error) }
        else -> GartelorError.UnknownError()
    }

    suspend fun <T> runOnIoDispatcher(block: suspend CoroutineScope.() -> T): Result<T> =
        withContext(Dispatchers.IO) { runCatching { block() } }
}
