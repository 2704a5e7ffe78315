/*
 * Suspension state for ConnectedStateFilter.emit: it stores the resumed result, sets the sign bit
 * of label, and calls emit again with a null value and itself.
 */
package com.solvivo.paymentlinks.analytics;

import kotlin.jvm.internal.IntCompanionObject;

import unnamed.Continuation2;
import unnamed.Continuation3;

public final class EmitContinuation extends Continuation3 {
    public Object result;
    public int label;
    public final ConnectedStateFilter owner;

    public EmitContinuation(ConnectedStateFilter connectedStateFilter, Continuation2 continuation) {
        super(continuation);
        this.owner = connectedStateFilter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR with MIN_VALUE sets only the sign bit; the lower bits of label stay unchanged.
        this.label |= IntCompanionObject.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
