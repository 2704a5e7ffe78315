/*
 * Installs itself as the process-wide uncaught exception handler when constructed and keeps the
 * handler it replaces. When a crash's cause chain includes a stack frame from the SDK package, it
 * appends one JSON line to a private log file and logs the exception. In every case it then hands
 * the crash to the earlier handler, or rethrows it if there was none.
 */
package com.solvivo.paymentlinks.analytics

import android.content.Context
import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.config.ConfigManager
import java.io.File
import java.io.FileOutputStream
import kotlinx.serialization.json.Json

class CrashHandler(context: Context) : Thread.UncaughtExceptionHandler {
    val preferences = context.getSharedPreferences("${context.packageName}.v2.playerprefs", Context.MODE_PRIVATE)
    val logFile = File(context.filesDir, "com_solvivo_paymentlinks_logs.ndjson")
    /**
     * This is captured before the init block swaps in this instance, so forwarding reaches the
     * earlier handler instead of looping back here.
     */
    private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

    init {
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    fun writeLogs(list: List<*>) {
        val e = CrashLog(
            ConfigManager.sessionInfo.traceId,
            list.joinToString(separator = "\n") { it.toString() }
        )
        val text = Json.encodeToString(CrashLog.Companion.serializer(), e) + "\n"
        // Append mode keeps earlier records, so the file grows by one newline-terminated JSON
        // object per crash.
        val writer = FileOutputStream(logFile, true)
        writer.use { it.write(text.toByteArray()) }
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        // Only crashes with an SDK frame anywhere in the cause chain are recorded.
        val isSdk = generateSequence(e) { it.cause }.any { ex ->
            ex.stackTrace.any {
                it.className?.startsWith("com.solvivo.paymentlinks") == true
            }
        }
        if (isSdk) {
            writeLogs(listOf(e))
            Logger.log(tag = "CrashHandler.uncaughtException", message = "Uncaught SDK exception! Error: $e", throwable = e)
        }
        defaultHandler?.uncaughtException(t, e) ?: throw e
    }
}
