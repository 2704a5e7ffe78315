/*
 * Builds analytics events from a caller's SdkAnalyticsEvent plus the session, device and config
 * data held by ConfigManager, and sends them one by one. sendEvent takes a snapshot of that data
 * and hands the event to a background coroutine, which appends it to an in-memory FIFO queue under
 * a mutex. A flush then runs if an events URL is known, no other flush is running and the network
 * is connected. The isSending flag makes sure that at most one flush loop runs at a time.
 * observeNetwork starts a flush again whenever connectivity comes back, so events queued while
 * offline wait in memory until then.
 */
package com.solvivo.paymentlinks.analytics

import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.callbacks.EventRouter
import com.solvivo.paymentlinks.callbacks.ResponseSinks
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.SdkAnalyticsEvent
import com.solvivo.paymentlinks.models.InternalSdkError
import com.solvivo.paymentlinks.network.HttpRequest
import com.solvivo.paymentlinks.network.data.dto.request.AnalyticEventRequestDTO
import com.solvivo.paymentlinks.polling.PostAnalyticsEventUseCase
import com.solvivo.paymentlinks.polling.MappingFlow
import com.solvivo.paymentlinks.polling.UseCaseData
import com.solvivo.paymentlinks.util.TimeUtils
import java.util.ArrayDeque
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Central place to build and enqueue analytics events.
 */
internal object AnalyticHandler {

    /**
     * SupervisorJob keeps one failed send or flush coroutine from cancelling the others launched
     * here, and all of them run on the IO dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Shared by several coroutines, so every add and remove goes through the mutex.
     */
    private val queue: ArrayDeque<AnalyticEventRequestDTO> = ArrayDeque()

    private val mutex = Mutex()

    /**
     * Set by compareAndSet at the start of flushQueue and cleared in its finally block.
     */
    private val isSending = AtomicBoolean(false)

    /**
     * Starts sending queued events each time the network becomes available.
     */
    fun observeNetwork() {
        scope.launch {
            // StateFlow emits only changes, so after the filter this block runs once for each move
            // to 1 (connected), plus once at the start if the state is already 1.
            ConfigManager.networkObserver.state
                .filter { it == 1 }
                .collectLatest {
                    if (canSend()) {
                        // The flush runs in its own coroutine, so collecting network states never
                        // waits for the queue to empty.
                        scope.launch { flushQueue() }
                    }
                    Logger.log(
                        message = "Network available, sending analytics..",
                        tag = "AnalyticHandler.observeNetwork"
                    )
                }
        }
    }

    /**
     * Returns at once. All fields are read here, on the caller's thread, so the event records the
     * session and device state at the moment of the call rather than at send time. A null
     * errorCode is passed through unchanged.
     */
    fun sendEvent(analyticsEvent: SdkAnalyticsEvent, errorCode: Int?) {

        val eventName = analyticsEvent.eventName
        val browserMode = analyticsEvent.browserMode
        val checkoutClosedReason = analyticsEvent.checkoutClosedReason
        val purchaseId = analyticsEvent.purchaseId
        val paymentStatus = analyticsEvent.paymentStatus
        val customerId = ConfigManager.sessionInfo.customerId
        val traceId = ConfigManager.sessionInfo.traceId
        val sessionId = ConfigManager.sessionInfo.sessionId
        val timestamp = TimeUtils.timestamp()
        val packageName = ConfigManager.versionInfo.packageName
        val versionName = ConfigManager.versionInfo.versionName
        val udid = ConfigManager.deviceInfoModel.deviceId
        val manufacturer = ConfigManager.deviceInfoModel.deviceManufacturer
        val model = ConfigManager.deviceInfoModel.deviceModel
        // The default locale's toString form, for example "en_US".
        val language = Locale.getDefault().toString()
        val screenDensityDpi = ConfigManager.deviceInfoModel.screenInfoModel.screenDensityDpi
        val res = ConfigManager.deviceInfoModel.screenInfoModel.screenHeightPixels
        val resWidth = ConfigManager.deviceInfoModel.screenInfoModel.screenWidthPixels
        val orientation = ConfigManager.deviceInfoModel.screenInfoModel.orientation
        val osName = ConfigManager.deviceInfoModel.platform
        val osVersion = ConfigManager.deviceInfoModel.platformVersion
        val engineName = ConfigManager.sessionInfo.engineName
        val engineVersion = ConfigManager.sessionInfo.engineVersion
        val engineSdkVersion = ConfigManager.sessionInfo.engineSdkVersion
        // An empty string is used when no config has been set.
        val configEnvironment = ConfigManager.config?.environment ?: ""

        val eventDTO = AnalyticEventRequestDTO(
            eventName = eventName,
            browserMode = browserMode,
            reason = checkoutClosedReason,
            purchaseId = purchaseId,
            paymentStatus = paymentStatus,
            engineName = engineName,
            sdkVersion = engineSdkVersion,
            engineVersion = engineVersion,
            eventTimeStamp = timestamp,
            deviceId = udid,
            packageName = packageName,
            playerId = customerId,
            traceId = traceId,
            devicePlatform = osName,
            devicePlatformVersion = osVersion,
            deviceLanguage = language,
            deviceOrientation = orientation,
            appVersion = versionName,
            sdkSessionId = sessionId,
            deviceManufacturer = manufacturer,
            deviceModel = model,
            screenDpi = screenDensityDpi.toString(),
            screenHeight = res,
            screenWidth = resWidth,
            errorCode = errorCode,
            environment = configEnvironment,
        )
        // Enqueuing suspends on the mutex, so it runs in the scope rather than blocking the
        // caller.
        scope.launch {
            enqueueAndSend(eventDTO)
        }
    }


