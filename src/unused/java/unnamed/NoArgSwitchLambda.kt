package unnamed

import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.webkit.ConsoleMessage
import io.bidmachine.AdResponseCacheParamsCollector
import io.bidmachine.iab.mraid.MraidOrientationProperties
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * Each caseIndex selects one body of invoke. captured holds that body's only input and is cast to
 * the type the body expects, so a mismatched pair throws ClassCastException.
 */
class NoArgSwitchLambda(@JvmField val captured: Any?, @JvmField val caseIndex: Int) : BaseFunction(0), ActionFunction {

    /**
     * The action must also be a BaseFunction, or this cast throws. Case 18 runs it.
     */
    constructor(action: ActionFunction) : this(action as BaseFunction, 18)

    override fun invoke(): Any? {
        when (caseIndex) {
            0 -> {
                val holder = captured as ReadyHolder
                // The flag is set before the callback runs, so the callback already sees it as
                // true.
                holder.flag = true
                (holder.callback as ActionFunction).invoke()
                return Unit
            }
            1 -> {
                (captured as ToggleHolder).toggled.value = true
                return Unit
            }
            3 -> {
                return io.bidmachine.util.taskmanager.coroutine.a((captured as AdResponseCacheParamsCollector).ioDispatcher)
            }
            4 -> {
                (captured as com.explorestack.protobuf.adcom.Context.Device.Builder)
                    .setIfa("00000000-0000-0000-0000-000000000000")
                return Unit
            }
            5 -> {
                return "Callback - onError: " + (captured as io.bidmachine.iab.b)
            }
            6 -> {
                return "Callback - onOrientation: " + (captured as MraidOrientationProperties)
            }
            7 -> {
                val args = (captured as Array<*>).clone()
                return String.format("Show failed: interstitial is not ready", *args)
            }
            8 -> {
                // replace removes every occurrence of the marker, not only a leading one.
                return (captured as ConsoleMessage).message().replace("AppodealAlert:", "")
            }
            9 -> {
                val newConfig = captured as Configuration
                val orientation = newConfig.orientation
                val h = io.bidmachine.iab.utils.y.a
                // Orientation values other than the three known constants map to "UNKNOWN".
                return "onConfigurationChanged: " + when (orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> "PORTRAIT"
                    Configuration.ORIENTATION_LANDSCAPE -> "LANDSCAPE"
                    Configuration.ORIENTATION_UNDEFINED -> "UNDEFINED"
                    else -> "UNKNOWN"
                }
            }
            10 -> {
                // SupervisorJob keeps one failing child from cancelling the scope or its siblings.
                return CoroutineScope(SupervisorJob().plus((captured as io.bidmachine.internal.z).a))
            }
            11 -> {
                return (captured as io.bidmachine.internal.v0).run {
                    val bearer = this.c
                    // A null or empty value returns null without conversion. A conversion failure
                    // also returns null and is logged only when logger.c is 25.
                    if (bearer.isNullOrEmpty()) return@run null
                    try {
                        io.bidmachine.util.conversion.a.u(bearer)
                    } catch (e: Throwable) {
                        val logger = io.bidmachine.core.a.d
                        when (logger.c) {
                            25 -> logger.y(6, null, null, null, e)
                        }
                        null
                    }
                }
            }
            12 -> {
                (captured as io.bidmachine.a2).run()
                return Unit
            }
            13 -> {
                (captured as io.bidmachine.rendering.measurer.a).run()
                return Unit
            }
            14 -> {
                val initialized: AtomicBoolean = io.bidmachine.rendering.b.a
                val context = (captured as io.bidmachine.nativead.view.e).context

                return io.bidmachine.rendering.b.a(io.bidmachine.internal.e0.a(context))
            }
            15 -> {
                return io.bidmachine.rendering.internal.groups.a((captured as io.bidmachine.rendering.model.d).g)
            }
            16 -> {
                val params = captured as MeanBackgroundParams
                return params.size.run {
                    io.bidmachine.rendering.internal.meanbackground.b0(
                        io.bidmachine.rendering.internal.meanbackground.z(
                            this,
                            this,
                            io.bidmachine.rendering.internal.meanbackground.p.c
                        ),
                        io.bidmachine.rendering.internal.y.e,
                        ((params.handlerLazy as Lazy<*>).value as io.bidmachine.util.taskmanager.handler.b).a
                    )
                }
            }
            17 -> {
                return "component name - " + (captured as io.bidmachine.util.m)
            }
            18 -> {
                // Failures are only reported, never rethrown
                try {
                    (captured as ActionFunction).invoke()
                } catch (e: Throwable) {
                    // A failure of the reporter itself is swallowed too, so this case never
                    // throws.
                    try {
                        com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.freeze.d.p(e)
                    } catch (_: Throwable) {
                    }
                }
                return Unit
            }
            19 -> {
                val factory = (captured as io.bidmachine.rendering.internal.repository.l).a_4 as ActionFunction
                return factory.invoke() as io.bidmachine.util.cache.n
            }
            20 -> {
                val state = captured as io.bidmachine.rendering.internal.state.e
                return io.bidmachine.rendering.internal.state.b(state, state.r)
            }
            21 -> {
                (captured as io.bidmachine.rendering.internal.view.privacy.d).onCloseClickListener.invoke()
                return Unit
            }
            22 -> {
                (captured as io.bidmachine.rendering.view.b).dismiss()
                return Unit
            }
            23 -> {
                val owner = captured as com.moloco.sdk.internal.ilrd.s
                // AudioFocusRequest exists from API 26, so this case can run only there.
                return AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(
                        AudioAttributes.Builder().apply {
                            setUsage(AudioAttributes.USAGE_MEDIA)
                            setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                        }.build()
                    ).setOnAudioFocusChangeListener(owner.c as io.bidmachine.util.a)
                    .build()
            }
            24 -> {
                val chunk = captured as io.bidmachine.media3.exoplayer.source.chunk.c
                // The suffix is the hash code in hex; for example, 255 gives "@ff".
                return (chunk.d_3 as String) + " @" + Integer.toHexString(chunk.hashCode())
            }
            25 -> {
                // The cast allows null, so a null captured value prints "null" as the free space.
                return "Cleanup is skipped due not existing eviction policy (free space ${(captured as io.bidmachine.util.file.a?)?.c}%)"
            }
            26 -> {
                return "Return from cache: " + ((captured as CacheRecord).key as String)
            }
            27 -> {
                val lines = captured as ArrayList<*>
                // Items follow the header one per line. An empty list yields only the header and
                // its newline.
                return lines.joinToString(prefix = "Download and score stat:\n", separator = "\n")
            }
            28 -> {
                return "Unhold holder's media files, holder: " + captured
            }
            else -> {
                // As in case 10, SupervisorJob isolates child failures from the scope.
                return CoroutineScope(SupervisorJob().plus((captured as io.bidmachine.util.cache.q).a.a()))
            }
        }
    }
}
