/*
 * Times a suspending block in wall-clock milliseconds and logs the event name and elapsed time
 * under a fixed tag, returning the block's result.
 */
package io.bidmachine.rendering.internal.meanbackground

import io.bidmachine.util.log.Logger

private const val TAG_MEAN_PERFORMANCE = "MeanPerformanceMeasurer"

class PerformanceMeasurer(
    private val logger: Logger,
) {
    suspend fun <T> measure(
        event: String,
        block: suspend () -> T,
    ): T {
        val startMs = System.currentTimeMillis()
        // If the block throws, the exception propagates and no timing is logged.
        val result = block()
        logger.log(TAG_MEAN_PERFORMANCE) { "$event took ${System.currentTimeMillis() - startMs} ms" }
        return result
    }
}
