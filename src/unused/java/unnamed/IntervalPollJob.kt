/*
 * Casts holder's state to StateAnimator and calls animateTo with interval and callback.
 */
package unnamed

class IntervalPollJob(
    val holder: StateHolder,
    val interval: Float,
    val callback: TransitionCallback,
) {
    suspend operator fun invoke() {
        (holder.state as StateAnimator).animateTo(interval, callback)
    }
}
