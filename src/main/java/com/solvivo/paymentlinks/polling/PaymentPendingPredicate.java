/*
 * Predicate on an OrderResponseDTO that is true when the state is "charge_pending" or
 * "payment_pending". A "charge_pending" order therefore matches this predicate and fails
 * NotChargePendingPredicate.
 */
package com.solvivo.paymentlinks.polling;

import com.solvivo.paymentlinks.network.data.dto.response.OrderResponseDTO;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PaymentPendingPredicate extends Lambda implements Function1 {
    public static final PaymentPendingPredicate INSTANCE =
            new PaymentPendingPredicate();

    public PaymentPendingPredicate() {
        super(1);
    }

    @Override
    public final Object invoke(Object p1) {
        p1.getClass();
        // The comparison is null-safe, so a null state gives false rather than throwing.
        return Intrinsics.areEqual(
                        ((OrderResponseDTO) p1).getState(),
                        "charge_pending")
                || Intrinsics.areEqual(
                        ((OrderResponseDTO) p1).getState(),
                        "payment_pending");
    }
}
