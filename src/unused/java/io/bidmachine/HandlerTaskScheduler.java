/*
 * Runs expiration tasks on the shared handler after a delay, or removes them, and keeps each
 * task's cancelled flag in step.
 */
package io.bidmachine;

import io.bidmachine.core.HandlerHolder;
import io.bidmachine.utils.task.ScheduledTask;

public final class HandlerTaskScheduler implements ExpirationHandler.TaskScheduler {

    @Override
    public void scheduleTask(ScheduledTask task, long expireDelay) {
        // The flag is cleared first, so a task cancelled earlier can be scheduled again.
        task.cancelled.set(false);
        HandlerHolder.handler.postDelayed(task, expireDelay);
    }

    @Override
    public void cancelTask(ScheduledTask task) {
        task.cancelled.set(true);
        HandlerHolder.handler.removeCallbacks(task);
    }
}
