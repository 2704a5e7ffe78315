package com.solvivo.paymentlinks.polling;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

/**
 * Adapts the no-argument boot call to the one-argument shape that ErrorMapper stores.
 */
public final class BootFlowSupplier extends Lambda implements Function1 {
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
