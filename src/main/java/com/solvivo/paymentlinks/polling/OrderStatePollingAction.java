/*
 * Flow supplier of ValidateOrderErrorMapper. It builds the order request flow for the given
 * UseCaseData and passes the payment-pending and not-charge-pending predicates to the repository.
 */
package com.solvivo.paymentlinks.polling;

import com.solvivo.paymentlinks.repository.PaymentLinksRepoImpl;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

public final class OrderStatePollingAction extends Lambda implements Function1 {
    public OrderStatePollingAction() {
        super(1);
    }

    @Override
    public final Object invoke(Object p1) {
        p1.getClass();
        return PaymentLinksRepoImpl.INSTANCE.buildOrderRequest(
                (UseCaseData) p1,
                PaymentPendingPredicate.INSTANCE,
                NotChargePendingPredicate.INSTANCE);
    }
}
