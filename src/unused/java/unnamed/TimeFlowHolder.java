/*
 * Holds a state flow of frame times, starting from TimeOrigin.start. first suspends until the
 * first value of a read-only view of that flow. measure publishes the time it is given, measures
 * at that time, and lays out at the measured width and height.
 */
package unnamed;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class TimeFlowHolder implements StateProvider, LayoutScope {
    public final MutableStateFlow stateFlow;

    public TimeFlowHolder() {
        long currentNanos = TimeOrigin.start;
        this.stateFlow = StateFlowKt.MutableStateFlow(new FrameTime(currentNanos));
    }

    @Override
    public final Object first(Continuation3 continuation) {
        ReadOnlyFlow readOnlyFlow = new ReadOnlyFlow(this.stateFlow, 1);
        return FlowKt.first(readOnlyFlow, continuation);
    }

    @Override
    public final MeasureResult measure(MeasureScope measureScope, TimeMeasurer measurer, long time) {
        // The time is published before measuring, so the flow holds the latest pass's time even if
        // measuring throws.
        this.stateFlow.setValue(new FrameTime(time));
        Dimensions borders = measurer.measure(time);
        int width = borders.width;
        int height = borders.height;
        TimeLayoutPlacer layoutPlacer = new TimeLayoutPlacer(borders, 0);
        return MeasureScope.layout(measureScope, width, height, layoutPlacer);
    }
}
