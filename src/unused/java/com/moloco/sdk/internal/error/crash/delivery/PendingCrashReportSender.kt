/*
 * Sends stored crash reports one row at a time and turns each send result into a SendOutcome that
 * decides what happens to the stored row. sendAllPending asks the store for the ids due now and
 * runs deliverAndNotify on each. deliverAndNotify runs deliverRow and then passes the outcome and
 * the caller's key to resultCallback. deliverRow drops, defers or sends the row, patching the
 * payload on an app-version mismatch and encoding it behind a header. The store is the shared
 * state: rows are deleted, given a retry window, or have an attempt recorded, depending on the
 * result.
 */
package com.moloco.sdk.internal.error.crash.delivery

import com.moloco.sdk.acm.services.AcmServices
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.error.crash.RetryPolicy
import com.moloco.sdk.internal.error.crash.data.CrashReportStore
import com.moloco.sdk.internal.error.crash.data.network.SendFailed
import com.moloco.sdk.internal.error.crash.data.network.SendOffline
import com.moloco.sdk.internal.error.crash.data.network.SendRetryAfter
import com.moloco.sdk.internal.error.crash.data.network.SendSuccess

import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * The providers are called again on each delivery, so a changed retry policy, app version or
 * connectivity applies to the next row without building a new sender.
 */
