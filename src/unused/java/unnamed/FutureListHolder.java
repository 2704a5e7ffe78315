/*
 * Holds listenable futures and, on start, attaches a fresh callback to each, run on an inline
 * executor.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Collections;
import java.util.List;

public final class FutureListHolder implements Startable {
    public final List<ListenableFuture<?>> futures;

    public FutureListHolder(ResultValue result) {
        // The result is wrapped as one future in a fixed, unmodifiable single-element list.
        this.futures = Collections.singletonList(FutureUtils.immediate(result));
    }

    @Override
    public final void start() {
        for (ListenableFuture<?> next : this.futures) {
            FutureUtils.addCallback(next, new FutureCallbacks(22), InlineExecutor.INSTANCE);
        }
    }

    public FutureListHolder(List<ListenableFuture<?>> futures) {
        this.futures = futures;
    }
}
