/*
 * Suspension state for AnalyticHandler.lockAndDequeue: invokeSuspend stores the resumed result,
 * sets the sign bit of label, and calls lockAndDequeue again with itself.
 */
package com.solvivo.paymentlinks.analytics;

import kotlin.jvm.internal.IntCompanionObject;
import kotlinx.coroutines.sync.Mutex;

import unnamed.Continuation3;

public final class LockContinuation extends Continuation3 {
    public Mutex L$0;
    public Object result;
    public int label;
    public final AnalyticHandler owner;

    public LockContinuation(AnalyticHandler analyticHandler, Continuation3 continuation) {
        super(continuation);
        this.owner = analyticHandler;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the sign bit changes; the low bits of label are kept.
        this.label |= IntCompanionObject.MIN_VALUE;
        return this.owner.lockAndDequeue(this);
    }
}
