/*
 * Measures its child with the given constraints and reports a size taken from an animation. The
 * animation state is created on the first measure, and a later change in the measured size
 * launches animateSize in scope.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AnimatedSizeNode(
    private val config: rd,
    private val scope: CoroutineScope,
) : m42() {
    private var state: SizeAnimation? = null

    override fun r42.k(measurable: jg2, constraints: Long): uz0 {
        val placeable = measurable.e(constraints)
        val targetSize = jz1(uf5.c(placeable.c, placeable.d))

        // Created once, on the first measure, and kept in state for later passes.
        val currentState = state ?: let {
            val anim = bd(targetSize, zf4.h, jz1(uf5.c(1, 1)))
            SizeAnimation(anim, targetSize.a).also { state = it }
        }

        // Restart the animation from the current size when the measured size changes.
        if (targetSize.a != currentState.animatable.e.value.a) {
            val animatable = currentState.animatable
            // Records the current animated size as startSize before the new animation is launched.
            currentState.startSize = animatable.d().a
            scope.launch { animateSize(currentState, targetSize.a, this@AnimatedSizeNode) }
        }

        val size = currentState.animatable.d().a
        // The packed Long's upper 32 bits and lower 32 bits are passed as the two dimensions of
        // the result.
        return r42.a(this, (size shr 32).toInt(), (size and 0xFFFFFFFFL).toInt(), le0(placeable, 5))
    }
}