internal class PendingCrashReportSender(
    val crashReportRepository: CrashReportStore,
    val acmServices: AcmServices,
    val appVersionProvider: () -> String,
    val isOnlineProvider: () -> Boolean,
    val retryPolicyProvider: () -> RetryPolicy,
    val resultCallback: (SendOutcome, String) -> Unit,
) : CrashReportSender {
    /**
     * Read once at the start of deliverRow, so the age check, retry window, new retry time and
     * session timestamp all use the same instant.
     */
    val clock: () -> Long = System::currentTimeMillis

    /**
     * Delivers a single row: loads it, drops it if the retry policy says so, defers it while it is
     * inside its retry window or the device is offline, patches the app-version mismatch into the
     * payload JSON and posts it.
     */
    suspend fun deliverRow(id: Long): SendOutcome {
        val now = clock()
        // A row that can't be read out of the cursor window is dropped instead of failing
        // every delivery attempt; any other storage error is rethrown.
        val row = try {
            crashReportRepository.findPendingById(id)
        } catch (e: Exception) {
            // Only the shapes accepted by isUnreadableRowError are swallowed. A null result gives
            // Failure("missing") without touching the store.
            if (!isUnreadableRowError(e)) throw e
            return dropUnreadableRow(id, e)
        } ?: return SendOutcome.Failure("missing")

        val policy = retryPolicyProvider()
        // The first matching check names the drop: a blank url wins over exhausted attempts, which
        // wins over age. Example: with maxAttempts 3, a row at attempts 3 is dropped; with
        // maxAgeMs 86_400_000 and now 100_000_000, rows created before 13_600_000 are dropped.
        val dropReason =
            when {
                row.url.isBlank() -> "bad_url"
                row.attempts >= policy.maxAttempts -> "max_attempts"
                row.createdAtEpochMs < now - policy.maxAgeMs -> "expired"
                else -> null
            }
        if (dropReason != null) {
            // The row is deleted before returning, so this Failure leaves nothing behind to retry.
            crashReportRepository.deleteRow(row.id)
            return SendOutcome.Failure(dropReason)
        }

        // Still inside the retry window handed out by the backend.
        val notBeforeEpochMs = row.notBeforeEpochMs
        // A window equal to now is already open. The returned time is what makes sendAllPending
        // stop the batch.
        if (notBeforeEpochMs > now) {
            return SendOutcome.RateLimited(notBeforeEpochMs)
        }

        // A probe exception must not abort delivery: treat the network as reachable.
        val isOnline = runCatching { isOnlineProvider() }.getOrDefault(true)
        if (!isOnline) {
            MolocoLogger.info(TAG, "Offline \u2014 deferring crash report delivery (no attempt consumed)")
            // A null retry time means no backoff window, so sendAllPending carries on with the
            // next row.
            return SendOutcome.RateLimited(null)
        }

        // sessionId comes from the row's reportId, and the timestamp is the send time, not the
        // crash time.
        val report =
            buildCrashReport(
                payloadJson = row.json,
                sessionId = row.reportId,
                timestamp = sessionTimestamp(now),
                currentAppVersion = appVersionProvider(),
                storedAppVersion = row.appVersion,
            )

        val result = withContext(Dispatchers.IO) {
            MolocoBackend.postCrashReport(row.url, report, acmServices)
        }
        return when (result) {
            is SendSuccess -> {
                crashReportRepository.deleteRow(row.id)
                SendOutcome.Finished
            }

            is SendRetryAfter -> {
                // The backend's advice drives the backoff; the fallback covers a missing value.
                val retryNotBeforeEpochMs = now + (result.retryAfterMs ?: RETRY_AFTER_FALLBACK_MS)
                // Example: now 1_000 with no retry-after gives 61_000. Until then, later
                // deliverRow calls on this row return RateLimited without posting.
                crashReportRepository.updateRetryWindow(row.id, retryNotBeforeEpochMs)
                SendOutcome.RateLimited(retryNotBeforeEpochMs)
            }

            // Connectivity dropped during the post: deferred like the offline check above, the
            // row kept and no attempt consumed.
            is SendOffline -> SendOutcome.RateLimited(null)

            is SendFailed -> {
                // Only a failed post counts toward maxAttempts; offline and retry-after replies
                // leave the count unchanged.
                crashReportRepository.recordAttempt(row.id)
                SendOutcome.RateLimited(null)
            }
        }
    }

    /**
     * Drops a row that can no longer be read out of the table.
     */
    suspend fun dropUnreadableRow(
        id: Long,
        cause: Exception,
    ): SendOutcome.Failure {
        MolocoLogger.error(TAG, "Crash report row $id unreadable \u2014 dropping it", cause)
        crashReportRepository.deleteRow(id)
        return SendOutcome.Failure("unreadable")
    }

    /**
     * The callback sees every outcome deliverRow returns, including drops, after the store has
     * been updated. If deliverRow throws, the callback is skipped.
     */
    override suspend fun deliverAndNotify(
        id: Long,
        key: String,
    ): SendOutcome {
        val outcome = deliverRow(id)
        resultCallback(outcome, key)
        return outcome
    }

    override suspend fun sendAllPending(key: String): List<SendOutcome> {
        val rows = crashReportRepository.pendingIds(clock())
        val outcomes = mutableListOf<SendOutcome>()
        // Rows go out strictly one after another, with a pause between them and none after the
        // last. An exception from any delivery ends the whole batch.
        rows.forEachIndexed { index, row ->
            val outcome = deliverAndNotify(row.id, key)
            outcomes.add(outcome)
            // A rate-limit verdict with a retry window: leave the remaining rows for later.
            if (outcome is SendOutcome.RateLimited && outcome.notBeforeEpochMs != null) {
                MolocoLogger.info(
                    TAG,
                    "sendAllPending stopped early \u2014 rate limited (notBeforeMs=" +
                        "${outcome.notBeforeEpochMs})",
                )
                // Outcomes gathered so far are returned, so the list can be shorter than the id
                // list.
                return outcomes
            }
            if (index < rows.lastIndex) delay(DEFAULT_RESEND_SPACING_MS)
        }
        return outcomes
    }

    /**
     * The class is compared by its exact name, so subclasses don't match. An IllegalStateException
     * counts only when its message mentions CursorWindow.
     */
    private fun isUnreadableRowError(e: Exception): Boolean =
        e.javaClass.name == "android.database.sqlite.SQLiteBlobTooBigException" ||
            (e is IllegalStateException && e.message?.contains("CursorWindow") == true)

    /**
     * A new formatter is made per call, set to UTC with a literal Z. Epoch 0 gives
     * 1970-01-01T00:00:00.000Z.
     */
    private fun sessionTimestamp(nowMs: Long): String {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(nowMs)
    }

    /**
     * An empty current version skips patching, and the stored payload goes out unchanged. The
     * string splice is tried first; the JSON is parsed only when the splice returns null.
     */
    private fun buildCrashReport(
        payloadJson: String,
        sessionId: String,
        timestamp: String,
        currentAppVersion: String,
        storedAppVersion: String,
    ): ByteArray {
        var json = payloadJson
        // A report stored by another app version is flagged as such before it is sent.
        if (currentAppVersion.isNotEmpty() && currentAppVersion != storedAppVersion) {
            val patched = patchAppVersionMismatchInPlace(json, storedAppVersion)
            if (patched != null) {
                json = patched
            } else {
                try {
                    // Existing tags and extra keep their entries and gain one key each, or are
                    // created when absent. A payload that isn't JSON, or a root, tags or extra
                    // that isn't an object, throws, and the unpatched payload is sent.
                    val root = Json.parseToJsonElement(json).jsonObject.toMutableMap()
                    val tags = root["tags"]?.jsonObject ?: JsonObject(emptyMap())
                    root["tags"] = JsonObject(
                        tags.toMutableMap().apply { put("appVersionMismatch", JsonPrimitive("true")) },
                    )
                    val extra = root["extra"]?.jsonObject ?: JsonObject(emptyMap())
                    root["extra"] = JsonObject(
                        extra.toMutableMap().apply {
                            put("crashFromOlderAppVersion", JsonPrimitive(storedAppVersion))
                        },
                    )
                    json = JsonObject(root).toString()
                } catch (e: Exception) {
                    MolocoLogger.error(TAG, "appVersionMismatch patch failed, sending unpatched report", e)
                }
            }
        }
        return encodeRequestBody(sessionId, timestamp, json)
    }

    /**
     * Flips the mismatch tag and inserts the older app version into `extra` by plain string
     * splicing; returns null unless both markers occur exactly once.
     */
    private fun patchAppVersionMismatchInPlace(json: String, storedAppVersion: String): String? {
        // Both markers must occur exactly once so the splice can't land on a duplicate. Example:
        // {"tags":{"appVersionMismatch":"false"},"extra":{}} with stored version 1.0 becomes
        // {"tags":{"appVersionMismatch":"true"},"extra":{"crashFromOlderAppVersion":"1.0"}}.
        var mismatchIndex = json.uniqueIndexOf(MISMATCH_FALSE_MARKER) ?: return null
        val extraIndex = json.uniqueIndexOf(EXTRA_OPEN_MARKER) ?: return null
        val insertAt = extraIndex + EXTRA_OPEN_MARKER.length
        // If extra is empty, no comma is added. Otherwise the new pair goes first, followed by a
        // comma before the existing entries.
        val separator = if (json.getOrNull(insertAt) == '}') "" else ","
        // JsonPrimitive.toString quotes and escapes the key and the version, so a version
        // containing quotes still yields valid JSON.
        val entry = "${JsonPrimitive("crashFromOlderAppVersion")}:${JsonPrimitive(storedAppVersion)}$separator"
        // The true marker is one char shorter than the false one, hence length - 1 plus the
        // inserted entry.
        val builder = StringBuilder(json.length - 1 + entry.length)
        // Both edits are copied in text order; this branch only picks which edit comes first.
        if (mismatchIndex < insertAt) {
            builder.append(json, 0, mismatchIndex)
            builder.append(MISMATCH_TRUE_MARKER)
            // Skip the old false marker in the source before copying the rest.
            mismatchIndex += MISMATCH_FALSE_MARKER.length
            builder.append(json, mismatchIndex, insertAt)
            builder.append(entry)
            builder.append(json, insertAt, json.length)
        } else {
            builder.append(json, 0, insertAt)
            builder.append(entry)
            builder.append(json, insertAt, mismatchIndex)
            builder.append(MISMATCH_TRUE_MARKER)
            mismatchIndex += MISMATCH_FALSE_MARKER.length
            builder.append(json, mismatchIndex, json.length)
        }
        return builder.toString()
    }

    /**
     * Returns null when the marker is absent or appears more than once. A lastIndexOf that differs
     * from indexOf reveals a second copy.
     */
    private fun String.uniqueIndexOf(marker: String): Int? {
        val index = indexOf(marker)
        return if (index < 0 || lastIndexOf(marker) != index) null else index
    }

    private fun encodeRequestBody(
        sessionId: String,
        timestamp: String,
        json: String,
    ): ByteArray {
        // The body length is needed before encoding so the header built on it, and the array, can
        // be sized first.
        val bodyLength = utf8Length(json)
        val header = io.bidmachine.media3.common.audio.c.m(bodyLength, sessionId, timestamp)
        // copyOf zero-fills past the header. The encoder then writes the body straight into that
        // tail through a buffer whose window starts at header.size and spans bodyLength bytes.
        var bytes = header.copyOf(header.size + bodyLength)
        val buffer = ByteBuffer.wrap(bytes, header.size, bodyLength)
        val charset = Charsets.UTF_8
        val action = CodingErrorAction.REPLACE
        // REPLACE turns an unpaired surrogate into the encoder's replacement byte, which
        // utf8Length counts as 1.
        val encoder = charset.newEncoder().onMalformedInput(action).onUnmappableCharacter(action)
        val result = encoder.encode(CharBuffer.wrap(json), buffer, true)
        val flushResult = encoder.flush(buffer)
        // The precomputed length didn't fit the encoded body: encode again the plain way.
        if (result.isError || flushResult.isError || result.isOverflow ||
            flushResult.isOverflow || buffer.hasRemaining()
        ) {
            // The fallback sizes the header from the actual encoded body, so the length given to
            // the header matches the bytes appended.
            val body = json.toByteArray(charset)
            val fallbackHeader = io.bidmachine.media3.common.audio.c.m(body.size, sessionId, timestamp)
            val headerSize = fallbackHeader.size
            bytes = fallbackHeader.copyOf(headerSize + body.size)
            System.arraycopy(body, 0, bytes, headerSize, body.size)
        }
        return bytes
    }

    /**
     * Counts UTF-8 bytes without encoding: 'a' is 1, 'é' is 2, '€' is 3, and a surrogate pair such
     * as an emoji is 4, with both chars consumed. For example, "a€" gives 4.
     */
    private fun utf8Length(text: String): Int {
        var length = 0
        var index = 0
        while (index < text.length) {
            val ch = text[index]
            length += when {
                ch < '\u0080' -> 1
                ch < '\u0800' -> 2
                ch.isHighSurrogate() && index + 1 < text.length && text[index + 1].isLowSurrogate() -> {
                    index++
                    4
                }
                ch < '\ud800' || ch >= '\ue000' -> 3
                // A lone surrogate is replaced by the encoder's single-byte replacement.
                else -> 1
            }
            index++
        }
        return length
    }

    private companion object {
        const val TAG = "SendPendingCrashReports"

        /** Fallback rate-limit cooldown when the backend gives no retry-after value. */
        const val RETRY_AFTER_FALLBACK_MS = 60 * 1000L

        /**
         * The pause between consecutive deliveries in sendAllPending.
         */
        const val DEFAULT_RESEND_SPACING_MS = 100L

        /**
         * These markers are matched verbatim, so a payload with whitespace around the colon or
         * brace skips the splice and takes the parse fallback.
         */
        const val MISMATCH_FALSE_MARKER = "\"appVersionMismatch\":\"false\""
        const val MISMATCH_TRUE_MARKER = "\"appVersionMismatch\":\"true\""
        const val EXTRA_OPEN_MARKER = "\"extra\":{"
    }
}
