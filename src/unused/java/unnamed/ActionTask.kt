/*
 * Bundles many unrelated zero-argument callbacks into one class: each instance stores a case
 * number and two captured values, and invoke branches on that number, casting both values to the
 * types the case expects before running its body. Cases build log strings, fill protobuf device
 * and geo builders, measure the narrowest width a text can wrap to, resolve preference files,
 * forward results to global callbacks and resume a coroutine. The secondary constructors fix the
 * case to 1 or 6. Values whose types do not match the chosen case fail with a ClassCastException
 * only when invoke runs, not at construction.
 */
package unnamed

import android.content.Context
import android.graphics.PointF
import android.location.Location
import android.text.Layout
import android.text.TextPaint
import android.view.View
import android.webkit.ConsoleMessage

import co.gartelor.sdk.api.Gartelor
import co.gartelor.sdk.api.GartelorInAppScreenResult
import co.gartelor.sdk.api.GartelorInGameRewardGrant
import co.gartelor.sdk.api.GartelorScreen

import io.bidmachine.DeviceInfo
import io.bidmachine.TargetingParams
import io.bidmachine.protobuf.sdk.Device

import java.io.File
import java.lang.ref.WeakReference
import java.text.BreakIterator
import java.util.ArrayList
import java.util.Objects
import java.util.PriorityQueue

import kotlinx.coroutines.CancellableContinuation

/**
 * caseIndex selects the branch in invoke; any value not matched by 0 to 28, including negatives,
 * falls into the final branch that finishes an InAppScreenDialog.
 */
