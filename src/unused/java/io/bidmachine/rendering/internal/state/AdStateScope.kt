/*
 * Ties a coroutine scope to an AdState so that its coroutines are cancelled when that state is
 * destroyed. The scope runs on a SupervisorJob with the SDK's scope dispatcher and registers
 * itself as a listener of the state. When reason 16 arrives from that state, it cancels and
 * unregisters.
 */
package io.bidmachine.rendering.internal.state

import io.bidmachine.rendering.internal.SdkComponents
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

class AdStateScope(
    @JvmField val adState: AdState,
    sdkComponents: SdkComponents,
) : CoroutineScope, AdStateListener {
    /**
     * With a SupervisorJob, one failing child does not cancel its siblings or the scope.
     */
    @JvmField val context: CoroutineContext =
        SupervisorJob() + (sdkComponents.scopeDispatcher.value as CoroutineDispatcher)

    init {
        // A state that is already destroyed yields a scope that is cancelled at once and never
        // registered, since no reason 16 would follow.
        if ((adState.destroyed as AtomicBoolean).get()) {
            cancel()
        } else if (!(adState.destroyed as AtomicBoolean).get()) {
            synchronized(adState.listeners) {
                (adState.listeners as LinkedHashSet<AdStateListener>).add(this)
            }
        }
    }

    override val coroutineContext: CoroutineContext
        get() = context

    override fun onStateChanged(source: AdState, reason: Int) {
        // 16 is the code sent when the state is destroyed
        if (reason == 16) {
            // Ignores destroy events from any other AdState.
            if (adState != source) {
                return
            }
            cancel()
            synchronized(source.listeners) {
                (source.listeners as LinkedHashSet<AdStateListener>).remove(this)
            }
        }
    }
}
