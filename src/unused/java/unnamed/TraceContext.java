/*
 * Closeable tracing scope that creates named child spans and exposes current and final trace
 * state.
 */
package unnamed;

import java.io.Closeable;

public interface TraceContext
        extends Closeable {
    TraceContext createSpan(String string, TraceState traceJoiner, TraceOptions traceOptions);

    TraceState getCurrentState();

    TraceState getFinalState();
}
