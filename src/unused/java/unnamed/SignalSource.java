/*
 * Declares an asynchronous signal collection method and an integer priority for each source.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

public interface SignalSource {
    ListenableFuture collectSignals();

    int getPriority();
}
