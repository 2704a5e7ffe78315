/*
 * Resolves the Play Services app-set id by calling AppSet.getClient, getAppSetIdInfo and
 * Tasks.await through reflection, blocking the calling thread for up to three seconds. A null at
 * any step, a blank id or any thrown error other than cancellation yields null, and thrown errors
 * are also logged as a warning.
 */
package unnamed

import android.content.Context
import co.gartelor.sdk.api.Gartelor
import co.gartelor.sdk.api.warning
import com.google.android.gms.appset.AppSet
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

/** Reads the app-set id (ASID) for the rewards SDK. */
class AppSetIdReader {

    fun resolveAppSetId(context: Context): String? {
        return try {
            // 1. AppSet.getClient(context)
            val getClient = AppSet::class.java
                .getMethod("getClient", Context::class.java)
            val client = getClient.invoke(null, context) ?: return null

            // 2. client.getAppSetIdInfo() -> Task
            val getAppSetIdInfo = client.javaClass.getMethod("getAppSetIdInfo")
            val task = getAppSetIdInfo.invoke(client) ?: return null

            // 3. Tasks.await(task, timeout, unit)
            val awaitMethod = Tasks::class.java
                .getMethod("await", Task::class.java, Long::class.javaPrimitiveType, TimeUnit::class.java)
            // Tasks.await throws when called on the main thread or on timeout; both are caught
            // below and turn into null.
            val appSetInfo = awaitMethod.invoke(null, task, 3L, TimeUnit.SECONDS) ?: return null

            // 4. appSetIdInfo.getScope()
            try {
                // The scope value is discarded, and a failure here is ignored so it cannot stop
                // the id from being read.
                appSetInfo.javaClass.getMethod("getScope").invoke(appSetInfo)
            } catch (_: Throwable) {}

            // 5. appSetIdInfo.getId()
            (appSetInfo.javaClass.getMethod("getId").invoke(appSetInfo) as? String)
                ?.takeIf { !it.isBlank() }
        } catch (ce: CancellationException) {
            // Cancellation is rethrown rather than logged so the caller's cancellation still
            // propagates instead of becoming a null id.
            throw ce
        } catch (t: Throwable) {
            Gartelor.logger.warning("Gartelor.Lifecycle", "ASID Play Services resolve failed: ${t.message}")
            null
        }
    }
}
