/*
 * Suspends coroutines until a frame time arrives: awaitFrame queues a waiter and suspends it, and
 * resumeAll passes the time to each queued waiter's onFrame and resumes its continuation with the
 * result. The first waiter added to an empty queue triggers startAction; if that throws, the
 * failure is stored and fails all current and later waiters. One lock guards both lists and the
 * failure. The class also acts as a coroutine context element through fold, get, minusKey and
 * plus.
 */
package unnamed;

import java.util.ArrayList;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class WaiterQueue implements FrameTimeSource {
    public final StartAction startAction;
    public Throwable failure;
    public final Object lock;
    /**
     * Spare list that resumeAll swaps with waiters, so an awaitFrame reached while resuming joins
     * the next frame's list and the two lists are reused rather than reallocated.
     */
    public ArrayList pendingWaiters;
    public ArrayList waiters;

    public WaiterQueue(StartAction startAction) {
        this.startAction = startAction;
        lock = new Object();
        waiters = new ArrayList();
        pendingWaiters = new ArrayList();
    }

    public final boolean hasWaiters() {
        synchronized (lock) {
            return !waiters.isEmpty();
        }
    }

    public final void resumeAll(long value) {
        synchronized (lock) {
            // After the swap, waiters is the empty spare and the local list holds this frame's
            // waiters.
            ArrayList waiter = waiters;
            waiters = pendingWaiters;
            pendingWaiters = waiter;

            int i = 0;
            for (int s = waiter.size(); i < s; ++i) {
                FrameAwaiter tracingDriver = (FrameAwaiter) waiter.get(i);
                Continuation2 driver = tracingDriver.continuation;
                Object obj;
                try {
                    obj = tracingDriver.onFrame.invoke(value);
                } catch (Throwable cause) {
                    // A throwing onFrame fails only its own waiter, wrapped in sf3; the remaining
                    // waiters are still resumed.
                    obj = new sf3(cause);
                }
                driver.resumeWith(obj);
            }
            // Clearing leaves the old list empty for use as the next spare.
            waiter.clear();
        }
    }

    @Override
    public final Object fold(Object v, SuspendFunction2 step) {
        step.getClass();
        // Folds this element into the accumulator by calling step with v and this queue.
        return step.invoke(v, this);
    }

    @Override
    public final ContextElement get(ContextKey key) {
        key.getClass();
        return RectUtils.getElement(this, key);
    }

    @Override
    public final ContextSet minusKey(ContextKey key) {
        key.getClass();
        return RectUtils.minusElement(this, key);
    }

    @Override
    public final ContextSet plus(ContextSet context) {
        context.getClass();
        return ContextCombiner.plus(this, context);
    }

    @Override
    public final Object awaitFrame(final EventSink onFrame, Continuation3 continuation) {
        // The continuation is made cancellable before anything is queued.
        final CancellableContinuationImpl cancellable = new CancellableContinuationImpl(ContinuationUtils.interceptContinuation(continuation), 1);
        cancellable.initCancellability();
        sb3 waiter = new sb3(0);

        boolean wasEmpty;
        setup:
        {
            synchronized (lock) {
                // Once a start failure is stored, each new waiter is resumed with it at once and
                // is neither queued nor starts anything.
                Throwable failure = this.failure;
                if (failure != null) {
                    cancellable.resumeWith(new sf3(failure));
                    break setup;
                }
                waiter.c = (new FrameAwaiter(onFrame, cancellable));
                // wasEmpty records whether this waiter is the first, which decides below whether
                // startAction runs.
                wasEmpty = this.waiters.isEmpty();
                ArrayList waiters = this.waiters;
                Object awaiter = waiter.c;
                if (awaiter == null) {
                    m02.p("awaiter");
                    throw null;
                }
                waiters.add((FrameAwaiter) awaiter);
            }

            // The cancellation handler receives this queue and the box holding the awaiter added
            // above.
            cancellable.invokeOnCancellation(new SwitchLambda(8, this, waiter));
            if (wasEmpty) {

                try {
                    // startAction runs outside the lock.
                    startAction.invoke();
                } catch (Throwable cause) {
                    synchronized (lock) {
                        // Only the first failure is kept; it resumes every waiter queued so far
                        // with that failure and empties the list.
                        if (this.failure == null) {
                            this.failure = cause;
                            ArrayList arraylist = this.waiters;
                            int j = 0;
                            for (int k = arraylist.size(); j < k; ++j) {
                                FrameAwaiter triggerFrameOutput = (FrameAwaiter) arraylist.get(j);
                                triggerFrameOutput.continuation.resumeWith(new sf3(cause));
                            }

                            this.waiters.clear();
                        }
                    }
                }
            }
        }

        // Either suspends the caller or yields the outcome already set on the continuation.
        return cancellable.getResult();
    }
}
