/*
 * Runs one of many small, unrelated actions on a single payload, picked by caseId when invoke() is
 * called. Each branch casts payload to the type that branch expects, so a payload of the wrong
 * type fails with a ClassCastException at that cast. Branches either return a value, such as a
 * system service, a flag, a combined StateFlow or aggregated tracking URLs, or change state and
 * return Unit. Any caseId outside 0 to 23 falls to the last branch, which builds an exception
 * message.
 */
package com.moloco.sdk.acm.services

import android.app.ApplicationExitInfo
import android.content.Context
import android.os.PowerManager

import com.moloco.sdk.acm.eventprocessing.EventRegistry
import com.moloco.sdk.acm.http.AcmHttpClient
import com.moloco.sdk.internal.LoggingServiceHolder
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.MutableBoolean
import com.moloco.sdk.internal.error.crash.data.local.CrashReportDao
import com.moloco.sdk.internal.ilrd.IlrdSessionProvider
import com.moloco.sdk.internal.ilrd.VisibilityTracker
import com.moloco.sdk.internal.ortb.model.OrtbResponse
import com.moloco.sdk.internal.publisher.ResponseId
import com.moloco.sdk.internal.publisher.nativead.model.NativeAdUrlSets
import com.moloco.sdk.internal.services.ScreenInfoService
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdShowListener
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.BaseAdView
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.DeviceTypeChecker
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.StaticAdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.VastAdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream.StreamResources
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.ad.TemplateAd
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.events.RendererEventHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.AggregatedTracking
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.CreativeGroup
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastAdSource
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.ClickData
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.CompanionItem
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.LinearItem
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.CompanionEvent
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.CompanionRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.webview.WebViewActionTrigger
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.AdVisibilityListener

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

import unnamed.ActionFunction
import unnamed.JobHolder
import unnamed.RandomUtil
import unnamed.ValueHolder2

/**
 * payload is the only input to every branch, and caseId fixes which branch runs; both are set once
 * at construction.
 */
class CaseDispatcher(val payload: Any?, val caseId: Int) : ActionFunction {

    /**
     * vastAdSource is not kept; the group becomes the payload for branch 16, and a null group
     * gives an AggregatedTracking with only empty lists.
     */
    constructor(vastAdSource: VastAdSource, group: CreativeGroup?) : this(group, 16)

