/*
 * One-argument function that casts its input to Throwable, rejects null via getClass(), and
 * returns ResultUtils.createFailure of it; INSTANCE is a shared singleton.
 */
package com.solvivo.paymentlinks.analytics;

import unnamed.BaseFunction;
import unnamed.Function1;
import unnamed.ResultUtils;

public final class FailureMapper extends BaseFunction implements Function1 {
    public static final FailureMapper INSTANCE = new FailureMapper();

    public FailureMapper() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        Throwable th = (Throwable) obj;
        th.getClass();
        return ResultUtils.createFailure(th);
    }
}
