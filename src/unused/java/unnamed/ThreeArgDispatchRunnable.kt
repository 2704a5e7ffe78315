/*
 * Dispatches on caseId to one SDK call or short inline routine, casting the three stored values
 * only inside run, so a wrongly typed value fails when the task runs, not when it is built. The
 * secondary constructors just reorder their parameters into the primary one, and each branch picks
 * its own argument order, so where a value lands depends on both. Cases 16, 17, 19 to 22 and 28
 * catch Throwable around their main work; the rest let exceptions leave run. Any caseId outside 0
 * to 28 takes the else branch.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.AttachedSurfaceControl
import android.view.SurfaceView
import android.view.View
import android.window.SurfaceSyncGroup
import com.iab.omid.library.appodeal.adsession.ErrorType
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.rewarded.LevelPlayReward
import io.appmetrica.analytics.AppMetricaLibraryAdapterConfig
import io.bidmachine.AdPlacementConfig
import io.bidmachine.AdProcessCallback
import io.bidmachine.AdRequest
import io.bidmachine.AdsFormat
import io.bidmachine.BidMachine
import io.bidmachine.BidTokenCallback
import io.bidmachine.protobuf.sdk.MaskedSignals
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Deferred task that runs one of several SDK callbacks, chosen by [caseId],
 * with [target], [firstArg] and [secondArg] as its arguments.
 */
