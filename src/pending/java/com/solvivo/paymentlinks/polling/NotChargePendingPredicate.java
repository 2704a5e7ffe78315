package com.solvivo.paymentlinks.polling;

import com.solvivo.paymentlinks.network.data.dto.response.OrderResponseDTO;

import unnamed.BaseFunction;
import unnamed.EventSink;
import unnamed.Intrinsics;

/**
 * True for every state except "charge_pending". A "payment_pending" order also passes.
 */
public final class NotChargePendingPredicate extends BaseFunction
        implements EventSink {
    public static final NotChargePendingPredicate INSTANCE =
            new NotChargePendingPredicate();

    public NotChargePendingPredicate() {
        super(1);
    }

    @Override
    public final Object invoke(Object p1) {
        p1.getClass();
        return !Intrinsics.areEqual(
                ((OrderResponseDTO) p1).getState(),
                "charge_pending");
    }
}
