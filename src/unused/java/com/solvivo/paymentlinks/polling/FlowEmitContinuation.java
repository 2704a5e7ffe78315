/*
 * Continuation for a suspended emit on ErrorMappingCollector. On resume it stores the result, sets
 * the top bit of label and calls emit again with itself.
 */
package com.solvivo.paymentlinks.polling;

import unnamed.Continuation;
import unnamed.ContinuationImpl;

public final class FlowEmitContinuation extends ContinuationImpl {

    public int label;

    public Object result;

    public final ErrorMappingCollector owner;

    public FlowEmitContinuation(ErrorMappingCollector owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 1 << 31;
        return this.owner.emit(null, this);
    }
}
