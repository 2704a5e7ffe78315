/*
 * Runs a background poller that fetches one account's message stream through the SDK, applies what
 * arrives and keeps a resume token on disk. start, stop, restartIfStalled, cancelPolling and close
 * change the poll job under lifecycleLock, and each job they launch runs runPeriodicRefresh on a
 * single-threaded dispatcher. drainRequests restores the token once, then calls pollOnce up to
 * three times while the token keeps advancing. pollOnce fetches without holding a lock, then
 * applies the results and the new token under fetchLock, which close also takes, so nothing is
 * applied once close has finished. Failures raise an exponential backoff, and repeated refusals
 * make the poller forget the token.
 */
package unnamed

import co.gartelor.sdk.api.Gartelor
import co.gartelor.sdk.api.GartelorError
import co.gartelor.sdk.api.GartelorLogLevel
import co.gartelor.sdk.api.GartelorLogger
import co.gartelor.sdk.api.GartelorProgress
import co.gartelor.sdk.api.GartelorSdkPlatform
import co.gartelor.sdk.api.debug
import co.gartelor.sdk.api.info
import co.gartelor.sdk.api.verbose
import co.gartelor.sdk.api.warning
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Polls the SDK's message stream for one account. Each fetch sends the stored
 * stream token, applies the returned messages, persists the next token and
 * reports dropped messages and unsupported currencies. Follow-up fetches are
 * bounded by a drain budget; failures back off up to a cap.
 */