    /**
     * The event is queued even when it cannot be sent yet; it stays there until a later flush from
     * here or from observeNetwork.
     */
    private suspend fun enqueueAndSend(eventDTO: AnalyticEventRequestDTO) {
        mutex.withLock { queue.addLast(eventDTO) }

        if (canSend()) {
            if (ConfigManager.networkObserver.isConnected) {
                flushQueue()
            }
        }
        Logger.log(
            tag = "AnalyticHandler.enqueueAndSend",
            message = eventDTO.toString()
        )
    }

    /**
     * All three must hold. For example, a known eventsUrl with a flush already running gives
     * false, and the running loop will pick the event up instead.
     */
    private fun canSend(): Boolean =
        !ConfigManager.bootLog?.eventsUrl.isNullOrEmpty() && !isSending.get() && queue.isNotEmpty()

    /**
     * Flushes the queue by sending events until it's empty or the network is unavailable.
     */
    private suspend fun flushQueue() {
        // If another flush already holds the flag, this call does nothing and relies on that loop
        // to drain the queue.
        if (!isSending.compareAndSet(false, true)) return
        try {
            // Connectivity is checked before each event. If it drops partway through, the events
            // that remain stay queued for the next network-available signal.
            while (ConfigManager.networkObserver.isConnected) {
                val nextItem = dequeue() ?: break
                // dispatch launches the request and returns without waiting for the result, so the
                // loop moves on to the next event at once.
                dispatch(nextItem)
            }
        } finally {
            // The flag is reset even if the loop throws or is cancelled; otherwise no flush could
            // ever start again.
            isSending.set(false)
        }
        // An event queued after the loop saw an empty queue, but before the reset, is sent here.
        if (canSend() && ConfigManager.networkObserver.isConnected) flushQueue()
    }

    /**
     * Holding the mutex keeps the empty check and the removal atomic with respect to addLast in
     * enqueueAndSend.
     */
    private suspend fun dequeue(): AnalyticEventRequestDTO? = mutex.withLock {
        if (queue.isEmpty()) null else queue.removeFirst()
    }

    /**
     * Wires the request's loading, result and error callbacks to log messages. The outcome reaches
     * only the log, and the event is not put back on the queue.
     */
    private fun dispatch(dto: AnalyticEventRequestDTO) {
        val mapper = PostAnalyticsEventUseCase()
        val flow = MappingFlow(mapper.execute(UseCaseData(dto, null)), mapper)
        val holder = ResponseSinks(flow)
        holder.onLoadingSink = { _: HttpRequest ->
                Logger.log(
                    message = "Sending event to [eventsUrl: ${ConfigManager.bootLog?.eventsUrl}]",
                    tag = "AnalyticHandler.onLoading"
                )
            }
        holder.onResultSink = { _: Unit ->
                Logger.log(
                    message = "Event sent successfully.",
                    tag = "AnalyticHandler.onSuccess"
                )
            }
        holder.onErrorSink = { error: InternalSdkError ->
                Logger.log(
                    message = "Failed to send event. Error: ${error.message}",
                    tag = "AnalyticHandler.onFailure",
                    throwable = error.cause
                )
            }
        // Each emitted item goes to the EventRouter, which invokes the matching sink. The flow is
        // collected in this object's scope, apart from the flush loop.
        flow.onEach(EventRouter(holder, null) as suspend (Any?) -> Unit).launchIn(scope)
    }
}
