/*
 * Exposes a StateFlow as a plain Flow whose collectors receive values through a
 * ConnectedStateFilter wrapper.
 */
package com.solvivo.paymentlinks.analytics;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.StateFlow;

import unnamed.Continuation2;
import unnamed.CoroutineSingletons;
import unnamed.Unit;

public final class StateFlowAdapter implements Flow {
    public final StateFlow flow;

    public StateFlowAdapter(StateFlow stateFlow) {
        this.flow = stateFlow;
    }

    @Override // kotlinx.coroutines.flow.Flow
    public final Object collect(FlowCollector flowCollector, Continuation2 continuation) {
        Object objCollect = this.flow.collect(new ConnectedStateFilter(flowCollector), continuation);
        // The suspension marker is passed up unchanged so the caller suspends; any other
        // completion is reported as Unit.
        return objCollect == CoroutineSingletons.COROUTINE_SUSPENDED ? objCollect : Unit.INSTANCE;
    }
}