class ActionTask(
  @JvmField val caseIndex: Int,
  @JvmField val captured: Any?,
  @JvmField val second: Any?,
) : BaseFunction(0), ActionFunction {
  /**
   * Builds case 1 with the arguments swapped, so the state becomes captured and the runner becomes
   * second.
   */
  constructor(
    runner: ActionRunner,
    state: ValueHolder2,
  ) : this(1, state, runner)

  /**
   * Builds case 6, where the first holder supplies the factory and the second supplies the value
   * passed to its block.
   */
  constructor(
    state: ValueHolder2,
    otherState: ValueHolder2,
    marker: StateMarker,
  ) : this(6, state, otherState)

  override fun invoke(): Any? {
    return when (caseIndex) {
      // Short-circuits, so the ConditionCheck runs only when the holder's value is false.
      0 -> (captured as ValueHolder2).value as Boolean || (second as ConditionCheck).invoke() as Boolean

      1 -> {
        (second as ActionRunner).run()
        // The holder is read only after run(), so any change the runner makes to it shows in the
        // result.
        val value = (captured as ValueHolder2).value as Boolean
        value
      }

      2 -> {
        val charSequence = captured as CharSequence
        val textPaint = second as TextPaint
        // Break opportunities follow the rules of the paint's text locale.
        val breakerPosition = BreakIterator.getLineInstance(textPaint.textLocale)
        breakerPosition.setText(CharSequenceIterator(charSequence, charSequence.length))
        // Keeps the 10 longest segments between line break opportunities.
        val checkpoint = PriorityQueue<IntPair>(10, ComparatorByIndex(18))
        // i is the start of the current segment and ordinal its end; each pass moves the old end
        // into i, so the segments tile the text.
        var i = 0
        var ordinal = breakerPosition.next()
        // next() returns -1 once the text is exhausted; empty text yields no segments and a width
        // of 0.
        while (ordinal != -1) {
          if (checkpoint.size < 10) {
            checkpoint.add(IntPair(i, ordinal))
          } else {
            val shortest = checkpoint.peek()
            // The head is replaced only by a strictly longer segment, e.g. a head spanning 5 to 8
            // (length 3) gives way to a new segment from 20 to 27 (length 7).
            if (shortest != null && (shortest.second as Number).toInt() - (shortest.first as Number).toInt() < ordinal - i) {
              checkpoint.poll()
              checkpoint.add(IntPair(i, ordinal))
            }
          }

          val i1 = breakerPosition.next()
          i = ordinal
          ordinal = i1
        }

        // The widest of those segments is the minimal width the text can be wrapped to.
        var width = 0.0f
        // At most 10 segments are measured, so the measuring cost does not grow with the number of
        // break opportunities.
        for (segment in checkpoint) {
          width =
            Math.max(
              width,
              Layout.getDesiredWidth(
                charSequence,
                (segment.first as Number).toInt(),
                (segment.second as Number).toInt(),
                textPaint,
              ),
            )
        }
        width
      }

      3 -> {
        val node = captured as VisibleNode
        val captured = second as Scope
        // An empty first slot means the scope is attached to the node; otherwise the existing slot
        // is rebound to it.
        val slot = node.slots[0] as ScopeSlot?
        if (slot == null) {
          node.attachScope(captured)
        } else {
          slot.bind(captured)
        }
        Unit
      }

      4 -> {
        val captured = captured as Context
        // The file name is the config name plus a fixed suffix, e.g. the name settings gives
        // settings.preferences_pb.
        DataStoreFiles.dataStoreFile(captured, (second as AppConfig).name + ".preferences_pb")
      }

      5 -> {
        val set = captured as IdentitySet
        val identitySet = second as MutableSetCollector
        var i1 = 0
        // Copies the first size entries in order; a null entry reports an error and makes invoke
        // return null, with earlier entries already added.
        while (i1 < set.size) {
          identitySet.add(set.values[i1++] ?: run {
            ErrorLogger.report("null cannot be cast to non-null type T of androidx.compose.runtime.collection.IdentityArraySet")
            return null
          })
        }

        Unit
      }

      6 -> {
        val captured = captured as ValueHolder2
        val output = captured.value
        val second = second as ValueHolder2
        val sk = output as ModifierFactory
        val wc = ScopeBuilder()
        val value = second.value
        // The block gets a fresh ScopeBuilder and the second holder's value, and its result
        // becomes the result of invoke.
        sk.block.invoke(wc, value)
      }

      7 -> {
        val captured = captured as Context
        val second = second as String
        // MODE_PRIVATE limits the preferences file to the calling app.
        captured.getSharedPreferences(second, Context.MODE_PRIVATE)
      }

      8 -> {
        val ref = captured as ValueRef
        val second = second as GartelorInGameRewardGrant
        val callback = Gartelor.onInGameRewardGrantRequested
        // The current global callback is stored in the ref before being called with the grant.
        ref.block = callback
        callback.invoke(second)
        Unit
      }

      9 -> {
        val captured = captured as ActivityTracker
        captured.listeners.remove(second as ResumeListener)
        Unit
      }

      10 -> {
        val source = captured as io.bidmachine.o
        "${source.d.getActionValue()}. Collected cache params: ${io.bidmachine.util.p.Z(second as ParamMap)}"
      }

      11 -> {
        val source = captured as io.bidmachine.t1
        val s = source.n.b
        if (s != null) {
          val second = second as Device.Builder
          // The identifier is set only when present and not blank; otherwise the builder is left
          // unchanged.
          if (!StringSearch.isBlank(s)) {
            second.setIfv(s)
          }
          ArrayList<Any>()
        }
        Unit
      }

      12 -> {
        val captured = captured as com.explorestack.protobuf.adcom.Context.Device.Builder
        val second = second as Context
        captured.setIfa(io.bidmachine.w.a(second))
        val androidJoinNode = io.bidmachine.w.d
        // Limited ad tracking is reported only when the info object exists and says so; a null
        // object yields false.
        captured.setLmt(androidJoinNode != null && androidJoinNode.isLimitAdTrackingEnabled)
        Unit
      }

      13 -> {
        val second = second as com.explorestack.protobuf.adcom.Context.Device.Builder
        val deviceInfo = captured as DeviceInfo
        val s = deviceInfo.getPhoneMCCMNC()
        // Each carrier field is set only when non-null and not blank, so missing values leave the
        // builder unchanged.
        if (s != null) {
          if (!StringSearch.isBlank(s)) {
            second.setMccmnc(s)
          }
          ArrayList<Any>()
        }
        val phoneCarrier = deviceInfo.getPhoneCarrier()
        if (phoneCarrier != null) {
          if (!StringSearch.isBlank(phoneCarrier)) {
            second.setCarrier(phoneCarrier)
          }
          ArrayList<Any>()
        }
        Unit
      }

      14 -> {
        val distribution = captured as io.bidmachine.iab.utils.k?
        val point = second as PointF
        "SimulateClick: distribution=$distribution, normalized=(${point.x}, ${point.y})"
      }

      15 -> {
        val message = second as ConsoleMessage
        val source = captured as String?
        val location = if (source != null && source.length != 0) " at $source" else ""
        "${message.message()}$location:${message.lineNumber()}"
      }

      16 -> {
        val captured = captured as ContextLookupLambda
        val location = captured.invoke() as Location?
        if (location != null) {
          val geoBuilder = second as com.explorestack.protobuf.adcom.Context.Geo.Builder
          geoBuilder.setLat(location.latitude.toFloat())
          geoBuilder.setLon(location.longitude.toFloat())
          // Accuracy is truncated to whole meters.
          geoBuilder.setAccur(location.accuracy.toInt())
          geoBuilder.setLastfix(location.time)
        }
        Unit
      }

      17 -> {
        val second = second as com.explorestack.protobuf.adcom.Context.Geo.Builder
        val data = captured as TargetingParams.Data
        val s = data.getCity()
        // City, zip and coordinates are copied independently and only when present; unlike the
        // device cases, no blank check is made.
        if (s != null) {
          second.setCity(s)
        }
        val zip = data.getZip()
        if (zip != null) {
          second.setZip(zip)
        }
        val location = data.getDeviceLocation()
        if (location != null) {
          second.setLat(location.latitude.toFloat())
          second.setLon(location.longitude.toFloat())
        }
        Unit
      }

      18 -> {
        val controller = captured as io.bidmachine.rendering.internal.controller.z
        controller.o(true)
        val second = second as io.bidmachine.rendering.internal.controller.d
        com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.freeze.d.k(
          second.c,
          "removeAndDestroyAdPhaseController (%s)",
          false,
          controller,
        )
        // The controller is removed from the collection before being passed to the method of the
        // same name.
        second.f.remove(controller)
        second.f(controller)
        Unit
      }

      19 -> {
        // The view behind the holder is told about the timeout only if it is still present, while
        // the event runs either way.
        val captured = captured as io.bidmachine.rendering.internal.controller.d
        (captured.b.c.get() as io.bidmachine.rendering.ad.view.h?)?.let { h ->
          h.d(io.bidmachine.util.e("Ad loading timeout after display"))
          io.bidmachine.rendering.ad.view.h.c(h)
        }
        (second as io.bidmachine.rendering.internal.event.e).invoke()
        Unit
      }

      20 -> {
        val captured = captured as io.bidmachine.rendering.internal.view.n
        captured.d.o(true)
        // The placeholder steps run only when the referenced view still exists.
        val second = second as io.bidmachine.rendering.internal.controller.d
        (second.b.c.get() as io.bidmachine.rendering.ad.view.h?)?.let { h ->
          com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.freeze.d.k(
            h.d_3,
            "removePlaceholder (%s)",
            false,
            captured,
          )
          io.bidmachine.util.n.a(io.bidmachine.rendering.ad.view.c(captured, 0))
        }
        Unit
      }

      21 -> {
        val controller = captured as io.bidmachine.rendering.internal.controller.z
        // requireNonNull throws NullPointerException when controller.e is null, before the call is
        // made.
        io.bidmachine.rendering.internal.s(
          controller.a,
          Objects.requireNonNull(controller.e),
          controller.f.value as io.bidmachine.rendering.d,
          second as io.bidmachine.rendering.model.d,
        )
      }

      22 -> {
        val viewWeakReference = captured as WeakReference<View>
        // The view step is skipped once the view has been collected, but the listener always runs.
        viewWeakReference.get()?.let { io.bidmachine.util.p.V(it) }
        val listener = second as NoArgSwitchLambda
        listener.invoke()
        Unit
      }

      23 -> "target - ${captured as String?}, lockVisibility - ${(second as ValueRef).block}"

      24 -> {
        val captured = captured as EventHandler
        val second = second as io.bidmachine.rendering.model.q0
        captured.invoke(second)
        Unit
      }

      25 -> {
        val captured = captured as CancellableContinuation<View?>
        val second = second as View?
        captured.resumeWith(Result.success(second))
        Unit
      }

      26 -> {
        val captured = captured as File
        "Hold media file ${captured.name}, holder: $second"
      }

      27 -> {
        val captured = captured as io.bidmachine.util.network.a
        val second = second as String?
        "Download failed (${captured.a.message}): $second"
      }

      28 -> {
        val captured = captured as GartelorScreen
        val second = second as GartelorInAppScreenResult
        Gartelor.onScreenDismissed.invoke(captured, second)
        Unit
      }

      else -> {
        // Every case number not listed above lands here.
        val captured = captured as InAppScreenDialog
        captured.finish(second as GartelorInAppScreenResult)
        Unit
      }
    }
  }
}
