package com.solvivo.paymentlinks.analytics

import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.SdkAnalyticsEvent
import com.solvivo.paymentlinks.models.InternalSdkError
import com.solvivo.paymentlinks.network.data.dto.request.AnalyticEventRequestDTO
import com.solvivo.paymentlinks.polling.AnalyticsEventHandler
import java.util.ArrayDeque
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Central place to build and enqueue analytics events.
 */
internal object AnalyticHandler {

    /**
     * SupervisorJob keeps one failed child from cancelling the other launches in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Adds and removes happen under mutex.
     */
    private val queue: ArrayDeque<AnalyticEventRequestDTO> = ArrayDeque()

    private val mutex = Mutex()

    /**
     * Set while a flushQueue loop runs, so only one loop drains the queue at a time.
     */
    private val isSending = AtomicBoolean(false)

    /**
     * Starts sending queued events each time the network becomes available.
     */
    fun observeNetwork() {
        scope.launch {
            // Collecting here also starts the lazy sharing in NetworkObserver.state, which
            // isConnected reads.
            ConfigManager.networkObserver.state
                .filter { it == 1 }
                .collectLatest {
                    if (canSend()) {
                        // Started as its own job so a later emission, which cancels this
                        // collectLatest block, does not cancel the flush.
                        scope.launch { flushQueue() }
                    }
                    Logger.log(
                        message = "Network available, sending analytics..",
                        methodName = "AnalyticHandler.observeNetwork"
                    )
                }
        }
    }

    fun sendEvent(analyticsEvent: SdkAnalyticsEvent, version: Int?) {

        val eventName = analyticsEvent.eventName
        val browserMode = analyticsEvent.browserMode
        val checkoutClosedReason = analyticsEvent.checkoutClosedReason
        val purchaseId = analyticsEvent.purchaseId
        val paymentStatus = analyticsEvent.paymentStatus
        val customerId = ConfigManager.sessionInfo.customerId
        val traceId = ConfigManager.sessionInfo.traceId
        val sessionId = ConfigManager.sessionInfo.sessionId
        // Taken when the event is created, so an event queued while offline keeps its original
        // time.
        val timestamp = Timestamps.current()
        val packageName = ConfigManager.versionInfoModel.packageName
        val versionName = ConfigManager.versionInfoModel.versionName
        val udid = ConfigManager.deviceInfo.deviceId
        val manufacturer = ConfigManager.deviceInfo.deviceManufacturer
        val model = ConfigManager.deviceInfo.deviceModel
        val language = Locale.getDefault().toString()
        val screenDensityDpi = ConfigManager.deviceInfo.screenInfoModel.screenDensityDpi
        // The height goes into resolution and the width into resolutionX.
        val res = ConfigManager.deviceInfo.screenInfoModel.screenHeightPixels
        val resWidth = ConfigManager.deviceInfo.screenInfoModel.screenWidthPixels
        val orientation = ConfigManager.deviceInfo.screenInfoModel.orientation
        val osName = ConfigManager.deviceInfo.platform
        val osVersion = ConfigManager.deviceInfo.platformVersion
        val engineName = ConfigManager.sessionInfo.engineName
        val engineVersion = ConfigManager.sessionInfo.engineVersion
        val engineSdkVersion = ConfigManager.sessionInfo.engineSdkVersion
        val configEnvironment = ConfigManager.config?.environment ?: ""

        val eventDTO = AnalyticEventRequestDTO(
            eventName = eventName,
            browserMode = browserMode,
            checkoutClosedReason = checkoutClosedReason,
            purchaseId = purchaseId,
            paymentStatus = paymentStatus,
            engineName = engineName,
            engineSdkVersion = engineSdkVersion,
            engineVersion = engineVersion,
            timestamp = timestamp,
            udid = udid,
            packageName = packageName,
            customerId = customerId,
            traceId = traceId,
            osName = osName,
            osVersion = osVersion,
            language = language,
            orientation = orientation,
            appName = versionName,
            sessionId = sessionId,
            manufacturer = manufacturer,
            model = model,
            dpi = screenDensityDpi.toString(),
            resolution = res,
            resolutionX = resWidth,
            sdkVersion = version,
            environment = configEnvironment,
        )
        // Enqueue runs on the IO scope, so the caller never waits on the mutex or the network.
        scope.launch {
            enqueueAndSend(eventDTO)
        }
    }


    private suspend fun enqueueAndSend(eventDTO: AnalyticEventRequestDTO) {
        // Queued first so the event is kept when offline or while another flush runs;
        // observeNetwork sends it once the network returns.
        mutex.withLock { queue.addLast(eventDTO) }

        if (canSend()) {
            if (ConfigManager.networkObserver.isConnected) {
                flushQueue()
            }
        }
        Logger.log(
            methodName = "AnalyticHandler.enqueueAndSend",
            message = eventDTO.toString()
        )
    }

    /**
     * Sending needs a non-empty eventsUrl, no flush in progress and at least one queued event.
     */
    private fun canSend(): Boolean =
        !ConfigManager.bootLog?.eventsUrl.isNullOrEmpty() && !isSending.get() && queue.isNotEmpty()

    /**
     * Flushes the queue by sending events until it's empty or the network is unavailable.
     */
    private suspend fun flushQueue() {
        // A concurrent caller returns here; the running loop picks up its queued events.
        if (!isSending.compareAndSet(false, true)) return
        try {
            // Stops when the network drops, leaving the remaining events queued.
            while (ConfigManager.networkObserver.isConnected) {
                val nextItem = dequeue() ?: break
                dispatch(nextItem)
            }
        } finally {
            // Reset in finally, even on exception or cancellation, or no later flush could start.
            isSending.set(false)
        }
    }

    /**
     * Null on an empty queue ends the flush loop.
     */
    private suspend fun dequeue(): AnalyticEventRequestDTO? = mutex.withLock {
        if (queue.isEmpty()) null else queue.removeFirst()
    }

    private fun dispatch(dto: AnalyticEventRequestDTO) {
        AnalyticsEventHandler().toUseCase(dto)
            .asFlow()
            .onLoading {
                Logger.log(
                    message = "Sending event to [eventsUrl: ${ConfigManager.bootLog?.eventsUrl}]",
                    methodName = "AnalyticHandler.onLoading"
                )
            }.onResult {
                Logger.log(
                    message = "Event sent successfully.",
                    methodName = "AnalyticHandler.onSuccess"
                )
            }.onError { error: InternalSdkError ->
                Logger.log(
                    message = "Failed to send event. Error: ${error.message}",
                    methodName = "AnalyticHandler.onFailure",
                    throwable = error.cause
                )
            }.route(scope)
    }
}
