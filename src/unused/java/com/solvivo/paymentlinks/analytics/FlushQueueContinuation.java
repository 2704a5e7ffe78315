/*
 * Keeps the state of a suspended flushQueue call on its handler, and on resume passes itself back
 * into the owner's flushQueue.
 */
package com.solvivo.paymentlinks.analytics;

import kotlin.jvm.internal.IntCompanionObject;

import unnamed.Continuation3;

/**
 * Frame for AnalyticHandler.flushQueue, with L$0 keeping the handler across suspension.
 */
public final class FlushQueueContinuation extends Continuation3 {
    public AnalyticHandler L$0;
    public Object result;
    public int label;
    public final AnalyticHandler owner;

    public FlushQueueContinuation(AnalyticHandler analyticHandler, Continuation3 continuation) {
        super(continuation);
        this.owner = analyticHandler;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets only the sign bit, so the lower bits of label keep their value when flushQueue
        // receives this frame.
        this.label |= IntCompanionObject.MIN_VALUE;
        return this.owner.flushQueue(this);
    }
}
