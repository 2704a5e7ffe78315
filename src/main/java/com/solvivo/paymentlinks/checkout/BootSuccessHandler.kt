/*
 * Handles a successful boot response and then forwards crash logs left from an earlier run. It
 * saves the response and its log settings in ConfigManager and tells the checkout callback that
 * initialization finished. It then drains two sources in turn: the crash handler's log file and a
 * string in its preferences. Each source is sent as crash-data log events and then emptied. Read
 * or send failures are logged without stopping the handler, and isInitialized is cleared at the
 * end.
 */
package com.solvivo.paymentlinks.checkout

import androidx.core.content.edit
import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.LogEvent
import com.solvivo.paymentlinks.models.BootLogModel
import com.solvivo.paymentlinks.network.data.dto.response.BootResponseDTO
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.InputStreamReader

internal class BootSuccessHandler(
    private val controller: CheckoutController,
) : (BootResponseDTO) -> Unit {
    override fun invoke(bootResponseDTO: BootResponseDTO) {
        Logger.log(tag = "CheckoutController.onBootSuccess", message = "bootResponseDTO: $bootResponseDTO")
        // Store the boot response and boot logging settings
        ConfigManager.bootResponse = bootResponseDTO
        ConfigManager.bootLog = BootLogModel(
            logUrl = bootResponseDTO.paths.logUrl,
            eventsUrl = bootResponseDTO.paths.eventsUrl,
            severity = bootResponseDTO.settings.logs.severity,
        )
        // The callback runs before any crash-log reading below, so file work does not hold it
        // back.
        controller.checkoutCallback.onInitialized()
        Logger.log(LogEvent.LogBootCallbackSuccess)
        val crashHandler = ConfigManager.crashHandler
        if (crashHandler.logFile.exists()) {
            // Blank lines are dropped, and a read failure yields an empty list, so nothing is sent
            // and the file is left as it is.
            val logs = try {
                BufferedReader(
                    InputStreamReader(FileInputStream(crashHandler.logFile), Charsets.UTF_8),
                    DEFAULT_BUFFER_SIZE,
                )
                    .useLines { lines ->
                        lines.filter { it.isNotBlank() }.toList()
                    }
            } catch (e: Exception) {
                Logger.log(
                    tag = "CrashHandler.readDumpFile",
                    message = "Failed to read dump file: ${e.message}",
                    throwable = e,
                )
                emptyList()
            }
            if (logs.isNotEmpty()) {
                Logger.log(tag = "CrashHandler.sendLogs", message = "[CRASH_DUMP]\n" + logs.joinToString("\n"))
                try {
                    logs.forEach {
                        Logger.log(LogEvent.LogCrashData(it))
                    }
                    // The file is truncated only after every line was logged; if logging throws,
                    // the file keeps its contents for the next boot.
                    crashHandler.logFile.writeText("")
                } catch (e: Exception) {
                    Logger.log(
                        tag = "CrashHandler.sendLogs",
                        message = "Failed to dump crash logs! ${e.message}",
                        throwable = e,
                    )
                }
            }
        }
        val engineCrashLogs = crashHandler.preferences.getString(
            "AC_PAYMENT_LINKS_UNITY_CRASH_LOG", null
        )
        if (!engineCrashLogs.isNullOrBlank()) {
            Logger.log(tag = "CrashHandler.sendLogs", message = "[CRASH_DUMP]\n$engineCrashLogs")
            try {
                Logger.log(LogEvent.LogCrashData(engineCrashLogs))
                // commit = true writes synchronously, and clear() removes every key in these
                // preferences, not only the crash-log entry.
                crashHandler.preferences.edit(commit = true) { clear() }
            } catch (e: Exception) {
                Logger.log(
                    tag = "CrashHandler.sendLogs",
                    message = "Failed to dump crash logs! ${e.message}",
                    throwable = e,
                )
            }
        }
        // Mark not initializing
        CheckoutController.isInitialized.set(false)
    }
}