class ThreeArgDispatchRunnable(val caseId: Int, val target: Any?, val firstArg: Any?, val secondArg: Any?) : Runnable {
    /**
     * Example: ThreeArgDispatchRunnable(a, "id", b, 6) stores target "id", firstArg a and
     * secondArg b, and case 6 then calls fb.q(a, b, "id").
     */
    constructor(firstArg: Any?, target: String?, secondArg: Any?, caseId: Int) : this(caseId, target, firstArg, secondArg)
    /**
     * Same stored fields as the constructor above; only the String's parameter position differs.
     */
    constructor(firstArg: Any?, secondArg: Any?, target: String?, caseId: Int) : this(caseId, target, firstArg, secondArg)
    override fun run() {
        when (caseId) {
            // Cases 0 to 15 forward straight to a static method with no try.
            0 -> com.mbridge.msdk.config.component.common.util.d.c(target as String?, firstArg as String?, secondArg as String?)
            1 -> com.applovin.impl.sdk.d.a(target as com.applovin.impl.sdk.d?, firstArg as com.applovin.impl.sdk.ad.b?, secondArg as com.applovin.impl.sdk.d.b?)
            2 -> io.appmetrica.analytics.impl.e0.a(target as io.appmetrica.analytics.impl.e0?, firstArg as Context?, secondArg as AppMetricaLibraryAdapterConfig?)
            3 -> com.ironsource.f3.a.h(target as com.ironsource.f3?, firstArg as View?, secondArg as View?)
            4 -> com.ironsource.fb.f(target as com.ironsource.fb?, firstArg as LevelPlayReward?, secondArg as LevelPlayAdInfo?)
            5 -> com.ironsource.fb.n(target as com.ironsource.fb?, firstArg as LevelPlayAdError?, secondArg as LevelPlayAdInfo?)
            // Cases 6 and 7 pass target last and case 10 passes it second; the others pass it
            // first.
            6 -> com.ironsource.fb.q(firstArg as com.ironsource.gd?, secondArg as LevelPlayReward?, target as String?)
            7 -> com.ironsource.fb.i(firstArg as Activity?, secondArg as com.ironsource.fb?, target as String?)
            8 -> com.applovin.impl.g1.b(target as com.applovin.impl.g1?, firstArg as com.applovin.impl.h1?, secondArg as LoadCallback?)
            9 -> com.applovin.impl.g1.a(target as com.applovin.impl.g1?, firstArg as List<*>?, secondArg as LoadCallback?)
            10 -> com.applovin.impl.mediation.h.q(firstArg as com.applovin.impl.mediation.h?, target as String?, secondArg as Runnable?)
            11 -> com.applovin.impl.mediation.h.p(target as com.applovin.impl.mediation.h?, firstArg as com.applovin.impl.c3?, secondArg as Runnable?)
            12 -> com.vungle.ads.internal.downloader.i.a(target as com.vungle.ads.internal.downloader.i?, firstArg as com.vungle.ads.internal.downloader.l?, secondArg as com.vungle.ads.internal.downloader.e?)
            13 -> com.applovin.impl.i2.b(target as com.applovin.impl.i2?, firstArg as com.applovin.impl.h2?, secondArg as List<*>?)
            14 -> AdRequest.n(target as io.bidmachine.t1?, firstArg as MaskedSignals.Builder?, secondArg as io.bidmachine.internal.x0?)
            15 -> BidMachine.b(target as BidTokenCallback?, firstArg as Context?, secondArg as AdPlacementConfig?)
            16 -> {
                // These casts run before the try, so a null secondArg or target throws out of run;
                // only the work on g is caught.
                val measurer = firstArg as io.bidmachine.ads.networks.adaptiverendering.measurer.e?
                val errorType = secondArg as ErrorType
                val message = target as String
                try {
                    val adSession = measurer!!.g
                    // With g unset nothing happens; otherwise g.error runs before a.c gets
                    // measurer.c and "error".
                    if (adSession != null) {
                        adSession.error(errorType, message)
                        io.bidmachine.core.a.c(measurer.c, "error")
                    }
                } catch (e: Throwable) {
                    // A null measurer or any failure on g ends here, so run returns normally.
                    io.bidmachine.core.a.i(e)
                }
            }
            17 -> {
                val measurer = target as io.bidmachine.ads.networks.adaptiverendering.measurer.e?
                val callback = firstArg as Runnable?
                val handler = secondArg as Handler?
                try {
                    measurer!!.i = null
                    measurer.h = null
                    measurer.g?.finish()
                    io.bidmachine.core.a.c(measurer.c, "destroy")
                    // The callback is optional; when given, it is posted after measurer.d()
                    // milliseconds and handler must be non-null, else the exception is caught
                    // below.
                    if (callback != null) {
                        handler!!.postDelayed(callback, measurer.d())
                    }
                } catch (e: Throwable) {
                    io.bidmachine.core.a.i(e)
                }
            }
            18 -> {
                val registry = target as io.bidmachine.ads.networks.gam.i
                val task = firstArg as io.bidmachine.ads.networks.gam.j
                val format = secondArg as AdsFormat?
                task.run()
                // task.run() above executes outside the lock; only removing task.c from the map
                // for format is synchronized on registry.c.
                val key = task.c
                synchronized(registry.c) {
                    // With no map for format the cast yields null and nothing is removed.
                    val map = registry.b.get(format) as MutableMap<Any?, Any?>?
                    map?.remove(key)
                }
            }
            19 -> {
                val loader = target as io.bidmachine.ads.networks.gam.o?
                val context = firstArg as Context?
                val listener = secondArg as com.moloco.sdk.acm.services.g?
                try {
                    // f is set to 2 before d is called, so it stays changed if d throws.
                    loader!!.f = 2
                    loader.d(context, listener)
                } catch (e: Throwable) {
                    // On failure the error goes to core.a.i, utils.a.e is called with a message
                    // and its result dropped, then listener.I() runs.
                    io.bidmachine.core.a.i(e)
                    io.bidmachine.utils.a.e("Exception loading InternalGAM object", e)
                    listener!!.I()
                }
            }
            20 -> {
                val ad = target as io.bidmachine.ads.networks.gam.q?
                val activity = firstArg as Activity?
                val listener = secondArg as io.bidmachine.ads.networks.gam.d?
                try {
                    // As in case 19, but f becomes 4 and g is called with activity.
                    ad!!.f = 4
                    ad.g(activity, listener)
                } catch (e: Throwable) {
                    io.bidmachine.core.a.i(e)
                    // Here the value from utils.a.e is kept and given to processShowFail on the
                    // AdProcessCallback reached through listener.a and a_4.
                    val error = io.bidmachine.utils.a.e("Exception showing InternalGAM object", e)
                    (((listener as io.bidmachine.ads.networks.gam.c).a as io.bidmachine.iab.mraid.l).a_4 as AdProcessCallback)
                        .processShowFail(error)
                }
            }
            21 -> {
                val ad = target as io.bidmachine.ads.networks.gam_dynamic.p?
                val context = firstArg as Context?
                val listener = secondArg as io.bidmachine.ads.networks.gam_dynamic.d0?
                try {
                    // h is set to 2 before d; on failure the listener gets ad and the built error.
                    ad!!.h = 2
                    ad.d(context, listener)
                } catch (e: Throwable) {
                    io.bidmachine.core.a.i(e)
                    listener!!.a(ad, io.bidmachine.utils.a.e("Exception loading InternalAd object", e))
                }
            }
            22 -> {
                // ad is cast as non-null outside the try here; failures in i are reported through
                // processShowFail as in case 20.
                val ad = target as io.bidmachine.ads.networks.gam_dynamic.t
                val activity = firstArg as Activity?
                val listener = secondArg as io.bidmachine.ads.networks.gam_dynamic.j?
                try {
                    ad.h = 4
                    ad.i(activity, listener)
                } catch (e: Throwable) {
                    io.bidmachine.core.a.i(e)
                    val error = io.bidmachine.utils.a.e("Exception showing InternalAd object", e)
                    (((listener as io.bidmachine.ads.networks.gam_dynamic.g).a as io.bidmachine.iab.mraid.l).a_4 as AdProcessCallback)
                        .processShowFail(error)
                }
            }
            23 -> {
                val queue = target as io.bidmachine.media3.exoplayer.k0
                val builder = firstArg as ListBuilder
                val readingPeriod = secondArg as io.bidmachine.media3.exoplayer.source.c0?
                val collector = queue.j as io.bidmachine.media3.exoplayer.analytics.f
                val periods = builder.build()
                val tracker = collector.f
                // collector.i!! is read before the tracker changes, so a null i throws with
                // tracker untouched.
                val player = collector.i!!
                // b_3 is always replaced with SnapshotList.copyOf of the list, even an empty one,
                // but e and f change only for a non-empty list: for [p0, p1], e becomes p0 and f
                // becomes readingPeriod, which must then be non-null.
                tracker.b_3 = SnapshotList.copyOf(periods)
                if (!periods.isEmpty()) {
                    tracker.e = periods.get(0) as io.bidmachine.media3.exoplayer.source.c0
                    tracker.f = readingPeriod!!
                }
                // d is computed only while null, so later runs keep it even when the periods
                // change.
                if (tracker.d == null) {
                    tracker.d = com.moloco.sdk.internal.gpp.d.f(
                        player,
                        tracker.b_3 as SnapshotList,
                        tracker.e as io.bidmachine.media3.exoplayer.source.c0?,
                        tracker.a_4 as io.bidmachine.media3.common.q0?,
                    )
                }
                // h runs on every pass with the player's j() result.
                tracker.h((player as io.bidmachine.media3.exoplayer.w).j())
            }
            24 -> {
                val syncHelper = target as io.bidmachine.media3.common.c
                val surfaceView = firstArg as SurfaceView
                val onSync = secondArg as io.bidmachine.media3.exoplayer.audio.p?
                val rootSurfaceControl: AttachedSurfaceControl? = surfaceView.rootSurfaceControl
                // rootSurfaceControl is null while the view is not attached to a window; then
                // nothing happens.
                if (rootSurfaceControl != null) {
                    // SurfaceSyncGroup needs API 34; the group is stored in syncHelper.c before
                    // the root control is added.
                    val group: SurfaceSyncGroup = io.bidmachine.media3.ui.v.a()
                    syncHelper.c = group
                    io.bidmachine.media3.common.util.a.i(group.add(rootSurfaceControl, io.bidmachine.m1(2)))
                    // onSync runs after the add and before blur.a.g receives the root control.
                    onSync!!.run()
                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.blur.a.g(
                        rootSurfaceControl,
                        io.bidmachine.media3.exoplayer.audio.u.c(),
                    )
                }
            }
            25 -> {
                val ad = target as io.bidmachine.rendering.ad.fullscreen.f
                val viewability = firstArg as io.bidmachine.util.viewabilitytracker.model.a
                val error = secondArg as io.bidmachine.util.e?
                val listener = ad.c
                // Without a listener in ad.c the update is dropped.
                if (listener != null) {
                    listener.x(ad, viewability, error)
                }
            }
            26 -> {
                val adView = target as io.bidmachine.rendering.ad.view.h
                val viewability = firstArg as io.bidmachine.util.viewabilitytracker.model.a
                val error = secondArg as io.bidmachine.util.e?
                val listener = adView.o
                // Cases 26 and 27 read the same o listener and do nothing when it is unset; 27
                // calls o instead of x.
                if (listener != null) {
                    listener.x(adView, viewability, error)
                }
            }
            27 -> {
                val adView = target as io.bidmachine.rendering.ad.view.h
                val state = firstArg as io.bidmachine.util.m?
                val model = secondArg as io.bidmachine.rendering.model.q?
                val listener = adView.o
                if (listener != null) {
                    listener.o(adView, state, model)
                }
            }
            28 -> {
                val adForm = firstArg as io.bidmachine.rendering.internal.adform.video.d
                val playerType = target as String?
                val source = secondArg as io.bidmachine.rendering.model.z0?
                try {
                    val context = adForm.k!!
                    val player: io.bidmachine.rendering.internal.adform.video.player.b
                    // Only the exact string "exo" picks the exo player; null or any other value
                    // picks media.e.
                    if (playerType == "exo") {
                        com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.freeze.d.k(
                            "PlayerFactory",
                            "Create player (ExoPlayerImpl)",
                            false,
                        )
                        player = io.bidmachine.rendering.internal.adform.video.player.exo.b(context)
                    } else {
                        com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.freeze.d.k(
                            "PlayerFactory",
                            "Create player (MediaPlayerImpl)",
                            false,
                        )
                        player = io.bidmachine.rendering.internal.adform.video.player.media.e(context)
                    }
                    player.j = io.bidmachine.rendering.internal.adform.video.c(adForm)
                    // z is optional and receives player.u(); the player is stored in A before the
                    // source is handled.
                    adForm.z?.u(player.u())
                    adForm.A = player
                    // When h.l is true the source goes to RepositoryJob case 19, launched on
                    // cache.b with its own new c(adForm) callback; otherwise B is set and
                    // i.c(adForm) runs inline.
                    if (adForm.h.l) {
                        val repository = adForm.g
                        val content = adForm.f
                        val callback = io.bidmachine.rendering.internal.adform.video.c(adForm)
                        val cache = repository as io.bidmachine.rendering.internal.repository.l
                        cache.b.launch(
                            block = RepositoryJob(cache, source, content, callback, null, 19)
                                as suspend CoroutineScope.() -> Unit,
                        )
                    } else {
                        adForm.B = source
                        adForm.i.c(adForm)
                    }
                } catch (e: Throwable) {
                    // A null k or any failure goes to freeze.d.p, then to adForm.F wrapped in
                    // util.e.
                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.freeze.d.p(e)
                    adForm.F(io.bidmachine.util.e(e))
                }
            }
            else -> {
                val view = target as io.bidmachine.rendering.internal.view.n
                val chunk = firstArg as io.bidmachine.media3.exoplayer.source.chunk.c?
                val event = secondArg as io.bidmachine.rendering.internal.event.e?
                val listener = view.f
                // With no f listener nothing happens; otherwise f is cast to controller.a and its
                // c's k.W gets c.l, the chunk and a ControllerCallback case 19 holding the
                // controller and event.
                if (listener != null) {
                    val controller = (listener as io.bidmachine.rendering.internal.controller.a).c
                    controller.k.W(controller.l, chunk, ControllerCallback(19, controller, event))
                }
            }
        }
    }
}
