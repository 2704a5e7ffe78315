package com.solvivo.paymentlinks.polling;

import unnamed.BaseFunction;
import unnamed.EventSink;

/**
 * Adapts the no-argument boot call to the one-argument shape that ErrorMapper stores.
 */
public final class BootFlowSupplier extends BaseFunction implements EventSink {
    public final BootFunction supplier;

    public BootFlowSupplier(BootFunction supplier) {
        super(1);
        this.supplier = supplier;
    }

    @Override
    public final Object invoke(Object p1) {
        // We ignore the use-case input for boot; but signature is (UseCaseData) -> Flow<...>
        p1.getClass();
        return this.supplier.invoke();
    }
}