    /**
     * The result is typed Any?, so callers must cast it to the type the chosen branch returns.
     */
    override fun invoke(): Any? = when (caseId) {
      0 -> {

                // Takes the Context from the client and returns its POWER_SERVICE system service
                // cast to PowerManager.
                val context = (payload as AcmHttpClient).context as Context
                val powerManager = context.getSystemService(Context.POWER_SERVICE)

                    powerManager as PowerManager
            
      }
      1 -> {

                // Reads the system property through reflection on
                // android.os.SystemProperties.get(String). An empty value or any exception becomes
                // null, then false. Other values go through String.toBoolean, so "TRUE" gives true
                // and "1" gives false.
                fun setInternalLogsFlag(isMolocoInternal: MutableBoolean) {
                    isMolocoInternal.v = try {
                        val debugSystemProperties = Class.forName("android.os.SystemProperties")

                        val getBooleanMethod = debugSystemProperties.getMethod("get", String::class.java)
                        val internalLoggingPropertyValue = getBooleanMethod.invoke(
                            null,
                            "debug.moloco.internal_logging"
                        ) as String

                        // Check if property is empty
                        internalLoggingPropertyValue.takeIf { it.isNotEmpty() }

                    } catch (e: Exception) {
                        // Handle the case where the property wasn't found, or an error occurred
                        null
                    }?.toBoolean() ?: false
                }

                // The flag is written into the holder's v field, and the branch itself returns
                // Unit.
                setInternalLogsFlag(payload as MutableBoolean)
            
      }
      2 -> {

                (payload as LoggingServiceHolder).serviceProvider.loggingService()
            
      }
      3 -> {

                // Reading the trace stream may throw, and any Throwable is turned into a null
                // result instead of being passed on.
                val exitInfo = payload as ApplicationExitInfo
                try {
                    exitInfo.traceInputStream
                } catch (e: Throwable) {
                    null
                }
            
      }
      // With no current session, a new random id is made on each call, so repeated calls need not
      // return the same value.
      4 -> {

                (payload as IlrdSessionProvider).session?.id ?: RandomUtil.uniqueAlphanumeric()
            
      }
      5 -> {

                (payload as OrtbResponse).ext.data
            
      }
      // The id is wrapped in ResponseId only when it is not null; otherwise the branch returns
      // null.
      6 -> {

                ((payload as CrashReportDao).response as OrtbResponse).id?.let { ResponseId(it) }
            
      }
      7 -> {

                val urlSets = payload as NativeAdUrlSets
                // The four URL sets are joined with + in the order first, second, third, fourth.
                urlSets.first + urlSets.second + urlSets.third + urlSets.fourth
            
      }
      // Smallest width of 600dp or more counts as a tablet: 599 gives false and 600 gives true.
      8 -> {

                ((payload as ScreenInfoService).context.resources.configuration.smallestScreenWidthDp >= 600)
            
      }
      9 -> {

                (payload as DeviceTypeChecker).isTablet
            
      }
      10 -> {

                val renderer = payload as StaticAdRenderer
                // True only while an image is loading and the screen is not landscape, so loading
                // in landscape gives false. Eagerly starts collecting in the renderer's scope at
                // once and holds false until both sources emit. Each call builds a new StateFlow.
                renderer.isImageLoadInProgress.combine(
                    renderer.screenState.isOrientationLandscape,
                ) { isImageLoadInProgress, isOrientationLandscape ->
                    isImageLoadInProgress && !isOrientationLandscape
                }.stateIn(
                    scope = renderer.scope,
                    started = SharingStarted.Eagerly,
                    initialValue = false,
                )
            
      }
      11 -> {

                val renderer = payload as VastAdRenderer
                // Same rule as branch 10, but the landscape flow comes from calling
                // isOrientationLandscape() as a function.
                renderer.isImageLoadInProgress.combine(
                    renderer.screenState.isOrientationLandscape(),
                ) { isImageLoadInProgress, isOrientationLandscape ->
                    isImageLoadInProgress && !isOrientationLandscape
                }.stateIn(
                    scope = renderer.scope,
                    started = SharingStarted.Eagerly,
                    initialValue = false,
                )
            
      }
      12 -> {

                // Cancels the job and then clears the field, so a second run finds null and does
                // nothing.
                val holder = payload as JobHolder
                (holder.job as Job?)?.cancel()
                holder.job = null
                Unit
            
      }
      13 -> {

                // Only drops the references to source, buffer and listener; nothing here closes or
                // releases them.
                val resources = payload as StreamResources
                resources.source = null
                resources.buffer = null
                resources.listener = null
                Unit
            
      }
      14 -> {

                val ad = payload as TemplateAd
                // True when the screen is landscape or clicks are disabled; portrait with clicks
                // enabled is the only case that gives false.
                ad.isOrientationLandscape.combine(
                    ad.clickState.clicksEnabled,
                ) { isOrientationLandscape, clicksEnabled ->
                    isOrientationLandscape || !clicksEnabled
                }.stateIn(
                    scope = ad.scope,
                    started = SharingStarted.Eagerly,
                    initialValue = false,
                )
            
      }
      15 -> {

                // Maps every event name to the handlers that listen for it
                val handlers = (payload as EventRegistry).handlers as Set<RendererEventHandler>
                // Every distinct event name becomes a key, mapped to all handlers whose
                // eventNames() include it. A name repeated across handlers still yields one key
                // with the same list. An empty handler set gives an empty map.
                handlers.flatMap { handler -> handler.eventNames() }
                    .associateWith { eventName ->
                        handlers.filter { handler -> handler.eventNames().contains(eventName) }
                    }
            
      }
      16 -> {

                // Linear tracking and click URLs go into flat lists across all sequences, while
                // creative tracking and companion URLs are kept per sequence.
                val group = payload as CreativeGroup?
                val trackingEventsUrl = arrayListOf<String>()
                val clickLinkUrls = arrayListOf<String>()
                val clickTrackingUrls = arrayListOf<String>()
                val sequenceTrackingUrls = arrayListOf<List<String>>()
                val sequenceCompanionUrls = arrayListOf<List<String>>()

                if (group != null) {
                    // Each sequence adds exactly one entry to both per-sequence lists, even when
                    // it is empty, so their indices line up with group.sequences. For example,
                    // sequences [linear, companion] give tracking [creativeUrls, []] and companion
                    // [[], companionUrls].
                    group.sequences.forEach { sequenceGroup ->
                        val sequenceTrackingEventsUrl = arrayListOf<String>()
                        val sequenceStaticResourceUrl = arrayListOf<String>()

                        // Only events whose adId is null or blank are collected; all others are
                        // skipped.
                        sequenceGroup
                            .filter { adEvent ->
                                adEvent.adId.isNullOrBlank()
                            }
                            .forEach { adEvent ->

                                when (val item = adEvent.item) {
                                    is LinearItem -> {
                                        trackingEventsUrl.addAll(
                                            elements = item.linear.trackingUrls
                                        )

                                        // Click URLs are added only when the linear item has a
                                        // clicks node.
                                        item.linear.clicks?.let { clickNode ->
                                            clickLinkUrls.addAll(
                                                elements = clickNode.clickUrls
                                            )
                                            clickTrackingUrls.addAll(
                                                elements = clickNode.clickTrackingUrls
                                            )
                                        }

                                        sequenceTrackingEventsUrl.addAll(
                                            elements = item.linear.creativeTrackingUrls
                                        )
                                    }

                                    is CompanionItem -> {
                                        // Companion URLs go only into the current sequence's list,
                                        // never into the flat lists.
                                        sequenceStaticResourceUrl.addAll(
                                            elements = item.urls
                                        )
                                    }
                                    else -> throw NoWhenBranchMatchedException()
                                }
                            }

                        sequenceTrackingUrls.add(sequenceTrackingEventsUrl)
                        sequenceCompanionUrls.add(sequenceStaticResourceUrl)
                    }
                }

                // ClickData is built with null as its first argument and the two collected click
                // lists.
                AggregatedTracking(
                    trackingEventsUrl,
                    ClickData(
                        null,
                        clickLinkUrls,
                        clickTrackingUrls,
                    ),
                    sequenceTrackingUrls,
                    sequenceCompanionUrls,
                )
            
      }
      17 -> {

                // The visibility listener is unsubscribed before DISMISSED is sent, so later
                // visibility changes no longer reach this renderer.
                val renderer = payload as CompanionRenderer
                (renderer.visibilityTracker as VisibilityTracker).unsubscribe(
                    renderer.visibilityListener as AdVisibilityListener
                )

                renderer.onEvent(CompanionEvent.DISMISSED)
                Unit
            
      }
      18 -> {

                // Logs first, then runs the payload action; the branch returns Unit whatever that
                // action returns.
                MolocoLogger.info(
                    "AdWebViewRenderer",
                    "Skip button shown callback triggered in MraidAdContainerScreen"
                )
                (payload as ActionFunction).invoke()
                Unit
            
      }
      19 -> {

                (payload as ValueHolder2).value as Boolean
            
      }
      20 -> {

                val trigger = payload as WebViewActionTrigger
                // The action runs only while isActive holds true, and a non-Boolean value fails
                // the cast.
                if (trigger.isActive.value as Boolean) {
                    trigger.action.invoke()
                }
                Unit
            
      }
      21 -> {

                // With no listener set, nothing is notified.
                val adShowListener: AdShowListener? = (payload as BaseAdView).adShowListener
                adShowListener?.onAdShown()
                Unit
            
      }
      // Builds a log message from the payload string; nothing is logged here.
      22 -> {

                "handleJsCommand - ${payload as String}"
            
      }
      // The message uses the Throwable's toString, not its stack trace.
      23 -> {

                "Exception during showing MraidActivity: ${payload as Throwable}"
            
      }
      else -> {

                "Exception during showing MraidInterstitial in MraidActivity: ${payload as Exception}"
            
      }
    }
}
