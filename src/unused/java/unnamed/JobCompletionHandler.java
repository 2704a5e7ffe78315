/*
 * Reacts to a completion callback, whose argument is a possibly null Throwable, by finishing the
 * coroutine job given at construction.
 */
package unnamed;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.JobKt;

public final class JobCompletionHandler implements EventSink {
    public final int mode;
    public final CompletableJob job;

    public JobCompletionHandler(CompletableJob completableJob, int i) {
        this.mode = i;
        this.job = completableJob;
    }

    @Override // unnamed.EventSink
    public final Object invoke(Object obj) {
        // Mode 0 completes the job whatever the argument. Any other mode logs a reason, then
        // cancels the job with the error as cause when one is given, or completes it when the
        // argument is null. Both paths return bc4.a.
        int i = this.mode;
        Throwable th = (Throwable) obj;
        switch (i) {
            case 0:
                this.job.complete();
                return bc4.a;
            default:
                Logger2 logger2 = EngineLog.LOGGER;
                CompletableJob completableJob = this.job;
                if (th != null) {
                    logger2.log("Cancelling request because engine Job failed with error: ".concat(String.valueOf(th)));
                    JobKt.cancel(completableJob, "Engine failed", th);
                } else {
                    logger2.log("Cancelling request because engine Job completed");
                    completableJob.complete();
                }
                return bc4.a;
        }
    }
}
