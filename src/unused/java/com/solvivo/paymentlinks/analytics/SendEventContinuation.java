/*
 * Suspension state for AnalyticHandler.sendEvent: invokeSuspend stores the resumed result, sets
 * the sign bit of label, and calls the static sendEvent with a null first argument and itself.
 */
package com.solvivo.paymentlinks.analytics;

import com.solvivo.paymentlinks.network.data.dto.request.AnalyticEventRequestDTO;

import kotlin.jvm.internal.IntCompanionObject;
import kotlinx.coroutines.sync.Mutex;

import unnamed.Continuation3;

public final class SendEventContinuation extends Continuation3 {
    public Object L$0;
    public AnalyticEventRequestDTO L$1;
    public Mutex L$2;
    public Object result;
    public int label;

    public SendEventContinuation(Continuation3 continuation) {
        super(continuation);
        AnalyticHandler handler = AnalyticHandler.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit is set without touching the lower bits of label.
        this.label |= IntCompanionObject.MIN_VALUE;
        return AnalyticHandler.sendEvent(null, this);
    }
}
