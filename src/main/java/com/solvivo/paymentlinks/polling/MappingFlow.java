/*
 * Wraps a source flow so that every collection passes through an ErrorMappingCollector. That
 * collector is built from the downstream collector and the given ErrorMapper.
 */
package com.solvivo.paymentlinks.polling;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;

public final class MappingFlow implements Flow {

    public final ErrorMapper errorMapper;

    public final Flow source;

    public MappingFlow(Flow source, ErrorMapper errorMapper) {
        this.source = source;
        this.errorMapper = errorMapper;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation $completion) {
        Object collect =
                this.source.collect(
                        new ErrorMappingCollector(collector, this.errorMapper), $completion);
        // COROUTINE_SUSPENDED must go back unchanged so the caller suspends. Any completed result
        // is reported as Unit.
        return collect == CoroutineSingletons.COROUTINE_SUSPENDED
                ? collect
                : Unit.INSTANCE;
    }
}
