/*
 * Runs one of many unrelated suspend bodies picked by an integer case number. Each body casts the
 * single captured object to the type it needs. The scope passed to invoke is never read. Some
 * branches return a computed value and the rest return Unit, so a caller must know which case it
 * built to read the result.
 */
package unnamed

import android.view.View
import co.gartelor.sdk.api.Gartelor
import co.gartelor.sdk.api.GartelorScreen
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity
import java.io.EOFException
import kotlin.reflect.KType
import kotlin.reflect.typeOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser

// Suspend block shared by several call sites: caseId selects the body that runs,
// capturedValue holds the object it works on, targetSize is only used by case 4.
class CoroutineStateMachine(
  private val caseId: Int,
  private val capturedValue: Any?,
  private val targetSize: Int = 0
) : suspend (CoroutineScope) -> Any? {

	/**
	 * In every case that casts capturedValue, an object of the wrong type throws
	 * ClassCastException at the cast, before any other work in that branch runs.
	 */
	override suspend fun invoke(scope: CoroutineScope): Any? {
		return when (caseId) {
			0-> {
				val source = capturedValue as FlowSource
				val sourceLambda = SourceLambda(source, 6)
				// mapLatest cancels a transformation that is still running when the upstream emits
				// again, so only the newest value's SuspendBlock runs to completion.
				val flow = flow(FlowBuilderBlock(sourceLambda, null)).mapLatest(SuspendBlock(source, null, 1))
				flow.collect(SourceCollector(source, 0))
				Unit
			}
			1-> {
				val refresher = capturedValue as Refresher
				refresher.refresh(1)
			}
			2-> {
				val data = (capturedValue as DataStoreHolder).dataStore.data
				// If the data flow completes without emitting, firstOrNull gives null and the
				// branch returns EmptyValues.EMPTY instead of stored values.
				val stored = data.firstOrNull() as StoredData?
				stored?.values() ?: EmptyValues.EMPTY
			}
			3-> {
				val loader = (capturedValue as LoaderHolder).loader
				loader.load()
			}
			4-> {
				val reader = capturedValue as StreamReader
				val source = reader.source
				val buffer = reader.buffer
				var read = 0L
				// The loop stops once the buffer reaches targetSize or a read reports end of
				// stream. For example, with targetSize 8, buffer size 3 and a read of 5 bytes, the
				// buffer reaches 8 and the loop ends with read at 5, so the source stays open.
				while (buffer.size < targetSize && read >= 0L) {
					// Resetting read before each attempt means an EOFException leaves it at -1, so
					// it takes the same exit path as a normal end-of-stream return.
					read = -1L
					try {
						read = source.read(buffer, Long.MAX_VALUE)
					} catch (e: EOFException) {
						// end of stream: read stays -1
					}
				}
				// Only an exact -1 closes the source, completes the reader and moves its state to
				// ClosedToken.
				if (read == -1L) {
					source.close()
					reader.completion.complete()
					reader.state = ClosedToken(null)
				}
				Unit
			}
			5-> {
				val pendingEvents = com.moloco.sdk.acm.d.j.iterator()
				while (pendingEvents.hasNext()) {
					val event = pendingEvents.next() as com.moloco.sdk.acm.j
					val processor = com.moloco.sdk.acm.d.b
					// withContext suspends until the block finishes on the IO dispatcher, so
					// events are handled one at a time, in iteration order.
					withContext(Dispatchers.IO, SuspendBlock(event, processor, null, 21))
				}
				val pendingMetrics = com.moloco.sdk.acm.d.k.iterator()
				while (pendingMetrics.hasNext()) {
					val metric = pendingMetrics.next() as com.moloco.sdk.acm.f
					val processor = com.moloco.sdk.acm.d.b
					withContext(Dispatchers.IO, SuspendBlock(processor, metric, null, 20))
				}
				// Both collections are emptied only after both loops have finished.
				com.moloco.sdk.acm.d.j.clear()
				com.moloco.sdk.acm.d.k.clear()
				Unit
			}
			6-> {
				val processor = com.moloco.sdk.acm.d.b
				val metric = capturedValue as com.moloco.sdk.acm.f
				// Does the same work for one metric as a single pass of the metric loop in case 5.
				withContext(Dispatchers.IO, SuspendBlock(processor, metric, null, 20))
				Unit
			}
			7-> {
				val processor = com.moloco.sdk.acm.d.b
				val event = capturedValue as com.moloco.sdk.acm.j
				// Does the same work for one event as a single pass of the event loop in case 5.
				withContext(Dispatchers.IO, SuspendBlock(event, processor, null, 21))
				Unit
			}
			8-> {
				MolocoLogger.info("InitApi", "Successful Init")
				val call = (capturedValue as Response).call
				val cls = ByteArray::class
				// the type lookup may fail at runtime; the body is then read without it
				val kType: KType? = try {
					typeOf<ByteArray>()
				} catch (th: Throwable) {
					null
				}
				val bodyType = BodyType(cls, kType)
				val body = call.body(bodyType)
				com.moloco.sdk.s2.u(body as ByteArray)
			}
			9-> {
				val connectivity = capturedValue as com.moloco.sdk.internal.services.d0
				// Polls every 100 ms and logs on each miss until b() returns true. This branch can
				// only return true, or end by cancellation.
				while (true) {
					if (connectivity.b()) {
						break
					}
					MolocoLogger.info("ConnectivityServiceImpl", "waiting because of no network connection")
					delay(100L)
				}
				true
			}
			10-> {
				val owner = capturedValue as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.s
				val vastService = owner.e
				val bid = owner.c
				val payload = bid.a
				val mtid = bid.d.b
				// A null mtid is replaced by "UNKNOWN_MTID", so i always receives a non-null
				// string.
				val mtidOrDefault = mtid ?: "UNKNOWN_MTID"
				vastService.i(payload, mtidOrDefault, false)
			}
			11-> {
				val renderer = (capturedValue as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.staticrenderer.c).g
				val flow = renderer.g_2.combine(renderer.k, com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.e0(3, null, 1))
				// Suspends until the combined flow emits a value that passes the predicate, then
				// returns that value.
				flow.first(FlowPredicate(2, null, 9))
			}
			12-> {
				val templateState = (capturedValue as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.f).e
				val flow = templateState.h.combine(templateState.l, com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.e0(3, null, 2))
				flow.first(FlowPredicate(2, null, 11))
			}
			13, 14, 15, 16 -> {
				val events : MutableSharedFlow<Unit> = (capturedValue as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.events.handlers.c).c
				events.emit(Unit)
				Unit
			}
			17-> {
				val flow = VastActivity.j.onEach(SuspendAction((capturedValue as VastEventListener), null, 20))
				// onEach passes every value to the listener action until firstOrNull finds a match
				// or the flow ends.
				flow.firstOrNull(FlowPredicate(2, null, 12))
				Unit
			}
			18-> {
				val parser = capturedValue as XmlPullParser
				com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.l1.C(parser)
			}
			19-> {
				val ad = capturedValue as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.o
				val ref = ResultChecks.checkedRef(Unit)
				val flow : SharedFlow<Any?> = ad.k.l()
				// Collecting a SharedFlow never completes normally, so this branch, like case 20,
				// runs until its coroutine is cancelled.
				flow.collect(com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.g(ref, ad, 0))
			}
			20-> {
				val webView = capturedValue as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.webview.r
				val events : SharedFlow<Any?> = webView.c.g_2
				events.collect(com.moloco.sdk.internal.publisher.s0(webView, 6))
			}
			21-> {
				val block = (capturedValue as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.o1).f
				(block as suspend () -> Any?).invoke()
			}
			22-> {
				val view = capturedValue as View
				io.bidmachine.util.p.f(view)
			}
			23-> {
				val screen = capturedValue as GartelorScreen
				Gartelor.invokeOnScreenPresented(screen)
			}
			24-> {
				val store = capturedValue as SettingsStore
				store.fetch("batch_size")
				Unit
			}
			25-> {
				// The block's result is discarded and Unit is returned, unlike case 21, which
				// returns what its block produces.
				val block = capturedValue as suspend () -> Any?
				block.invoke()
				Unit
			}
			else -> {
				// Every caseId not matched above, including negative values, ends here.
				val task = capturedValue as ScheduledTask
				ScheduledTask.execute(task)
				Unit
			}
		}
	}
}