internal class PollService(
    private val scope: CoroutineScope,
    private val accountId: String?,
    private val messagesRequest: MessagesRequest,
    private val tokenStore: GartelorFileStore,
    private val defaultInterval: Int,
    private val eventTracker: EventTracker,
    @Volatile var knownKinds: Set<String>,
    private val platform: GartelorSdkPlatform,
    private val progressHolder: ProgressStore,
    private val logger: GartelorLogger,
) {
    /**
     * The running periodic job, or null. It is read and replaced only while lifecycleLock is held.
     */
    private var pollJob: Job? = null
    /**
     * Whether polling is wanted. start sets it even when the poller is closed, and the restart
     * paths launch a job only while it is true.
     */
    private var polling = false
    @Volatile
    private var closed = false
    /**
     * Resume token sent with each fetch. Null means the next poll starts without a token.
     */
    private var messageToken: String? = null
    /**
     * Set once the token has been read from the store, so later drains skip the read.
     * resetPollingState clears it, so the next drain reads the store again.
     */
    private var tokenRestored = false
    /**
     * Consecutive failed fetches. computeBackoffSeconds uses it to grow the delay, and a
     * successful fetch, start or reset sets it back to zero.
     */
    private var failureCount = 0

    /**
     * Consecutive definitive refusals of the token (API errors other than 429 and 5xx). The token
     * is forgotten at three.
     */
    private var refusedCount = 0

    /**
     * Drop reports returned so far. It stops counting at five.
     */
    private var dropReportCount = 0

    /**
     * Parallelism of one means coroutines launched here never run at the same moment, so the poll
     * loop and resetPollingState do not touch the counters concurrently.
     */
    internal val dispatcher = Dispatchers.Default.limitedParallelism(1)

    /**
     * Clamped to at most 3600 seconds when the class is built, the same ceiling that
     * setPollInterval applies.
     */
    @Volatile private var pollInterval: Int = if (defaultInterval > 3600) 3600 else defaultInterval

    /**
     * Lock order in close is fetchLock first, then lifecycleLock. Any new code that needs both
     * should take them in that order.
     */
    private val lifecycleLock = Mutex()
    val failureLock = Mutex()
    private val fetchLock = Mutex()

    private val reportedCurrencies = mutableSetOf<String>()

    private val ignoredTypes = mutableSetOf<String>()
    private val ignoredActions = mutableSetOf<String>()
    private val ignoredMalformed = mutableSetOf<String>()

    /**
     * Null falls back to defaultInterval, a value below 1 is rejected and the current interval is
     * kept, and a value above 3600 is clamped. For example, 5000 becomes 3600 and 0 leaves the
     * interval unchanged.
     */
    fun setPollInterval(interval: Int?) {
        if (interval != null && interval < 1) {
            logger.warning(
                TAG, "Server polling interval of ${interval}s is below the floor - keeping ${pollInterval}s"
            )
            return
        }
        val effective = interval ?: defaultInterval
        if (effective > 3600) {
            logger.warning(TAG, "Polling interval of ${effective}s is above the ceiling - using 3600s")
        }

        pollInterval =
            if (effective > 3600) 3600 else effective

        logger.info(TAG, "Polling interval set to ${pollInterval}s")
    }

    /**
     * Idempotent. While a job is active, a second call only logs. The first job waits
     * DEFAULT_BACKOFF_SECONDS before its first drain.
     */
    suspend fun start() {
        lifecycleLock.withLock {
            polling = true
            if (closed) {
                logger.debug(TAG, "Start ignored - poller closed")
                return@withLock
            }
            val current = pollJob
            if (current != null && current.isActive) {
                logger.debug(TAG, "Polling already active, skipping start")
                return@withLock
            }
            // A fresh start forgets earlier failures, so the first backoff equals the plain
            // interval.
            failureCount = 0
            logger.info(TAG, "Polling started (interval=${pollInterval}s)")

            pollJob = scope.launch(dispatcher) {
                runPeriodicRefresh(DEFAULT_BACKOFF_SECONDS)
            }
        }
    }

    /**
     * polling is cleared so that restartIfStalled and restartAfterCancel will not bring the job
     * back.
     */
    suspend fun stop() {
        lifecycleLock.withLock {
            polling = false
            logger.info(TAG, "Polling stopped")
            pollJob?.cancel()
            pollJob = null
        }
    }

    /**
     * Relaunches only when polling is wanted, the poller is open and no job is active. Passing 0
     * makes the job wait before its first drain instead of fetching at once.
     */
    suspend fun restartIfStalled() {
        lifecycleLock.withLock {
            if (!closed && polling && (pollJob == null || pollJob!!.isActive != true)) {
                logger.info(TAG, "Polling timer restarted after manual fetch")

                pollJob = scope.launch(dispatcher) {
                    runPeriodicRefresh(backoffSeconds = 0)
                }
            }
        }
    }

    /**
     * Holding fetchLock first makes close wait for any result being applied, and pollOnce checks
     * closed under the same lock, so no result is applied afterwards. A second call does nothing.
     */
    suspend fun close() {
        fetchLock.withLock {
            lifecycleLock.withLock {
            if (!closed) {
                closed = true
                polling = false
                logger.info(TAG, "Poller closed")
                pollJob?.cancel()
                pollJob = null
            }
            }
        }
    }

    /**
     * Cancels the current job, then clears the counters and the restored-token flag on the poll
     * dispatcher. If a job was active, a new one is started afterwards from the finally block,
     * even when the reset fails.
     */
    suspend fun cancelPolling() {
        if (closed) return
        var job = lifecycleLock.withLock {
            val existing = pollJob
            val wasActive = existing != null && existing.isActive
            pollJob = null
            existing?.cancel()
            wasActive
        }
        try {
            withContext(dispatcher) {
                resetPollingState()
            }
        } finally {
            if (job) {
                // Launched on scope rather than awaited. restartAfterCancel checks again under
                // lifecycleLock, so a stop or close in between prevents the restart.
                scope.launch { restartAfterCancel() }
            }
        }
    }

    /**
     * Returns true only when the fetch succeeded, the poller was still current and the token
     * advanced. drainRequests treats true as a request to fetch again.
     */
    private suspend fun pollOnce(): Boolean {

        // The token is captured before the fetch and compared with nextToken later to detect a
        // stream that has not moved.
        val tokenAtFetch = messageToken
        val fetched = fetchPollResponse(tokenAtFetch)
        val error = fetched.exceptionOrNull()
        if (error != null) {
            return handlePollFailure(error)
        }
        val result = fetched.getOrThrow()

        // Any success ends both failure streaks, even if the result is then discarded as stale.
        failureCount = 0
        refusedCount = 0

        // Telemetry events are collected under the lock and sent after it is released, so tracking
        // never runs while fetchLock is held.
        val pending = mutableListOf<TrackingEvent>()

        var drain = true
        fetchLock.withLock {

            // The result is discarded if the coroutine was cancelled, the poller was closed or the
            // SDK has switched to another account during the fetch.
            val stale = !currentCoroutineContext().isActive || closed || accountId != Gartelor.currentAccountId
            if (stale) {
                logger.warning(TAG, "Messages dropped - poller stood down during polling")
                drain = false
                return@withLock
            }

            val dropReport = if (result.droppedMessages.isNotEmpty()) {
                reportDroppedMessages(result.droppedMessages)
            } else null
            if (dropReport != null) pending.add(dropReport)

            val unsupportedReport = if (result.unsupportedCurrencies.isNotEmpty()) {
                convertUnsupportedCurrencies(result.unsupportedCurrencies)
            } else null
            if (unsupportedReport != null) pending.add(unsupportedReport)

            // Progress snapshots and reports are applied even when the token did not move.
            // Notifications, grants, tasks and balances are not.
            applyProgressSnapshots(result.progressSnapshots)

            // An unchanged token ends the drain without dispatching, because the server had
            // nothing new after this token.
            if (result.nextToken == tokenAtFetch) {

                drain = false
                return@withLock
            }
            // Results are dispatched before the token advances and is persisted. A failed write is
            // only logged, and the in-memory token still advances.
            dispatchPollResult(result)
            messageToken = result.nextToken
            tokenStore.execute { writeToken(result.nextToken) }.onFailure { e ->
                logger.warning(TAG, "Failed to persist advanced token: $e")
            }
        }

        for (event in pending) {
            eventTracker.track(event.name, event.body())
        }
        return drain
    }

    private suspend fun fetchPollResponse(token: String?): Result<PollResult> = ErrorUtils.runOnIoDispatcher {
        requestPoll(token)
    }

    /**
     * Always returns false, so a failure ends the drain. A stale failure returns without counting,
     * logging or reporting.
     */
    private suspend fun handlePollFailure(error: Throwable): Boolean = fetchLock.withLock {

        val stale = !currentCoroutineContext().isActive || closed || accountId != Gartelor.currentAccountId
        if (stale) return@withLock false
        failureCount++

        handleFetchError(error)

        // Expected poll exceptions are logged as warnings and not passed to the SDK error
        // callback. All other errors are logged as errors and reported.
        val level = if (error is ExpectedPollException) GartelorLogLevel.WARNING else GartelorLogLevel.ERROR
        logger.log(level, TAG, "Polling fetch failed (failure #$failureCount, next in ${computeBackoffSeconds()}s): $error")

        if (error !is ExpectedPollException) {
            Gartelor.invokeOnError(ErrorUtils.toGartelorError(error))
        }
        false
    }

    /**
     * Example: three consecutive 404 responses with a token set reach refusedCount 3, so the
     * token, the progress and the stored entry are cleared. A 503 or a non-API error in between
     * sets the streak back to zero.
     */
    private suspend fun handleFetchError(error: Throwable) {
        val code = (error as? GartelorError.ApiError)?.statusCode
        val definitiveRefusal = code != null && code != 429 && code !in 500..599
        if (!definitiveRefusal) {
            refusedCount = 0
            return
        }
        refusedCount++
        if (refusedCount < 3) return
        // With no token there is nothing to forget, and the count is left as it is.
        messageToken ?: return
        if (closed) return

        logger.warning(TAG,
            "Token refused ${refusedCount}x - forgetting it, next poll bootstraps"
        )
        messageToken = null
        clearProgress()
        tokenStore.execute { clearTokenEntry() }.onFailure { e ->
            logger.warning(TAG, "Failed to persist forgotten token: $e")
        }
        refusedCount = 0
    }

    /**
     * Listeners are notified with null only when a snapshot was actually held.
     */
    private suspend fun clearProgress() {
        if (progressHolder.value != null) {
            progressHolder.value = null
            logger.verbose(TAG, "Progress cleared with the message stream token")
            Gartelor.invokeOnProgressUpdated(null)
        }
    }

    /**
     * Up to three fetches per call. If all three advance the token, the remaining messages wait
     * for the next periodic run.
     */
    suspend fun drainRequests() {
        restoreMessageToken()
        var budget = 3

        while (budget-- > 0) {
            if (!pollOnce()) return
        }
        logger.warning(TAG, "Drain budget of 3 request(s) exhausted - stopping, next poll continues")
    }

    /**
     * An empty stored token is treated as no token.
     */
    private suspend fun restoreMessageToken() {
        if (tokenRestored) return
        val settings = tokenStore.store.read()
        messageToken = settings.messageToken.ifEmpty { null }
        tokenRestored = true
        logger.debug(TAG, "Message stream token restored from preferences")
    }

    /**
     * Reads the stored polling flag.
     */
    suspend fun loadPollingFlag(): Boolean {
        val settings = tokenStore.store.read()
        return settings.pollingEnabled
    }

    suspend fun persistPollingFlag(enabled: Boolean) {
        tokenStore.execute { writePollingFlag(enabled) }.onFailure { e ->
            logger.warning(TAG, "Failed to persist polling flag=$enabled: $e")
        }
    }

    /**
     * Each callback group runs only when its list is non-empty, except task completions and
     * balance changes, which are forwarded one by one.
     */
    private suspend fun dispatchPollResult(result: PollResult) {
        result.notifications.takeIf { it.isNotEmpty() }?.let { notifications ->
            logger.verbose(TAG, "Received ${notifications.size} notification(s)")
            Gartelor.invokeOnNotifications(notifications)
            eventTracker.track("link_notifications_receive", NotificationReceipt(notifications.map { it.id }).payload)
        }

        result.rewardGrants.takeIf { it.isNotEmpty() }?.let { grants ->
            logger.verbose(TAG, "Received ${grants.size} reward grant(s)")
            // A grant counts as delivered only when the callback returns true. Delivery events are
            // not tracked on the UNITY_ANDROID platform.
            val accepted = grants.filter { Gartelor.invokeOnInGameRewardGrantRequested(it) }
            if (platform != GartelorSdkPlatform.UNITY_ANDROID) {
                for (grant in accepted) {
                    eventTracker.track("link_in_game_reward_grant_delivered", buildJsonObject {
                        put("grant_id", grant.id)
                    })
                }
            }
        }

        result.taskCompletions.forEach { Gartelor.invokeOnTaskCompleted(it) }
        result.balanceChanges.forEach { Gartelor.invokeOnBalanceChanged(it) }
    }

    /**
     * Each unknown type, unsupported action or malformed type is reported only the first time it
     * is seen. A batch made only of repeats or feature-disabled drops returns null. For example,
     * types [a, a, b] with a already ignored report only [b].
     */
    private fun reportDroppedMessages(dropped: List<Any>): DropReport? {
        val unknownTypes = dropped.filterIsInstance<UnknownMessage>().map { it.type }
        val unsupportedActions = dropped.filterIsInstance<UnsupportedAction>().map { it.action }
        val featureDisabled = dropped.filterIsInstance<FeatureDisabledMessage>().size
        val malformed = dropped.filterIsInstance<MalformedMessage>().map { it.type ?: "unreadable" }
        logger.warning(
            TAG, "Dropped ${dropped.size} message(s): unknown types $unknownTypes, " +
                    "unsupported actions $unsupportedActions, malformed $malformed, feature disabled $featureDisabled")

        val newTypes = unknownTypes.distinct().filter { it !in ignoredTypes }
        val newActions = unsupportedActions.distinct().filter { it !in ignoredActions }
        val newMalformed = malformed.distinct().filter { it !in ignoredMalformed }
        if (newTypes.isEmpty() && newActions.isEmpty() && newMalformed.isEmpty()) return null

        ignoredTypes.addAll(newTypes)
        ignoredActions.addAll(newActions)
        ignoredMalformed.addAll(newMalformed)

        // Only a limited number of reports is sent; later drops are only logged.
        if (dropReportCount >= 5) return null
        dropReportCount++
        if (dropReportCount == 5) {
            logger.debug(TAG, "Drop telemetry budget of 5 report(s) spent - logging only from here")
        }
        return DropReport(newTypes, newActions, newMalformed)
    }

    /**
     * A snapshot is skipped when both timestamps parse and it is not newer than the held one. If
     * either timestamp cannot be parsed, the snapshot replaces the held one. Each comparison uses
     * the value just written, so an older snapshot later in the same list is skipped.
     */
    private suspend fun applyProgressSnapshots(items: List<GartelorProgress>) {
        for (incoming in items) {
            val current = progressHolder.value
            if (current != null) {
                val incomingTs = TimestampParser.parse(incoming.timestamp)
                val currentTs = TimestampParser.parse(current.timestamp)
                if (incomingTs != null && currentTs != null && incomingTs <= currentTs) continue
            }
            progressHolder.value = incoming
            logger.verbose(TAG, "Progress snapshot ${incoming.id} applied")
            Gartelor.invokeOnProgressUpdated(incoming)
        }
    }

    /**
     * The number of free slots is taken before the new currencies are recorded. With 3 currencies
     * already seen and 4 new ones, 2 slots remain, so the first 2 are reported and later new
     * currencies are only logged.
     */
    private fun convertUnsupportedCurrencies(reported: Set<String>): UnsupportedCurrencyReport? {
        val novel = reported - reportedCurrencies
        if (novel.isEmpty()) return null
        logger.warning(TAG, "Player currency $novel is not supported by this SDK version - " +
                "showing the USD value instead")
        val freeSlots = 5 - reportedCurrencies.size
        reportedCurrencies.addAll(novel)
        if (freeSlots <= 0) return null
        return UnsupportedCurrencyReport(novel.toList().take(freeSlots))
    }

    // --- Backoff ---

    // Doubles the interval per consecutive failure, capped at max(300s, interval).
    internal fun computeBackoffSeconds(): Int {
        // Example: interval 60 and three failures give 60→120→240→480, limited to 300. With
        // interval 600 the cap is 600, so failures never raise it.
        val cap = maxOf(300, pollInterval)
        var result = pollInterval
        for (i in 0 until failureCount) {
            if (result >= cap) return cap
            result *= 2
        }
        return minOf(result, cap)
    }

    /**
     * Passes the account id through as it is, including null.
     */
    private suspend fun requestPoll(token: String?): PollResult = messagesRequest.request(accountId, token)

    /**
     * Waits [backoffSeconds], then drains the stream and waits the backoff, for as long as the job runs.
     * Without one (the timer restarted after a manual fetch), the backoff is waited before the first drain.
     */
    private suspend fun CoroutineScope.runPeriodicRefresh(backoffSeconds: Int) {
        // The refresher gets this PollService and the job's own scope, so cancelling pollJob ends
        // its loop.
        val refresher = PeriodicRefresher(this@PollService)
        if (backoffSeconds == 0) return refresher.runAfterDelay(this)
        delay(backoffSeconds * 1000L)
        refresher.runLoop(this)
    }

    /**
     * Sets failureCount and refusedCount back to zero and makes the next drain re-read the token
     * from the store.
     */
    private fun resetPollingState() {
        failureCount = 0
        refusedCount = 0
        tokenRestored = false
    }

    /**
     * Launches a job only if, by the time the lock is acquired, no stop or close has happened and
     * no other job has become active.
     */
    private suspend fun restartAfterCancel() {
        lifecycleLock.withLock {
            if (!closed && polling && pollJob?.isActive != true) {
                pollJob = scope.launch(dispatcher) { runPeriodicRefresh(DEFAULT_BACKOFF_SECONDS) }
            }
        }
    }

    companion object {
        private const val TAG = "Gartelor.Poll"
        /**
         * Delay in seconds before the first drain of a job launched by start or
         * restartAfterCancel.
         */
        private const val DEFAULT_BACKOFF_SECONDS = 1
    }
}
