/*
 * Predicate on an OrderResponseDTO that is true unless the state is exactly "charge_pending".
 * OrderStatePollingAction passes its shared INSTANCE to buildOrderRequest.
 */
package com.solvivo.paymentlinks.polling;

import com.solvivo.paymentlinks.network.data.dto.response.OrderResponseDTO;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class NotChargePendingPredicate extends Lambda
        implements Function1 {
    public static final NotChargePendingPredicate INSTANCE =
            new NotChargePendingPredicate();

    public NotChargePendingPredicate() {
        super(1);
    }

    @Override
    public final Object invoke(Object p1) {
        // This dereference throws NullPointerException for a null input.
        p1.getClass();
        return !Intrinsics.areEqual(
                ((OrderResponseDTO) p1).getState(),
                "charge_pending");
    }
}
