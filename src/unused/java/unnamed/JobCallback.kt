package unnamed

import com.unity3d.ads.core.domain.CleanUpWhenOpportunityExpires
import kotlinx.coroutines.Job

/**
 * Completion callback that either cleans up an expired opportunity or cancels [job], depending on [mode].
 */
class JobCallback(
    val job: Job,
    val mode: Int
) : (Any?) -> Any? {
    override fun invoke(cause: Any?): Any? {
        // Mode 0 hands the job and cause to the expiry cleanup. Any other mode cancels the job.
        return when (mode) {
            0 -> CleanUpWhenOpportunityExpires.a(job, cause as Throwable?)
            else -> {
                job.cancel()
                Unit
            }
        }
    }
}
