/*
 * A scheduled task that holds its expiration listener only through a weak reference.
 */
package io.bidmachine;

import io.bidmachine.utils.task.ScheduledTask;

import java.lang.ref.WeakReference;

public final class WeakListenerTask extends ScheduledTask {

    /**
     * get returns null once the listener has been garbage collected.
     */
    public final WeakReference<ExpirationHandler.Listener> listenerRef;

    public WeakListenerTask(ExpirationHandler.Listener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }
}
