/*
 * Provides one callback class that implements many unrelated interfaces, so a single object can be
 * handed to several libraries. Each instance holds a target d_3 and a selector c. Every override
 * casts d_3, and usually p0, to the type its case expects and forwards the call. A d_3 that does
 * not match the method and c being invoked fails with ClassCastException at the cast. The
 * secondary constructors keep one argument as d_3 and fix c, dropping the rest.
 */
package com.adjust.sdk.sig

import androidx.activity.result.ActivityResult
import com.facebook.GraphResponse
import com.facebook.gamingservices.ContextChooseDialog
import com.facebook.gamingservices.ContextCreateDialog
import com.facebook.gamingservices.ContextSwitchDialog
import com.facebook.gamingservices.cloudgaming.DaemonRequest
import com.facebook.login.FBLoginSSOLauncher
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity
import io.bidmachine.protobuf.rendering.Rendering
import java.io.IOException
import unnamed.fw1
import unnamed.nc3
import unnamed.q6

// Shared callback: [c] selects how the wrapped [d_3] is used by each interface method.
class v3(
    @JvmField val d_3: Any?,
    @JvmField val c: Int
) : io.bidmachine.media3.common.util.d,
    io.bidmachine.media3.exoplayer.mediacodec.u,
    io.bidmachine.media3.extractor.f,
    io.bidmachine.utils.lazy.b,
    io.bidmachine.media3.exoplayer.trackselection.m,
    DaemonRequest.Callback,
    io.bidmachine.media3.common.util.i,
    q6,
    s0,
    LoginClient.OnCompletedListener,
    io.bidmachine.media3.container.t {

    /**
     * Only loadData is kept, with selector 19; in invoke, that case copies loadData.a into the
     * logger's w. eventInfo, loadInfo, error and flag are ignored.
     */
    constructor(
        eventInfo: io.bidmachine.media3.exoplayer.analytics.a?,
        loadInfo: io.bidmachine.media3.exoplayer.source.t?,
        loadData: io.bidmachine.media3.exoplayer.source.y?,
        error: IOException?,
        flag: Boolean
    ) : this(loadData, 19)

    /**
     * eventInfo is ignored; d_3 and c pass through unchanged.
     */
    constructor(
        eventInfo: io.bidmachine.media3.exoplayer.analytics.a?,
        d_3: Any?,
        c: Int
    ) : this(d_3, c)

    /**
     * eventInfo and time are ignored; selector 21 makes invoke return without doing anything.
     */
    constructor(
        eventInfo: io.bidmachine.media3.exoplayer.analytics.a?,
        d_3: Any?,
        time: Long
    ) : this(d_3, 21)

    /**
     * Only c == 0 uses d.a; every other c casts d_3 to p2 and p0 to Int.
     */
    override fun a(p0: Any?): Any? {
        return when (c) {
            0 -> d.a(d_3 as d, p0)
            else -> g2.a(d_3 as p2, p0 as Int)
        }
    }

    /**
     * Ignores c; it forwards l1, p1 and the J array of d_3 to b.d.
     */
    override fun a(l1: Long, p1: io.bidmachine.media3.common.util.q?) {
        val arr = (d_3 as io.bidmachine.media3.extractor.mp4.f).J
        io.bidmachine.media3.extractor.b.d(l1, p1, arr)
    }

    override fun accept(p0: Any?) {
        val rendererNoData = d_3 as io.bidmachine.media3.extractor.text.h
        val cue = p0 as io.bidmachine.media3.extractor.text.a
        val startMs = cue.b
        val cues = cue.a
        // The packet pairs the cue's start b with the result of f.t over cue.c and cue.a.
        val encoded = io.bidmachine.media3.exoplayer.upstream.f.t(cue.c, cues)
        val packet = io.bidmachine.media3.extractor.text.g(startMs, encoded)
        rendererNoData.c.add(packet)
        val streamStart = rendererNoData.j
        // The packet is always queued in c first. It goes on to e only when j holds the sentinel,
        // or when the cue (start b plus duration c) does not end before j.
        if (streamStart != -9223372036854775807L && cue.b + cue.c < streamStart) return
        rendererNoData.e(packet)
    }

    override fun b(p0: Any?): Int {
        val format = d_3 as io.bidmachine.media3.common.p
        val ds = p0 as io.bidmachine.media3.exoplayer.mediacodec.m
        val mime = ds.b_3
        // The codec's b_3 must equal format.n or the value v.b derives from the format; on a
        // mismatch, ds.c and ds.d are never called.
        if (mime == format.n || mime == io.bidmachine.media3.exoplayer.mediacodec.v.b(format)) {
            // 1 only when both checks on the format hold, 0 otherwise.
            return if (ds.c(format, false) && ds.d(format)) 1 else 0
        }
        return 0
    }

    override fun c(rendererIndex: Int, trackGroups: io.bidmachine.media3.common.t0?, capabilities: IntArray?): nc3<io.bidmachine.media3.exoplayer.trackselection.f> {
        val selector = d_3 as io.bidmachine.media3.exoplayer.trackselection.i
        val builder = fw1.z<io.bidmachine.media3.exoplayer.trackselection.f>()
        var i = 0
        // One entry is built for each group index 0 until a_4, each with capabilities[i]. Both
        // arrays must be non-null, and capabilities needs at least a_4 entries; zero groups yield
        // an empty result from builder.g().
        val count = trackGroups!!.a_4
        while (i < count) {
            builder.a(io.bidmachine.media3.exoplayer.trackselection.f(rendererIndex, trackGroups, i, selector, capabilities!![i]))
            ++i
        }
        return builder.g()
    }

    override fun get(): Any {
        return when (c) {
            // Cases 9, 10 and 11 pick the enum type; any other c treats d_3 as a ScaleType, and
            // the result is the prefix plus the constant's name.
            9 -> "Unsupported TaskName - " + (d_3 as Rendering.Phase.Event.Task.TaskName).name
            10 -> "Unsupported ViewComponentType - " + (d_3 as Rendering.Phase.ViewComponent.ViewComponentType).name
            11 -> "Unsupported EventName - " + (d_3 as Rendering.Phase.Event.EventName).name
            else -> "Unsupported ScaleType - " + (d_3 as Rendering.Image.ScaleType).name
        }
    }

    override fun invoke(p0: Any?) {
        when (c) {
            // Cases 13 to 17 pass a value to an m0 listener; case 16 passes oldMm.c.P rather than
            // d_3 itself.
            13 -> {
                val mt = d_3 as io.bidmachine.media3.common.c0
                (p0 as io.bidmachine.media3.common.m0).s(mt)
            }
            14 -> {
                val vs = d_3 as io.bidmachine.media3.common.x0
                (p0 as io.bidmachine.media3.common.m0).p(vs)
            }
            15 -> {
                val cc = d_3 as io.bidmachine.media3.common.text.c
                (p0 as io.bidmachine.media3.common.m0).n(cc)
            }
            16 -> {
                val oldMm = d_3 as io.bidmachine.media3.exoplayer.t
                val newMm = oldMm.c.P
                (p0 as io.bidmachine.media3.common.m0).s(newMm)
            }
            17 -> {
                val mm = d_3 as io.bidmachine.media3.common.e0
                (p0 as io.bidmachine.media3.common.m0).l(mm)
            }
            19 -> {
                val key = d_3 as io.bidmachine.media3.exoplayer.source.y
                val logger = p0 as io.bidmachine.media3.exoplayer.analytics.i
                logger.w = key.a
            }
            20 -> {
                val decEvt = d_3 as io.bidmachine.media3.exoplayer.f
                val logger = p0 as io.bidmachine.media3.exoplayer.analytics.i
                // Adds rather than overwrites; for example, y_2 = 3 and h = 2 leave y_2 = 5.
                logger.y_2 += decEvt.h
                logger.z += decEvt.f
            }
            21 -> return
            else -> {
                // Every c not listed above, including 18 and values below 13, sets the logger's o
                // from d_3.
                val vf = d_3 as io.bidmachine.media3.common.i0
                (p0 as io.bidmachine.media3.exoplayer.analytics.i).o = vf
            }
        }
    }

    override fun onActivityResult(p0: Any?) {
        when (c) {
            // Case 5 goes to the login launcher and case 7 to MraidActivity; any other c is
            // handled as VastActivity.
            5 -> FBLoginSSOLauncher.a(d_3 as FBLoginSSOLauncher, p0 as ActivityResult)
            7 -> {
                val act = d_3 as MraidActivity
                val arr = p0 as ActivityResult
                act.l.a(arr.c)
            }
            else -> {
                val act = d_3 as VastActivity
                val arr = p0 as ActivityResult
                val ev = VastActivity.j
                MolocoLogger.info(
                    "VastActivity",
                    "Activity result received: resultCode=${arr.c}"
                )
                MolocoLogger.info(
                    "VastActivity",
                    "Activity result received: resultData=${arr.d}"
                )
                // After logging the result code c and data d, only the code is passed on to i.a.
                act.i.a(arr.c)
            }
        }
    }

    override fun onCompleted(p0: GraphResponse?) {
        // 2 selects the choose dialog and 3 the create dialog; every other c is treated as the
        // switch dialog.
        if (c == 2) ContextChooseDialog.a(d_3 as ContextChooseDialog, p0)
        else if (c == 3) ContextCreateDialog.a(d_3 as ContextCreateDialog, p0)
        else ContextSwitchDialog.a(d_3 as ContextSwitchDialog, p0)
    }

    override fun onCompleted(p0: LoginClient.Result?) {
        // No c check; d_3 must be a LoginFragment whenever this listener fires.
        LoginFragment.c(d_3 as LoginFragment, p0)
    }

    override fun timeUsToTargetTime(p0: Long): Long {
        val self = d_3 as io.bidmachine.media3.extractor.s
        // The multiplication comes before the division so small p0 values are not truncated to
        // zero; for example, p0 = 2,500,000 and e = 44,100 give 110,250, which is then passed to
        // y.i with the bounds 0 and j - 1.
        val timeUs = p0 * self.e / 1000000L
        return io.bidmachine.media3.common.util.y.i(timeUs, 0L, self.j - 1L)
    }
}
